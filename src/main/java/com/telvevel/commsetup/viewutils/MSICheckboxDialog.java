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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import res.Res;

/**
 * Customized message dialog that 
 * displays the specified message with a confirmation checkbox.
 */
@SuppressWarnings("serial")
public class MSICheckboxDialog extends JDialog {
		
	/**
	 * Manual test harness with the info icon (type 1). show() blocks until the modal dialog
	 * closes, so waitForResult then returns at once.
	 */
	public static void main(String[] args) {
		MSICheckboxDialog d = new MSICheckboxDialog(null, "asdfasdf asdf asdf " 
				+ "MMMMMMM MMMMMMMM MMMMMMMM MMMMMMMM MMMMMMMMMMMMMMMMMMMMMMMMM MMMMMM "
				+ "MMMMMMMMMMMMMMMMMM", "TEST", JOptionPane.INFORMATION_MESSAGE);
		d.show();
		d.waitForResult();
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
	 * A custom-styled button for responding in the
	 * negative.
	 */
	private final JButton btnNegative;

	/**
	 * A custom-styled button for responding in the
	 * positive.
	 */
	private final JButton btnPositive;

	/**
	 * The confirmation checkbox.
	 */
	private final JCheckBox checkBox;

	/**
	 * Constructor: creates the dialog with title and message and
	 * centers it to the specified parent.
	 * @param parent The component that launched this window; used for centering
	 * @param message The message to be displayed
	 * @param title The title of the window
	 * @param iconType Whether it's an error (0), info (1), warning (2), or question (3).
	 */
	public MSICheckboxDialog(Component parent, String message, String title, int iconType) {
		// Undecorated, fixed-size modal window
		setUndecorated(true);
		setResizable(false);
		setModal(true);
		// The window size is fixed and does not grow with the message. The message pane must fit
		// between the title row and the checkbox row.
		setBounds(100, 100, 420, 200);
		setTitle(title);
		// This must come after setBounds so centering uses the final 420 x 200 size. With a null
		// parent the dialog is centered on the screen.
		setLocationRelativeTo(parent);
		
		// We use the Spring Layout here
		SpringLayout springLayout = new SpringLayout();
		getContentPane().setLayout(springLayout);
		getContentPane().setBackground(Res.getInstance().greyDark2);
		// Drag handling is on the content pane only. Presses that land on child components do not
		// move the window.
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
		// The icon box is 60 x 60: 10 to 70 across from the left edge, and 10 to 70 down from the
		// top of the upper divider.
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
		dividerLower.setBackground(Res.getInstance().red);
		springLayout.putConstraint(SpringLayout.WEST, dividerLower, 0, SpringLayout.WEST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, dividerLower, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(dividerLower);
		
		btnNegative = new JButton("No");
		springLayout.putConstraint(SpringLayout.WEST, btnNegative, -60, SpringLayout.EAST, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, btnNegative, -10, SpringLayout.EAST, getContentPane());
		// The lower divider is a 1 px line whose top sits 10 above the buttons. It hangs off
		// btnNegative, so its vertical position depends on the button.
		springLayout.putConstraint(SpringLayout.NORTH, dividerLower, -10, SpringLayout.NORTH, btnNegative);
		springLayout.putConstraint(SpringLayout.SOUTH, dividerLower, -9, SpringLayout.NORTH, btnNegative);
		btnNegative.setFont(Res.getInstance().archivo.deriveFont(12.0f));
		btnNegative.setBackground(Res.getInstance().greyLight3);
		// The button is 28 px tall (38 to 10 up from the bottom) and 50 px wide (60 to 10 in from
		// the right).
		springLayout.putConstraint(SpringLayout.NORTH, btnNegative, -38, SpringLayout.SOUTH, getContentPane());
		btnNegative.setFocusPainted(false);
		btnNegative.setBorder(null);
		springLayout.putConstraint(SpringLayout.SOUTH, btnNegative, -10, SpringLayout.SOUTH, getContentPane());
		getContentPane().add(btnNegative);

		windowClose = new WindowButtonHack("", WindowButtonHack.TYPE_CLOSE);
		windowClose.setBackground(Res.getInstance().greyDark2);
		springLayout.putConstraint(SpringLayout.NORTH, windowClose, 0, SpringLayout.NORTH, getContentPane());
		springLayout.putConstraint(SpringLayout.EAST, windowClose, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(windowClose);
		
		btnPositive = new JButton("Yes");
		// Yes is 60 px wide and ends 10 px left of No. It shares No's top and bottom.
		springLayout.putConstraint(SpringLayout.WEST, btnPositive, -70, SpringLayout.WEST, btnNegative);
		springLayout.putConstraint(SpringLayout.EAST, btnPositive, -10, SpringLayout.WEST, btnNegative);
		// Yes starts disabled. Only the checkbox listener enables it, so the dialog cannot return
		// 0 until the box is ticked.
		btnPositive.setEnabled(false);
		btnPositive.setBorder(null);
		btnPositive.setFont(Res.getInstance().archivo.deriveFont(12.0f));
		btnPositive.setBackground(Res.getInstance().greyLight3);
		springLayout.putConstraint(SpringLayout.NORTH, btnPositive, 0, SpringLayout.NORTH, btnNegative);
		springLayout.putConstraint(SpringLayout.SOUTH, btnPositive, 0, SpringLayout.SOUTH, btnNegative);
		getContentPane().add(btnPositive);
		
		// The checkbox has no text of its own. lblInfo, placed to its left, serves as its caption,
		// and the text sits on the left of the box.
		checkBox = new JCheckBox("");
		checkBox.setFocusPainted(false);
		checkBox.setFont(Res.getInstance().roboto.deriveFont(11.0f));
		checkBox.setHorizontalTextPosition(SwingConstants.LEFT);
		checkBox.setBackground(Res.getInstance().greyDark2);
		checkBox.setForeground(Res.getInstance().whiteText);
		// The message's bottom hangs off the checkbox. The checkbox is tied to lblInfo, and
		// lblInfo to the lower divider, so the vertical layout is resolved upward from the
		// buttons.
		springLayout.putConstraint(SpringLayout.SOUTH, contentMessage, -10, SpringLayout.NORTH, checkBox);
		springLayout.putConstraint(SpringLayout.EAST, checkBox, -10, SpringLayout.EAST, getContentPane());
		getContentPane().add(checkBox);
		
		JLabel lblInfo = new JLabel("<html>I have read this and understand the<br>"
				+ "consequences of improper setup</html>");
		springLayout.putConstraint(SpringLayout.NORTH, checkBox, 0, SpringLayout.NORTH, lblInfo);
		springLayout.putConstraint(SpringLayout.SOUTH, checkBox, 0, SpringLayout.SOUTH, lblInfo);
		springLayout.putConstraint(SpringLayout.SOUTH, lblInfo, -5, SpringLayout.NORTH, dividerLower);
		// The label ends 35 px from the right edge and the checkbox ends 10 px from it. That
		// leaves 25 px for the box itself.
		springLayout.putConstraint(SpringLayout.EAST, lblInfo, -35, SpringLayout.EAST, getContentPane());
		lblInfo.setHorizontalTextPosition(SwingConstants.RIGHT);
		lblInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInfo.setFont(Res.getInstance().roboto.deriveFont(11.0f));
		lblInfo.setForeground(Res.getInstance().whiteText);
		getContentPane().add(lblInfo);
		
		// Add the action listeners. The result is 0 for yes and 1 for no.
		windowClose.addActionListener(new ActionListener() {
			// Closing via the custom X counts the same as No (1).
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();				
				// The result is stored before parked is cleared, so a poller that sees parked
				// false always reads the final result.
				result.set(1);
				parked.set(false);
			}
		});
		
		btnNegative.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				result.set(1);
				parked.set(false);
			}
		});
		
		btnPositive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
				result.set(0);
				parked.set(false);
			}
		});
		
		checkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unticking the box disables Yes again.
				btnPositive.setEnabled(checkBox.isSelected());
			}
		});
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
		// because the button handlers that clear parked run there.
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
		// These codes must match the iconType values described in the constructor and used by
		// MSIOptionPane.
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
