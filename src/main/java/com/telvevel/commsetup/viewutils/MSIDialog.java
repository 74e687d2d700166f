package com.telvevel.commsetup.viewutils;

import com.telvevel.viewutils.ImagePanel;
import com.telvevel.viewutils.WindowMouseHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;

import res.Res;

/**
 * Customized message dialog that 
 * displays the specified message with an "OK" button.
 */
@SuppressWarnings("serial")
public class MSIDialog extends JDialog {
		
	/**
	 * Manual test harness. setVisible(true) on the modal dialog blocks until it is closed.
	 */
	public static void main(String[] args) {
		final MSIDialog d = new MSIDialog(null, "asdfasdf asdf asdf " 
				+ "MMMMMMM MMMMMMMM MMMMMMMM MMMMMMMM MMMMMMMMMMMMMMMMMMMMMMMMM MMMMMM "
				+ "MMMMMMMMMMMMMMMMMM", "TEST", JOptionPane.INFORMATION_MESSAGE);
		d.setVisible(true);
	}
		
	/**
	 * Allows the user to move the window by dragging it.
	 */
	private WindowMouseHandler mouseHandler = new WindowMouseHandler();

	/**
	 * Custom "X" button.
	 */
	private final WindowButtonHack windowClose;

	/**
	 * <b>OK</b> button for basic dialogs; holds the negative answer in confirmation dialogs.
	 */
	private final JButton btnOk;

	/**
	 * <b>Cancel</b> button; holds the positive answer in confirmation dialogs.
	 */
	private final JButton btnCancel;
	

