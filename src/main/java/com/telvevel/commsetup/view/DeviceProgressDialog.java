/*
 * Shows a modal, undecorated busy dialog with a title, a message line, an indeterminate progress
 * bar and a Cancel button, laid out with SpringLayout on an inner panel that fills the content
 * pane. Callers change the message through setContentLabelText or the public label and bar fields.
 * The window close action does nothing, so Cancel is the only built-in way out: it hides the
 * dialog and then runs the Runnable given to the constructor.
 */
package com.telvevel.commsetup.view;

import com.telvevel.viewutils.WindowMouseHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import res.Res;

public class DeviceProgressDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	/**
	 * Public so callers can set the message and the progress bar directly; setContentLabelText
	 * does the same for the label.
	 */
	public JLabel lblContent;
	public JProgressBar progBar;
	
	private JLabel lblTitle;
	private JPanel dividerUpper;
	private JPanel dividerLower;
	
	private WindowMouseHandler mouseHandler = new WindowMouseHandler();
	
	public DeviceProgressDialog(Runnable onNegative) {
		setUndecorated(true);
		contentPanel.setBackground(Res.getInstance().greyDark2);
		setTitle("Working");
		getContentPane().addMouseListener(mouseHandler);
		getContentPane().addMouseMotionListener(mouseHandler);
		setResizable(false);
		// Because the dialog is modal, showing it blocks the caller until it is hidden, for
		// example by Cancel.
		setModal(true);
		setBounds(100, 100, 300, 160);
		// Ignores window close requests, so the dialog can only be left through Cancel or by code
		// that hides it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		SpringLayout contentLayout = new SpringLayout();
		// Pins all four edges of contentPanel to the content pane, so it fills the 300 by 160
		// window. The constraints are stored in the layout object, so setting them before
		// setLayout still takes effect.
		contentLayout.putConstraint(SpringLayout.NORTH, contentPanel, 0, SpringLayout.NORTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.WEST, contentPanel, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, contentPanel, 0, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, contentPanel, 0, SpringLayout.EAST, getContentPane());
		getContentPane().setLayout(contentLayout);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		SpringLayout sl_contentPanel = new SpringLayout();
		contentPanel.setLayout(sl_contentPanel);
		
		lblContent = new JLabel("lblContent");
		lblContent.setFont(Res.getInstance().roboto.deriveFont(12f));
		lblContent.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblContent);
		
		progBar = new JProgressBar();
		sl_contentPanel.putConstraint(SpringLayout.NORTH, progBar, 8, SpringLayout.SOUTH, lblContent);
		sl_contentPanel.putConstraint(SpringLayout.EAST, progBar, -6, SpringLayout.EAST, contentPanel);
		// Starts indeterminate; a caller must switch this off before a set value is drawn as a
		// filled fraction.
		progBar.setIndeterminate(true);
		contentPanel.add(progBar);
		
		lblTitle = new JLabel("Working");
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblTitle, 2, SpringLayout.NORTH, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.WEST, progBar, 0, SpringLayout.WEST, lblTitle);
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblContent, 0, SpringLayout.WEST, lblTitle);
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblTitle, 6, SpringLayout.WEST, contentPanel);
		lblTitle.setFont(Res.getInstance().fjallaOne.deriveFont(24f));
		lblTitle.setForeground(Res.getInstance().red);
		contentPanel.add(lblTitle);
		
		dividerUpper = new JPanel();
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblContent, 8, SpringLayout.SOUTH, dividerUpper);
		// The -5 and +5 offsets carry the strip across the 5-pixel EmptyBorder to the panel's
		// edges, and north 6 with south 7 below the title make it 1 pixel tall.
		sl_contentPanel.putConstraint(SpringLayout.WEST, dividerUpper, -5, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, dividerUpper, 5, SpringLayout.EAST, contentPanel);
		dividerUpper.setBackground(Res.getInstance().red);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, dividerUpper, 6, SpringLayout.SOUTH, lblTitle);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, dividerUpper, 7, SpringLayout.SOUTH, lblTitle);
		contentPanel.add(dividerUpper);
		
		dividerLower = new JPanel();
		sl_contentPanel.putConstraint(SpringLayout.NORTH, dividerLower, 16, SpringLayout.SOUTH, progBar);
		sl_contentPanel.putConstraint(SpringLayout.WEST, dividerLower, -5, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, dividerLower, 17, SpringLayout.SOUTH, progBar);
		sl_contentPanel.putConstraint(SpringLayout.EAST, dividerLower, 5, SpringLayout.EAST, contentPanel);
		dividerLower.setBackground(Res.getInstance().red);
		contentPanel.add(dividerLower);
		{
			JButton cancelButton = new JButton("Cancel");
			// 60 by 29 pixels, anchored 6 from the right and 5 from the bottom of the panel.
			sl_contentPanel.putConstraint(SpringLayout.NORTH, cancelButton, -34, SpringLayout.SOUTH, contentPanel);
			sl_contentPanel.putConstraint(SpringLayout.WEST, cancelButton, -66, SpringLayout.EAST, contentPanel);
			sl_contentPanel.putConstraint(SpringLayout.SOUTH, cancelButton, -5, SpringLayout.SOUTH, contentPanel);
			sl_contentPanel.putConstraint(SpringLayout.EAST, cancelButton, -6, SpringLayout.EAST, contentPanel);
			contentPanel.add(cancelButton);
			cancelButton.setFocusPainted(false);
			cancelButton.setBorder(null);
			cancelButton.setFont(Res.getInstance().archivo.deriveFont(12f));
			cancelButton.setBackground(Res.getInstance().greyLight3);
			cancelButton.setActionCommand("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					// Hides the dialog first, which releases a caller blocked on the modal
					// setVisible, then runs onNegative on the event dispatch thread. The dialog is
					// hidden here, not disposed.
					DeviceProgressDialog.this.setVisible(false);
					onNegative.run();
				}
			});
		}
	}
	
	public void setContentLabelText(String txt){
		lblContent.setText(txt);
	}
}
