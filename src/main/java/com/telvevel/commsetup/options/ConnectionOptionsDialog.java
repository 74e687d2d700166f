/*
 * A modal, borderless Swing dialog where the user picks a serial link (COM port and baud) or a
 * Wifi link (address and port). The constructor builds every widget under SpringLayout and keeps
 * the inputs in public fields, which ConnOptionsPresenter reads and writes directly. It fills the
 * COM list through refreshComPorts and then copies the saved Globals into the fields through
 * loadFields. The dialog is hidden rather than disposed, and every later showing runs loadFields
 * again, so edits are kept only when OK passes the presenter's checks, saves the settings and
 * notifies mainPresenter.
 */
package com.telvevel.commsetup.options;

import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.viewutils.WindowButtonHack;
import com.telvevel.viewutils.WindowMouseHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

import res.Res;

public class ConnectionOptionsDialog extends JDialog
{
	/**
	 * Items are stored by index, so Globals.connType holds the selected index and the presenter
	 * compares it with Globals.CONN_WIFI; reordering "Serial" and "Wifi" would change what saved
	 * settings mean.
	 */
	public JComboBox<String> connType;
	public JTextField txtAddress;
	public JTextField txtPort;
	/**
	 * refreshComPorts replaces this model on each refresh, and the model may be empty, in which
	 * case OK stores a null port.
	 */
	public JComboBox<String> commPort;
	/**
	 * The presenter maps 9600, 38400 and 115200 to indices 0, 1 and 2 and parses the selected text
	 * as an int on OK, so entries must stay numeric and in this order.
	 */
	public JComboBox<String> baud;
	public JButton btnRefresh;
	/**
	 * Built in the constructor before any widget exists, which works because the presenter's
	 * constructor only stores the view and creates its button listener.
	 */
	private final ConnOptionsPresenter presenter;
	private WindowMouseHandler mouseHandler = new WindowMouseHandler();
	/**
	 * Left package-private so the presenter's button listener can call onConnectionOptionsOk after
	 * OK saves.
	 */
	final MainPresenter mainPresenter;

