package com.telvevel.commsetup.view;

import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.viewutils.MSIOptionPane;

import java.awt.EventQueue;
import java.net.ServerSocket;

import javax.swing.UIManager;

import res.Res;

/**
 * The starting point for the GUI.
 * This file is responsible for, as you might expect, starting the GUI.
 */
public class Main {
	
	/**
	 * Program instance check
	 */
	private static ServerSocket ss;

	/**
	 * Standard java-main function that is this program's starting point.
	 * @param args Command line arguments.
	 */
	public static void main(String[] args) {
		// Everything runs on the event dispatch thread. The socket is kept in a static field and
		// is not closed here, so the port stays bound while this process runs.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Here we set up a server socket to act as a program instance checker 
					// that stops the user from opening a second instance of the prog.
					ss = new ServerSocket(43981);
				} catch(Exception e) {
					// Another instance already holds the port; quit silently.
					System.exit(0);
				}
				
				// If the look and feel cannot be set, the error is only printed and startup goes
				// on with the current look and feel.
				try {
					try {
						// Set the Look and Feel to Windows Classic
				        UIManager.setLookAndFeel(
				            "com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
				        UIManager.put("TabbedPane.borderHightlightColor", Res.getInstance().greyLight2);
				        UIManager.put("TabbedPane.darkShadow", Res.getInstance().greyLight2);
				        UIManager.put("TabbedPane.light", Res.getInstance().greyLight2);
				        UIManager.put("TabbedPane.selectHighlight", Res.getInstance().greyLight2);
				        UIManager.put("TabbedPane.focus", Res.getInstance().greyLight2);
				    } 
				    catch(Exception e) {
				    	e.printStackTrace();
				    }
					
					// Here we attempt to load the settings
					// and display an error if we have problems.
					boolean settingsLoaded = Globals.getInstance().loadSettings();
					
					// Start up the GUI.
					MainWindow frame = new MainWindow();
					// The frame is shown before the error dialog so the dialog can center on it.
					// The dialog is modal, so showCommOptionsDialog runs only after it is
					// dismissed.
					frame.setVisible(true);
					
					// If we've had trouble loading settings, let the user know.
					if(!settingsLoaded) {
						MSIOptionPane.showErrorMessage(frame, Globals.getInstance().getErrorMessage());
					}
					
					// Show the comm protocol options dialog.
					frame.showCommOptionsDialog();
					
				} catch (Exception e) {
					// Any other startup failure is only printed, and whatever windows were already
					// shown stay open.
					e.printStackTrace();
				}
			}
		});
	}
}
