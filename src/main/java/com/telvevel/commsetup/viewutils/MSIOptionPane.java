package com.telvevel.commsetup.viewutils;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Replacement for the default JOptionPane.
 * Also adds a dialog with an "I understand" confirmation checkbox.
 */
public class MSIOptionPane {
	/**
	 * Displays a generic dialog.
	 * @param parent The component that launched the dialog.
	 * @param message Message to display.
	 * @param title The title of the dialog
	 * @param type The icon type: error (0), info (1), warning (2), or question (3).
	 */
	public static void showMessage(Component parent, String message, String title, int type) {
		MSIDialog d = new MSIDialog(parent, message, title, type);
		// show() is the deprecated form of setVisible(true). The dialog is modal, so this blocks
		// until it closes, and waitForResult then returns at once.
		d.show();
		d.waitForResult();
	}
	
	/**
	 * Displays an error dialog.
	 * @param parent The component that launched the dialog.
	 * @param errorMessage Error message to display.
	 */
	public static void showErrorMessage(Component parent, String errorMessage) {
		// Always uses the title "Error" and the error icon.
		MSIDialog d = new MSIDialog(parent, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
		d.show();
		d.waitForResult();
	}
	
	/**
	 * Displays an generic message dialog with YES and NO buttons
	 * @param parent The component that launched the dialog.
	 * @param errorMessage Message to display.
	 * @param title The title of the dialog
	 * @return 0 if the user answered yes, 1 otherwise.
	 */
	public static int showConfirmDialog(Component parent, String errorMessage, String title) {
		MSIDialog d = new MSIDialog(parent, errorMessage, title, JOptionPane.QUESTION_MESSAGE);
		// The positive label goes on Cancel. Yes returns 0, and No or the X returns 1.
		d.setChoiceDialog("Yes", "No");
		d.show();
		return d.waitForResult();
	}
	
	/**
	 * Displays the generic message dialog with a checkbox that must be checked before YES is enabled.
	 * @param parent The component that launched the dialog.
	 * @param errorMessage Message to display.
	 * @param title The title of the dialog
	 * @param dialogType The icon type: error (0), info (1), warning (2), or question (3).
	 * @return 0 if the user answered yes, 1 otherwise.
	 */
	public static int showCheckboxDialog(Component parent, String errorMessage, String title, int dialogType) {
		MSICheckboxDialog d = new MSICheckboxDialog(parent, errorMessage, title, dialogType);
		// Returns 0 only when the box was ticked and Yes pressed. Returns 1 for No or the X, and
		// -1 if waiting was interrupted first.
		d.show();
		return d.waitForResult();
	}
}