	/**
	 * Create the dialog.
	 */
	public ConnectionOptionsDialog(MainPresenter mp)
	{
		this.mainPresenter = mp;
		// With no window decorations there is no native title bar or close box, so the close
		// button and mouse handling further down supply those on the content pane.
		this.setUndecorated(true);
		this.setResizable(false);
		SpringLayout contentLayout = new SpringLayout();
		getContentPane().setLayout(contentLayout);
		
		JPanel contentPanel = new JPanel();
		// The top panel is pinned to the north, west and east edges here; its south edge is tied
		// to the button row further down.
		contentLayout.putConstraint(SpringLayout.NORTH, contentPanel, 0, SpringLayout.NORTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.WEST, contentPanel, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, contentPanel, 0, SpringLayout.EAST, getContentPane());
		contentPanel.setBackground(Res.getInstance().greyDark2);

		this.presenter = new ConnOptionsPresenter(this);
		
		setTitle("Connection Options");
		// Hiding keeps this instance reusable, and each later showing reloads the fields through
		// componentShown.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getContentPane().addMouseListener(mouseHandler);
		getContentPane().addMouseMotionListener(mouseHandler);
		// Because the dialog is modal, showing it blocks the caller until OK, Cancel or the close
		// button hides it.
		setModal(true);
		setBounds(100, 100, 360, 300);
		getContentPane().setBackground(Res.getInstance().greyDark2);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// The content pane uses SpringLayout, which ignores the BorderLayout constant; position
		// comes only from the putConstraint calls.
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		SpringLayout sl_contentPanel = new SpringLayout();
		contentPanel.setLayout(sl_contentPanel);
		
		JLabel lblDescription = new JLabel("Set how this app connects to the modules");
		lblDescription.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblDescription, 10, SpringLayout.WEST, contentPanel);
		lblDescription.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblDescription);
		
		connType = new JComboBox<String>();
		connType.setBorder(null);
		connType.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, connType, 16, SpringLayout.SOUTH, lblDescription);
		sl_contentPanel.putConstraint(SpringLayout.WEST, connType, 10, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, connType, 82, SpringLayout.WEST, contentPanel);
		// Serial is preselected here, but loadFields later selects whatever Globals.connType
		// holds.
		connType.setModel(new DefaultComboBoxModel<String>(new String[] {"Serial", "Wifi"}));
		connType.setSelectedIndex(0);
		contentPanel.add(connType);
		
		JLabel lblConnectionType = new JLabel("Connection Type");
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblConnectionType, 4, SpringLayout.EAST, connType);
		lblConnectionType.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblConnectionType, 0, SpringLayout.NORTH, connType);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, lblConnectionType, 0, SpringLayout.SOUTH, connType);
		lblConnectionType.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblConnectionType);
		
		JLabel lblSerial = new JLabel("Serial");
		lblSerial.setFont(Res.getInstance().archivo.deriveFont(16f));
		lblSerial.setForeground(Res.getInstance().red);
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblSerial, 11, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, lblSerial, 82, SpringLayout.WEST, contentPanel);
		contentPanel.add(lblSerial);
		
		JLabel lblWifi = new JLabel("Wifi");
		lblWifi.setFont(Res.getInstance().archivo.deriveFont(16f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblWifi, 0, SpringLayout.NORTH, lblSerial);
		lblWifi.setForeground(Res.getInstance().red);
		// The offset of 179 pixels starts the Wifi column; the address and port fields use the
		// same offset so they line up under this label.
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblWifi, 179, SpringLayout.WEST, contentPanel);
		contentPanel.add(lblWifi);
		
		commPort = new JComboBox<String>();
		commPort.setBorder(null);
		// The 40-pixel gap leaves room for the Serial and Wifi headings, which are anchored 2
		// pixels above this combo.
		sl_contentPanel.putConstraint(SpringLayout.NORTH, commPort, 40, SpringLayout.SOUTH, connType);
		commPort.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, lblSerial, -2, SpringLayout.NORTH, commPort);
		sl_contentPanel.putConstraint(SpringLayout.WEST, commPort, 11, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, commPort, 82, SpringLayout.WEST, contentPanel);
		contentPanel.add(commPort);
		
		// Must run after commPort exists and before loadFields, which searches this list for the
		// saved port name.
		presenter.refreshComPorts();
		
		JLabel lblComPort = new JLabel("COM Port");
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblComPort, 4, SpringLayout.EAST, commPort);
		lblComPort.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblComPort, 0, SpringLayout.NORTH, commPort);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, lblComPort, 0, SpringLayout.SOUTH, commPort);
		lblComPort.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblComPort);
		
		txtAddress = new JTextField();
		txtAddress.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, txtAddress, 0, SpringLayout.NORTH, commPort);
		sl_contentPanel.putConstraint(SpringLayout.WEST, txtAddress, 179, SpringLayout.WEST, contentPanel);
		contentPanel.add(txtAddress);
		txtAddress.setColumns(9);
		// Only an initial value; loadFields replaces it with Globals.wifiIp.
		txtAddress.setText("192.168.1.1");
		
		JLabel lblAddress = new JLabel("Address");
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblAddress, 4, SpringLayout.EAST, txtAddress);
		lblAddress.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblAddress, 0, SpringLayout.NORTH, txtAddress);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, lblAddress, 0, SpringLayout.SOUTH, txtAddress);
		lblAddress.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblAddress);
		
		baud = new JComboBox<String>();
		baud.setBorder(null);
		baud.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, baud, 8, SpringLayout.SOUTH, commPort);
		sl_contentPanel.putConstraint(SpringLayout.WEST, baud, 11, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, baud, 82, SpringLayout.WEST, contentPanel);
		baud.setModel(new DefaultComboBoxModel<String>(new String[] {"9600", "38400", "115200"}));
		// Index 1 selects 38400.
		baud.setSelectedIndex(1);
		contentPanel.add(baud);
		
		// Writes the selected 38400 into Globals.baud before loadFields runs, so loadFields then
		// reads 38400 and selects index 1.
		Globals.getInstance().baud = Integer.parseInt(baud.getSelectedItem().toString());
		
		JLabel lblBaud = new JLabel("Baud");
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblBaud, 4, SpringLayout.EAST, baud);
		lblBaud.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblBaud, 0, SpringLayout.NORTH, baud);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, lblBaud, 0, SpringLayout.SOUTH, baud);
		lblBaud.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblBaud);
		
		txtPort = new JTextField();
		txtPort.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, txtPort, 0, SpringLayout.NORTH, baud);
		sl_contentPanel.putConstraint(SpringLayout.WEST, txtPort, 179, SpringLayout.WEST, contentPanel);
		contentPanel.add(txtPort);
		txtPort.setColumns(9);
		// Only an initial value; loadFields replaces it with Globals.wifiPort.
		txtPort.setText("2000");
		
		JLabel lblPort = new JLabel("Port");
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblPort, 4, SpringLayout.EAST, txtPort);
		lblPort.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblPort, 0, SpringLayout.NORTH, txtPort);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, lblPort, 0, SpringLayout.SOUTH, txtPort);
		lblPort.setForeground(Res.getInstance().whiteText);
		contentPanel.add(lblPort);
		
		btnRefresh = new JButton("Refresh");
		// Together with the north constraint below this gives a 28-pixel-high button, from 12 to
		// 40 pixels under the baud combo, as wide as the baud combo.
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, btnRefresh, 40, SpringLayout.SOUTH, baud);
		sl_contentPanel.putConstraint(SpringLayout.EAST, btnRefresh, 0, SpringLayout.EAST, baud);
		btnRefresh.setFocusPainted(false);
		btnRefresh.setBorder(null);
		sl_contentPanel.putConstraint(SpringLayout.WEST, btnRefresh, 0, SpringLayout.WEST, baud);
		btnRefresh.setFont(Res.getInstance().archivo.deriveFont(12f));
		btnRefresh.setBackground(Res.getInstance().greyLight3);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, btnRefresh, 12, SpringLayout.SOUTH, baud);
		contentPanel.add(btnRefresh);
		
		JLabel lblTitle = new JLabel("Connection Options");
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblTitle, 2, SpringLayout.NORTH, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.WEST, lblTitle, 10, SpringLayout.WEST, contentPanel);
		lblTitle.setFont(Res.getInstance().fjallaOne.deriveFont(24f));
		lblTitle.setForeground(Res.getInstance().red);
		contentPanel.add(lblTitle);
		
		JPanel dividerUpper = new JPanel();
		
		sl_contentPanel.putConstraint(SpringLayout.NORTH, dividerUpper, 6, SpringLayout.SOUTH, lblTitle);
		// The offsets of -5 and +5 match the panel's 5-pixel EmptyBorder, so the 1-pixel line runs
		// into the padding on both sides.
		sl_contentPanel.putConstraint(SpringLayout.WEST, dividerUpper, -5, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, dividerUpper, 7, SpringLayout.SOUTH, lblTitle);
		sl_contentPanel.putConstraint(SpringLayout.EAST, dividerUpper, 5, SpringLayout.EAST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.NORTH, lblDescription, 11, SpringLayout.SOUTH, dividerUpper);
		dividerUpper.setBackground(Res.getInstance().red);
		contentPanel.add(dividerUpper);
		
		JPanel dividerLower = new JPanel();
		sl_contentPanel.putConstraint(SpringLayout.NORTH, dividerLower, 12, SpringLayout.SOUTH, btnRefresh);
		sl_contentPanel.putConstraint(SpringLayout.WEST, dividerLower, -5, SpringLayout.WEST, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.SOUTH, dividerLower, 13, SpringLayout.SOUTH, btnRefresh);
		sl_contentPanel.putConstraint(SpringLayout.EAST, dividerLower, 5, SpringLayout.EAST, contentPanel);
		dividerLower.setBackground(Res.getInstance().red);
		contentPanel.add(dividerLower);
		
		this.btnRefresh.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// Rebuilds the port list, which drops the current selection; Globals.commPort
				// changes only on OK or the next loadFields.
				presenter.refreshComPorts();
			}
		});
		

		JPanel buttonPane = new JPanel();
		
		// The button row is 28 pixels high, from 36 to 8 pixels above the bottom, and is inset 8
		// pixels from the right edge.
		contentLayout.putConstraint(SpringLayout.NORTH, buttonPane, -36, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.WEST, buttonPane, 0, SpringLayout.WEST, getContentPane());
		contentLayout.putConstraint(SpringLayout.SOUTH, buttonPane, -8, SpringLayout.SOUTH, getContentPane());
		contentLayout.putConstraint(SpringLayout.EAST, buttonPane, -8, SpringLayout.EAST, getContentPane());
		// The top panel ends where the button row begins, so the two never overlap.
		contentLayout.putConstraint(SpringLayout.SOUTH, contentPanel, 0, SpringLayout.NORTH, buttonPane);
		
		WindowButtonHack windowClose = new WindowButtonHack("", WindowButtonHack.TYPE_CLOSE);
		windowClose.setBackground(Res.getInstance().greyDark2);
		
		// Moves the close button into the panel's 5-pixel padding, flush with the top-right
		// corner.
		sl_contentPanel.putConstraint(SpringLayout.NORTH, windowClose, -5, SpringLayout.NORTH, contentPanel);
		sl_contentPanel.putConstraint(SpringLayout.EAST, windowClose, 5, SpringLayout.EAST, contentPanel);
		contentPanel.add(windowClose);
		
		buttonPane.setBackground(Res.getInstance().greyDark2);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		SpringLayout sl_buttonPane = new SpringLayout();
		buttonPane.setLayout(sl_buttonPane);
		
		JButton btnDefaults = new JButton("Defaults");
		sl_buttonPane.putConstraint(SpringLayout.NORTH, btnDefaults, 0, SpringLayout.NORTH, buttonPane);
		sl_buttonPane.putConstraint(SpringLayout.SOUTH, btnDefaults, 0, SpringLayout.SOUTH, buttonPane);
		btnDefaults.setFocusPainted(false);
		btnDefaults.setBorder(null);
		btnDefaults.setFont(Res.getInstance().archivo.deriveFont(12f));
		btnDefaults.setBackground(Res.getInstance().greyLight3);
		buttonPane.add(btnDefaults);
		btnDefaults.setActionCommand("Defaults");
		// OK, Cancel and Defaults share one listener, which tells them apart by action command, so
		// these strings must match what the presenter compares against.
		btnDefaults.addActionListener(presenter.btnListener);

		
		JButton okButton = new JButton("OK");
		// Defaults spans 72 pixels and ends 8 pixels left of OK.
		sl_buttonPane.putConstraint(SpringLayout.WEST, btnDefaults, -80, SpringLayout.WEST, okButton);
		sl_buttonPane.putConstraint(SpringLayout.EAST, btnDefaults, -8, SpringLayout.WEST, okButton);
		okButton.setFocusPainted(false);
		okButton.setBorder(null);
		sl_buttonPane.putConstraint(SpringLayout.NORTH, okButton, 0, SpringLayout.NORTH, buttonPane);
		sl_buttonPane.putConstraint(SpringLayout.SOUTH, okButton, 0, SpringLayout.SOUTH, buttonPane);
		okButton.setFont(Res.getInstance().archivo.deriveFont(12f));
		okButton.setBackground(Res.getInstance().greyLight3);
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Enter in the dialog triggers OK, which runs the same input checks as a click.
		getRootPane().setDefaultButton(okButton);
		okButton.addActionListener(presenter.btnListener);

		
		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		// OK spans 52 pixels and ends 8 pixels left of Cancel, which fills the last 60 pixels of
		// the row.
		sl_buttonPane.putConstraint(SpringLayout.WEST, okButton, -60, SpringLayout.WEST, cancelButton);
		sl_buttonPane.putConstraint(SpringLayout.EAST, okButton, -8, SpringLayout.WEST, cancelButton);
		sl_buttonPane.putConstraint(SpringLayout.NORTH, cancelButton, 0, SpringLayout.NORTH, buttonPane);
		sl_buttonPane.putConstraint(SpringLayout.WEST, cancelButton, -60, SpringLayout.EAST, buttonPane);
		sl_buttonPane.putConstraint(SpringLayout.SOUTH, cancelButton, 0, SpringLayout.SOUTH, buttonPane);
		sl_buttonPane.putConstraint(SpringLayout.EAST, cancelButton, 0, SpringLayout.EAST, buttonPane);
		cancelButton.setFocusPainted(false);
		cancelButton.setBorder(null);
		cancelButton.setFont(Res.getInstance().archivo.deriveFont(12f));
		cancelButton.setBackground(Res.getInstance().greyLight3);
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		cancelButton.addActionListener(presenter.btnListener);
		
		// Runs only after every field the presenter touches exists; it overwrites the initial
		// texts and selections above with the values in Globals.
		presenter.loadFields();
       
        // Each showing reloads the fields from Globals, so values left by a Cancel or an earlier
        // close are thrown away.
        this.addComponentListener(new ComponentListener()
		{
			public void componentResized(ComponentEvent e)
			{
			}
			public void componentMoved(ComponentEvent e)
			{
			}
			public void componentShown(ComponentEvent e)
			{
				presenter.loadFields();
			}
			public void componentHidden(ComponentEvent e)
			{			
			}
		});        
        
        // Added after the first loadFields, which calls updateUi itself; later selection changes,
        // including Defaults picking Wifi, pass through here to enable the matching column.
        this.connType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				presenter.updateUi();
			}
		});
		
		// Routes the close button through Cancel, so both ways of leaving take the same
		// hide-without-saving path.
		windowClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButton.doClick();
			}
		});	
	}

	
}