	/**
	 * Constructor: creates the dialog with title and message and
	 * centers it to the specified parent.
	 * @param parent The component that launched this window; used for centering
	 * @param message The message to be displayed
	 * @param title The title of the window
	 * @param iconType Whether it's an error (0), info (1), warning (2), or question (3).
	 */
	public MSIDialog(Component parent, String message, String title, int iconType) {
		// Undecorated, fixed-size modal window
		setUndecorated(true);
		setResizable(false);
		setModal(true);
		// The height is 190, 10 less than the checkbox dialog, because there is no checkbox row.
		// The size is fixed and not derived from the message.
		setBounds(100, 100, 420, 190);
		setTitle(title);
		// This must come after setBounds so centering uses the final size. With a null parent the
		// dialog is centered on the screen.
		setLocationRelativeTo(parent);
		
		// We use the Spring Layout here
		SpringLayout springLayout = new SpringLayout();
		getContentPane().setLayout(springLayout);
		getContentPane().setBackground(Res.getInstance().greyDark2);
		// Drag handling is on the content pane only. Presses on child components do not move the
		// window.
		getContentPane().addMouseListener(mouseHandler);
		getContentPane().addMouseMotionListener(mouseHandler);
		
		JLabel lblTitle = new JLabel(title);
		springLayout.putConstraint(SpringLayout.NORTH, lblTitle, 6, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.WEST, lblTitle, 10, SpringLayout.WEST, getContentPane());
		lblTitle.setFont(Res.getInstance().fjallaOne.deriveFont(24.0f));
		lblTitle.setForeground(Res.getInstance().red);
		getContentPane().add(lblTitle);
		
		// getIcon returns null for any type outside 0-3, and that null is passed on to the image
		// panel.
		ImagePanel imageIcon = new ImagePanel(getIcon(iconType), Res.getInstance().greyDark2);
		springLayout.putConstraint(SpringLayout.WEST, imageIcon, 10, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, imageIcon, 70, SpringLayout.WEST, getContentPane());
		getContentPane().add(imageIcon);
		
		// This divider sets off the upper section.
		JPanel dividerUpper = new JPanel();
		// The icon box is 60 x 60: 10 to 70 across from the left edge, and 10 to 70 below the top
		// of the upper divider.
		springLayout.putConstraint(SpringLayout.NORTH, imageIcon, 10, SpringLayout.NORTH, dividerUpper);
		springLayout.putConstraint(SpringLayout.SOUTH, imageIcon, 70, SpringLayout.NORTH, dividerUpper);
		dividerUpper.setBackground(Res.getInstance().red);
		// The divider is 1 px tall, running from 8 to 9 below the title.
		springLayout.putConstraint(SpringLayout.NORTH, dividerUpper, 8, SpringLayout.SOUTH, lblTitle);
		springLayout.putConstraint(SpringLayout.WEST, dividerUpper, 0, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.SOUTH, dividerUpper, 9, SpringLayout.SOUTH, lblTitle);
		springLayout.putConstraint(SpringLayout.EAST, dividerUpper, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(dividerUpper);
		
		// The main message text goes here
		JTextPane contentMessage = new JTextPane();
		springLayout.putConstraint(SpringLayout.NORTH, contentMessage, 5, SpringLayout.NORTH, imageIcon);
		contentMessage.setText(message);
		contentMessage.setBackground(Res.getInstance().greyDark2);
		contentMessage.setForeground(Res.getInstance().whiteText);
		contentMessage.setFont(Res.getInstance().roboto.deriveFont(12.0f));
		springLayout.putConstraint(SpringLayout.WEST, contentMessage, 10, SpringLayout.EAST, imageIcon);
		springLayout.putConstraint(SpringLayout.EAST, contentMessage, -10, SpringLayout.EAST, getContentPane());
		getContentPane().add(contentMessage);
		
		// The divider for the button area
		JPanel dividerLower = new JPanel();
		// The message fills down to 5 px above the lower divider. The divider's vertical position
		// is set later, relative to btnOk.
		springLayout.putConstraint(SpringLayout.SOUTH, contentMessage, -5, SpringLayout.NORTH, dividerLower);
		dividerLower.setBackground(Res.getInstance().red);
		springLayout.putConstraint(SpringLayout.WEST, dividerLower, 0, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, dividerLower, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(dividerLower);
		
		btnOk = new JButton("OK");
		springLayout.putConstraint(SpringLayout.WEST, btnOk, -60, SpringLayout.EAST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, btnOk, -10, SpringLayout.EAST, getContentPane());
		// The lower divider is a 1 px line whose top sits 10 above the buttons.
		springLayout.putConstraint(SpringLayout.NORTH, dividerLower, -10, SpringLayout.NORTH, btnOk);
		springLayout.putConstraint(SpringLayout.SOUTH, dividerLower, -9, SpringLayout.NORTH, btnOk);
		btnOk.setFont(Res.getInstance().archivo.deriveFont(12.0f));
		btnOk.setBackground(Res.getInstance().greyLight3);
		// OK is 28 px tall and 50 px wide, anchored to the bottom-right corner with a 10 px
		// margin.
		springLayout.putConstraint(SpringLayout.NORTH, btnOk, -38, SpringLayout.SOUTH, getContentPane());
		btnOk.setFocusPainted(false);
		btnOk.setBorder(null);
		springLayout.putConstraint(SpringLayout.SOUTH, btnOk, -10, SpringLayout.SOUTH, getContentPane());
		getContentPane().add(btnOk);

		windowClose = new WindowButtonHack("", WindowButtonHack.TYPE_CLOSE);
		windowClose.setBackground(Res.getInstance().greyDark2);
		springLayout.putConstraint(SpringLayout.NORTH, windowClose, 0, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, windowClose, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(windowClose);
		
		btnCancel = new JButton("Cancel");
		// Cancel is 60 px wide, 10 px left of OK. It stays hidden until setChoiceDialog makes it
		// visible.
		springLayout.putConstraint(SpringLayout.WEST, btnCancel, -70, SpringLayout.WEST, btnOk);
		springLayout.putConstraint(SpringLayout.EAST, btnCancel, -10, SpringLayout.WEST, btnOk);
		btnCancel.setVisible(false);
		btnCancel.setBorder(null);
		btnCancel.setFont(Res.getInstance().archivo.deriveFont(12.0f));
		btnCancel.setBackground(Res.getInstance().greyLight3);
		springLayout.putConstraint(SpringLayout.NORTH, btnCancel, 0, SpringLayout.NORTH, btnOk);
		springLayout.putConstraint(SpringLayout.SOUTH, btnCancel, 0, SpringLayout.SOUTH, btnOk);
		getContentPane().add(btnCancel);
		
		// Add the action listeners. The result is 0 for yes / OK and 1 for no / closed.
		windowClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();				
				// Closing via the custom X always returns 1, whether or not this is a choice
				// dialog.
				result.set(1);
				parked.set(false);
			}
		});
		
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				// In a choice dialog OK carries the negative label, so it returns 1. Otherwise it
				// returns 0.
				result.set(isChoiceDialog ? 1 : 0);
				parked.set(false);
			}
		});
		
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				// In a choice dialog Cancel carries the positive label, so it returns 0.
				result.set(isChoiceDialog ? 0 : 1);
				parked.set(false);
			}
		});
	}
	
	/**
	 * Is this a confirmation dialog or not?
	 */
	private boolean isChoiceDialog;
	
	/**
	 * Make this dialog a confirmation dialog by defining the buttons
	 * @param positiveText Positive (usually "YES")
	 * @param negativeText Negative (usually "NO")
	 */
	public void setChoiceDialog(String positiveText, String negativeText) {
		// The labels are swapped. The negative answer goes on the right-hand OK button and the
		// positive answer on Cancel to its left. isChoiceDialog is read at click time.
		btnCancel.setVisible(true);
		btnOk.setText(negativeText);
		btnCancel.setText(positiveText);
		isChoiceDialog = true;
	}

	/**
	 * Flag to poll for the dialog window closing.
	 */
	private final AtomicBoolean parked = new AtomicBoolean(true);
	/**
	 * Used to store and report the result of the user's interaction.
	 */
	private final AtomicInteger result = new AtomicInteger(-1);
	
	/**
	 * Stall the thread and wait until the user has responded.
	 * @return The result of the user's interaction.
	 */
	public int waitForResult() {
		// This polls every 100 ms. It must not run on the event thread while the dialog is open,
		// because the handlers that clear parked run there.
		while(parked.get()) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				// On interrupt the loop exits with whatever result holds. That is -1 if no button
				// was pressed.
				break;
			}
		}
		return result.get();
	}

	/**
	 * Returns the graphic shown to the left of the message.
	 * @param type The dialog type - either error (0), info (1), warning (2),
	 * 				or question (3)
	 * @return The corresponding icon, or null for any other type.
	 */
	private static BufferedImage getIcon(int type) {
		// These codes must match the iconType values used by MSIOptionPane.
		switch(type) {
		case JOptionPane.ERROR_MESSAGE:
			return Res.getInstance().ic_error;
		case JOptionPane.INFORMATION_MESSAGE:
			return Res.getInstance().ic_info;
		case JOptionPane.WARNING_MESSAGE:
			return Res.getInstance().ic_warning;
		case JOptionPane.QUESTION_MESSAGE:
			return Res.getInstance().ic_question;
		default:
			return null;
		}
	}
}
