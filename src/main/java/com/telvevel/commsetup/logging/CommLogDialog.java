/*
 * Builds an undecorated, dark-themed dialog for the communications log, with a title, two thin red
 * dividers, a read-only text pane in a scroll pane, Copy and Close buttons and a corner close
 * button. The constructor creates a LogPresenter on the given bus, and that presenter appends
 * incoming lines to the public logDocument. clearLog forwards to the same presenter. Copy puts the
 * pane's whole text on the system clipboard. Close and the corner button only hide the dialog, so
 * the log survives until cleared.
 */
package com.telvevel.commsetup.logging;

import com.telvevel.commsetup.viewutils.WindowButtonHack;
import com.telvevel.viewutils.WindowMouseHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.border.LineBorder;
import javax.swing.text.StyledDocument;

import net.engio.mbassy.bus.MBassador;

import res.Res;

/**
 * This class is the Communications Log dialog, the view for the communications log.
 *
 */
public class CommLogDialog extends JDialog {

	private static final long serialVersionUID = 9150636232084531835L;
	
	/**
	 * CommLogDialog() - constructor
	 * @param commBus - pointer to the application's communication bus
	 */
	public CommLogDialog(MBassador<String> commBus) {
		// Swing allows this only before the dialog becomes displayable, so it stays first. The
		// native frame is gone, which is why the title label and corner button are added below.
		setUndecorated(true);
		
		contentPanel.setBackground(Res.getInstance().greyDark2);
		getContentPane().setBackground(Res.getInstance().greyDark2);
		// mouseHandler is a field initializer, and field initializers run before the constructor
		// body, so it is already non-null here.
		getContentPane().addMouseListener(mouseHandler);
		getContentPane().addMouseMotionListener(mouseHandler);
		setTitle("Communications Log");
		setBounds(100, 100, 450, 300);
		
		// Two separate SpringLayouts are used: this one positions the scroll pane inside
		// contentPanel, and contentLayout positions everything on the content pane.
		SpringLayout sl_contentPanel = new SpringLayout();
		
		SpringLayout contentLayout = new SpringLayout();
		contentLayout.putConstraint(SpringLayout.WEST, contentPanel, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, contentPanel, 0, SpringLayout.EAST, getContentPane());
		// With SpringLayout installed, the BorderLayout constraints passed to add below are
		// ignored, and placement comes only from putConstraint calls.
		getContentPane().setLayout(contentLayout);

		contentPanel.setBorder(null);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		contentPanel.setLayout(sl_contentPanel);

		JLabel lblTitle = new JLabel("Communications Log");
		contentLayout.putConstraint(SpringLayout.NORTH, lblTitle, 6, SpringLayout.NORTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.WEST, lblTitle, 10, SpringLayout.WEST, getContentPane());
		lblTitle.setFont(Res.getInstance().fjallaOne.deriveFont(24f));
		lblTitle.setForeground(Res.getInstance().red);
		getContentPane().add(lblTitle);

		JPanel upperDivider = new JPanel();
		upperDivider.setBackground(Res.getInstance().red);
		// The divider's top sits 8 below the title and its bottom 9 below, so it is a 1-pixel red
		// line. contentPanel starts 10 pixels under it.
		contentLayout.putConstraint(SpringLayout.NORTH, contentPanel, 10, SpringLayout.SOUTH, upperDivider);
		contentLayout.putConstraint(SpringLayout.NORTH, upperDivider, 8, SpringLayout.SOUTH, lblTitle);
		contentLayout.putConstraint(SpringLayout.WEST, upperDivider, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, upperDivider, 9, SpringLayout.SOUTH, lblTitle);
		contentLayout.putConstraint(SpringLayout.EAST, upperDivider, 0, SpringLayout.EAST, getContentPane());
		getContentPane().add(upperDivider);

		JPanel lowerDivider = new JPanel();
		contentLayout.putConstraint(SpringLayout.WEST, lowerDivider, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, lowerDivider, 0, SpringLayout.EAST, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, contentPanel, -10, SpringLayout.NORTH, lowerDivider);
		lowerDivider.setBackground(Res.getInstance().red);
		getContentPane().add(lowerDivider);

		JScrollPane scrollPane = new JScrollPane();
		// The scroll pane is inset 10 pixels left and right and runs flush with contentPanel's top
		// and bottom.
		sl_contentPanel.putConstraint(SpringLayout.WEST, scrollPane, 10, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, scrollPane, -10, SpringLayout.EAST, contentPanel);
		scrollPane.setBorder(null);
		scrollPane.setAutoscrolls(true);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, scrollPane, 0, SpringLayout.NORTH, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, scrollPane, 0, SpringLayout.SOUTH, contentPanel);
		contentPanel.add(scrollPane);
		
		txtpnLog = new JTextPane();
		txtpnLog.setFont(Res.getInstance().roboto.deriveFont(11f));
		// A white 6-pixel border serves as padding around the log text.
		txtpnLog.setBorder(new LineBorder(new Color(255, 255, 255), 6));
		// Users cannot type here; text enters only through the presenter's inserts into the
		// document.
		txtpnLog.setEditable(false);
		scrollPane.setViewportView(txtpnLog);
		
		logDocument = txtpnLog.getStyledDocument();
		// Subscribed only now, so a line published on commBus always finds the log document.
		presenter = new LogPresenter(this, commBus);
		
		JPanel buttonPane = new JPanel();
		
		// The button row runs from 38 to 10 pixels above the dialog's bottom, making it 28 pixels
		// tall.
		contentLayout.putConstraint(SpringLayout.NORTH, buttonPane, -38, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, buttonPane, -10, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, buttonPane, -10, SpringLayout.EAST, getContentPane());
		
		contentLayout.putConstraint(SpringLayout.NORTH, lowerDivider, -10, SpringLayout.NORTH, buttonPane);
		contentLayout.putConstraint(SpringLayout.SOUTH, lowerDivider, -9, SpringLayout.NORTH, buttonPane);
		contentLayout.putConstraint(SpringLayout.WEST, buttonPane, 0, SpringLayout.WEST, getContentPane());
		buttonPane.setBackground(Res.getInstance().greyDark2);
		
		SpringLayout btnLayout = new SpringLayout();
		buttonPane.setLayout(btnLayout);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		JButton copyButton = new JButton("Copy");
		copyButton.setFont(Res.getInstance().archivo.deriveFont(12f));
		copyButton.setBorder(null);
		copyButton.setBackground(Res.getInstance().greyLight3);
		buttonPane.add(copyButton);
		// Makes Enter trigger Copy while the dialog has focus.
		getRootPane().setDefaultButton(copyButton);
		copyButton.addActionListener(btnListener);

		JButton closeButton = new JButton("Close");
		closeButton.setFont(Res.getInstance().archivo.deriveFont(12f));
		// Copy's west edge is 60 and its east edge 6 left of Close's west edge, so Copy is 54
		// pixels wide with a 6-pixel gap. Close is 50 pixels wide and flush right.
		btnLayout.putConstraint(SpringLayout.WEST, copyButton, -60, SpringLayout.WEST, closeButton);
		btnLayout.putConstraint(SpringLayout.WEST, closeButton, -50, SpringLayout.EAST, buttonPane);
		btnLayout.putConstraint(SpringLayout.SOUTH, closeButton, 0, SpringLayout.SOUTH, buttonPane);
		btnLayout.putConstraint(SpringLayout.NORTH, copyButton, 0, SpringLayout.NORTH, closeButton);
		btnLayout.putConstraint(SpringLayout.SOUTH, copyButton, 0, SpringLayout.SOUTH, closeButton);
		btnLayout.putConstraint(SpringLayout.NORTH, closeButton, 0, SpringLayout.NORTH, buttonPane);
		closeButton.setBorder(null);
		closeButton.setBackground(Res.getInstance().greyLight3);
		btnLayout.putConstraint(SpringLayout.EAST, copyButton, -6, SpringLayout.WEST, closeButton);
		btnLayout.putConstraint(SpringLayout.EAST, closeButton, 0, SpringLayout.EAST, buttonPane);
		buttonPane.add(closeButton);
		
		// Pinned to the content pane's top-right corner in place of the removed native close
		// button.
		WindowButtonHack windowClose = new WindowButtonHack("", WindowButtonHack.TYPE_CLOSE);
		contentLayout.putConstraint(SpringLayout.NORTH, windowClose, 0, SpringLayout.NORTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, windowClose, 0, SpringLayout.EAST, getContentPane());
		windowClose.setBackground(Res.getInstance().greyDark2);
		getContentPane().add(windowClose);
		
		closeButton.addActionListener(btnListener);
		// Hides rather than disposes, matching the Close button.
		windowClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		
	} // constructor
	
	// clears the entire log
	public void clearLog() {
		presenter.clearLog();
	}
	
	/**
	 * Created at declaration so it exists before the constructor body lays it out.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextPane txtpnLog;
	
	public StyledDocument logDocument;
	private final LogPresenter presenter;
	private WindowMouseHandler mouseHandler = new WindowMouseHandler();
	
	// The button listener for the copy and close buttons.
	private ActionListener btnListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// With no explicit action command, a JButton reports its text, so this dispatch
			// depends on the labels "Close" and "Copy" staying as they are.
			String cmd = e.getActionCommand();
			if (cmd.equals("Close")) setVisible(false);
			else if (cmd.equals("Copy")) {
				// Copies the entire log, not just the selected text.
				StringSelection stringSelection = new StringSelection(txtpnLog.getText());
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				// With a null owner, no callback runs when another program takes the clipboard.
				clpbrd.setContents(stringSelection, null);
			}

		}
	};
}
