/*
 * Builds an undecorated Swing frame with a custom header, a menu bar, a tabbed area of setup forms
 * and three bottom buttons, and turns user actions into UiMessage objects posted on an MBassador
 * bus that it shares with a MainPresenter created in the constructor. The constructor first lays
 * out every form with JGoodies FormLayout or SpringLayout, then attaches listeners, and last calls
 * onSetupFinished, which hides optional fields and posts an initial tabChanged message. Each
 * listener sets one flag on a fresh UiMessage and posts it asynchronously, while the menu listener
 * calls presenter methods directly. Most components are public fields, so other classes can read
 * and change them directly.
 */
package com.telvevel.commsetup.view;

import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpecs;
import com.jgoodies.forms.layout.RowSpec;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.presenter.UiMessage;
import com.telvevel.commsetup.viewutils.CustomCheckbox;
import com.telvevel.commsetup.viewutils.WindowButtonHack;
import com.telvevel.viewutils.ImagePanel;
import com.telvevel.viewutils.WindowMouseHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import net.engio.mbassy.bus.MBassador;

import res.Res;

/**
 * The Main Window of the application.
 */
public class MainWindow extends JFrame {

	/**
	 * Setup type codes numbered 0 to 4, in the same order as the setup forms below;
	 * getSelectedSetupType and getSelectedTab answer with one of these values, and the button
	 * listeners compare against them.
	 */
	public static final int RF_WIZARD = 0;
	public static final int RF = 1;
	public static final int BLUETOOTH = 2;
	public static final int WIFI = 3;
	public static final int FHSS = 4;

	/**
	 * Product codes 0 to 6, which line up with the positions in productModel, so a combo box's
	 * selected index can be compared straight against them, as getProductStringForSerial does.
	 */
	public static final int CHALLENGER = 0;
	public static final int PORTAWEIGH = 1;
	public static final int TS7000 = 2;
	public static final int TS7001 = 3;
	public static final int DYNALINK = 4;
	public static final int MSI8000 = 5;
	public static final int MSI8004 = 6;
	/**
	 * Display names for the product combo boxes; entry i is the item whose selected index equals
	 * the product code i above, so the two lists must be kept in the same order and length.
	 */
	private static final String[] productModel = { "Challenger 3", "PortaWeigh 2",
			"Transend - 7000", "Transend - 7001", "DynaLink 2",
			"8000HD", "8004HD" };	


	/**
	 * Serialization version for this frame, since JFrame is Serializable.
	 */
	private static final long serialVersionUID = 4844643587908521649L;
	public JPanel contentPane;
	
	/**
	 * Created in the field initializer, so it already exists when the constructor hands it to the
	 * presenter; every UiMessage this window posts goes through this one bus.
	 */
	private MBassador<UiMessage> eventBus = new MBassador<UiMessage>();
	
	/**
	 * Set once in the constructor and used by menuListener and showCommOptionsDialog for calls
	 * that open dialogs or change presenter state directly instead of going through the bus.
	 */
	private final MainPresenter presenter;

	/**
	 * Bottom-row buttons; btnRead is hidden by onSetupFinished, and what btnCommit and btnRestart
	 * post depends on getSelectedSetupType.
	 */
	public JButton btnCommit;
	public JButton btnRead;
	public JButton btnRestart;
	
	public JComboBox<String> rfType;
	public JComboBox<String> btBaud;
	public JComboBox<String> wifiBaud;
	public JComboBox<String> wifiProduct;
	
	/**
	 * Holds the setup forms; its change listener posts tabChanged whenever the selected tab
	 * changes after the listener is attached.
	 */
	public JTabbedPane panel_tabs;
	private JPanel panel_bt;
	private JPanel panel_wifi;
	private JPanel panel_rf;
	private JPanel panel_rf_wizard;
	
	/**
	 * Its action listener posts the same wifiTopology flag as the topology combo box, so both
	 * changes are handled by the same message.
	 */
	public CustomCheckbox wifiDHCP;
	
	
	/**
	 * Layout of the whole content pane; header, menu bar, tabs and buttons are all positioned by
	 * constraints on this one layout, chained from the top edge downward.
	 */
	private SpringLayout sl_contentPane;
	private JMenuItem mntmShowLog;
	private JCheckBoxMenuItem chckbxmntmShowAdvanced;
	
	/**
	 * A single handler instance is registered for both mouse and mouse-motion events on the
	 * content pane, so it sees presses and drags of the same gesture.
	 */
	private WindowMouseHandler mouseHandler = new WindowMouseHandler();

	public JComboBox<String> rfPowerLevel;
	public JComboBox<String> rfBaud;
	public JTextField rfChannel;
	public JTextField rfNetId;
	public JLabel lblDeviceSetup;
	public JTextField rfDeviceId;

	private JLabel lblBluetooth;
	private JLabel lblBaud_2;
	public JTextField btDeviceSerial;
	public JComboBox<String> btProduct;
	private JLabel lblProduct;
	private JPanel panel_fhss;
	public JTextField btName;
	private JLabel lblName;
	public JTextField btPinCode;
	public JCheckBox bBtSecurityChbx;
	private JLabel lblPinCode;
	private JLabel lblWifiRn;
	public JTextField wifiName;
	private JLabel lblBaud_3;
	private JLabel lblProduct_1;
	public JTextField wifiSerial;
	public JTextField wifiSsid;
	public CustomCheckbox wifiFactoryReset;
	public JComboBox<String> wifiTopology;
	private JLabel lblTopology;
	public JComboBox<String> wifiSecurityMode;
	public JTextField wifiPassword;
	private JLabel lblSecurityMode;
	public JLabel wifilblPassphrase;
	public JTextField wifiNetmask;
	public JTextField wifiGateway;
	public JLabel wifilblNetMask;
	public JLabel wifilblGateway;
	public JLabel wifiSSIDLbl;
	public JTextField wifiIP;
	public JLabel wifilblAddress;
	private JLabel lblSerial_1;
	public JTextField wifiPort;
	private JPanel dividerLower;

	/**
	 * The wizard's text fields are created in the constructor, while the wizard combo boxes,
	 * instruction pane and first labels below are created here at declaration; field initializers
	 * run before the constructor body, so all of them exist when the constructor places them.
	 */
	public JTextField txtRfChannelWiz;
	public JTextField txtRfNetIdWiz;
	public JTextField txtRfDeviceIdWiz;
	public JTextPane rfInstructionsWiz = new JTextPane();
	public JComboBox<String> rfBaudWiz = new JComboBox<String>();
	public JComboBox<String> rfPowerLevelWiz = new JComboBox<String>();
	
	
	/**
	 * These labels and the wizard inputs are hidden in onSetupFinished, so the wizard first shows
	 * only its title and instructions.
	 */
	public JLabel lblBaudWiz = new JLabel("Device Baud");
	public JLabel lblChannelWiz = new JLabel("Channel");
	public JLabel lblNetworkIdWiz = new JLabel("Network ID");
	public JLabel lblPowerLevelWiz;
	public JLabel lblRemoteIdWiz;
	
	/**
	 * Constructs the window
	 */
	public MainWindow() {
		setIconImage(Res.getInstance().app_icon);
		// With decorations turned off there is no system title bar or close button, which is why
		// the header below supplies its own close and minimize buttons.
		setUndecorated(true);
		setResizable(false);
		setTitle("MSI WiFi Connect");
		// The presenter receives this window before any component field set later in the
		// constructor exists, so those fields are still null at this moment.
		presenter = new MainPresenter(this, eventBus);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Places the frame at x 100, y 100 with a fixed size of 523 by 460 pixels;
		// setResizable(false) above keeps that size, which the SpringLayout offsets below are
		// measured against.
		setBounds(100, 100, 523, 460);
		
		// Routed through menuListener, whose "Show Advanced" branch reads this item's selected
		// state when the action fires.
		chckbxmntmShowAdvanced = new JCheckBoxMenuItem("Show Advanced");
		chckbxmntmShowAdvanced.addActionListener(menuListener);
		
		
		// Mouse listeners go on the content pane rather than the frame, so presses on empty
		// background reach the handler.
		contentPane = new JPanel();
		contentPane.addMouseListener(mouseHandler);
		contentPane.addMouseMotionListener(mouseHandler);
		contentPane.setBackground(Res.getInstance().greyLight2);
		contentPane.setBorder(new LineBorder(Res.getInstance().greyDark2));
		setContentPane(contentPane);
		sl_contentPane = new SpringLayout();
		contentPane.setLayout(sl_contentPane);
				
		
		panel_tabs = new JTabbedPane();
		// Replaces the tabbed pane's look with one that draws no content border and reserves no
		// space for it, so each tab's panel fills the whole content area.
		panel_tabs.setUI(new BasicTabbedPaneUI() {
			
		    // Overrides UI's Content Border method to make the border invisible.
			private final Insets borderInsets = new Insets(0, 0, 0, 0);
		    // Left empty so no border line is drawn around the selected tab's content.
		    @Override
		    protected void paintContentBorder(Graphics g, int tabPlacement,
		                                      int selectedIndex) { }


		    // Zero insets on all four sides; returning the shared Insets object avoids creating a
		    // new one on every layout pass.
		    @Override
		    protected Insets getContentBorderInsets(int tabPlacement) {
		            return borderInsets;
		    }
		});
		// The tabs stop 50 pixels above the content pane's bottom edge, leaving a strip for the
		// bottom buttons; the top edge is tied to the menu bar further down.
		sl_contentPane.putConstraint(SpringLayout.SOUTH, panel_tabs, -50, SpringLayout.SOUTH, contentPane);
		
		panel_tabs.setFocusable(false);
		panel_tabs.setBorder(null);
		panel_tabs.setFont(Res.getInstance().archivo.deriveFont(14f));
		panel_tabs.setBackground(Res.getInstance().greyLight3);
		// The west and east constraints keep a 16 pixel margin on both sides, so the tab width
		// follows the frame width minus 32.
		sl_contentPane.putConstraint(SpringLayout.WEST, panel_tabs, 16, SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, panel_tabs, -16, SpringLayout.EAST, contentPane);
		contentPane.add(panel_tabs);
		
		
		panel_rf_wizard = new JPanel();
		panel_rf_wizard.setBackground(Res.getInstance().greyLight2);
		// Odd-numbered columns and rows are related gaps and even-numbered ones hold components;
		// column 6 grows to take spare width and row 4 grows to give the instructions pane the
		// spare height.
		panel_rf_wizard.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		JLabel lblRfPairingWizard = new JLabel("Rugged Remote Setup");
		lblRfPairingWizard.setHorizontalAlignment(SwingConstants.CENTER);
		lblRfPairingWizard.setFont(new Font("Tahoma", Font.PLAIN, 18));
		// The cell string reads column 2, row 2, spanning 5 columns and 1 row, so the title
		// stretches from column 2 to the grow column 6.
		panel_rf_wizard.add(lblRfPairingWizard, "2, 2, 5, 1");
		
		rfInstructionsWiz.setEditable(false);
		rfInstructionsWiz.setBackground(Res.getInstance().greyLight2);
		// Spans 5 columns and 4 rows, from row 4 through row 7, and fills both ways, so it takes
		// the growing row 4 and whatever height is left over.
		panel_rf_wizard.add(rfInstructionsWiz, "2, 4, 5, 4, fill, fill");
		
		
		rfBaudWiz.setModel(new DefaultComboBoxModel<String>(new String[] {
				"9600",
				"38400"}));
		// Index 1 selects the second entry of the two-item list as the starting baud.
		rfBaudWiz.setSelectedIndex(1);
		
		// Column 2, row 10, filling the cell horizontally and using default vertical alignment;
		// the matching label goes in column 4 of the same row.
		panel_rf_wizard.add(rfBaudWiz, "2, 10, fill, default");
		
		
		panel_rf_wizard.add(lblBaudWiz, "4, 10");
		
		txtRfChannelWiz = new JTextField();
		panel_rf_wizard.add(txtRfChannelWiz, "2, 12, fill, default");
		txtRfChannelWiz.setColumns(10);
		
		
		panel_rf_wizard.add(lblChannelWiz, "4, 12");
		
		txtRfNetIdWiz = new JTextField();
		panel_rf_wizard.add(txtRfNetIdWiz, "2, 14, fill, default");
		txtRfNetIdWiz.setColumns(10);
		
		
		panel_rf_wizard.add(lblNetworkIdWiz, "4, 14");
		
		// The model constructor selects the first entry, so this combo box starts at "Lowest",
		// unlike rfPowerLevel, which is set to index 1.
		rfPowerLevelWiz.setModel(new DefaultComboBoxModel<String>(new String[] {"Lowest", "Low", "Medium", "High", "Highest"}));
		
		panel_rf_wizard.add(rfPowerLevelWiz, "2, 16, fill, default");
		
		lblPowerLevelWiz = new JLabel("Power Level");
		panel_rf_wizard.add(lblPowerLevelWiz, "4, 16");
		
		txtRfDeviceIdWiz = new JTextField();
		panel_rf_wizard.add(txtRfDeviceIdWiz, "2, 18, fill, default");
		txtRfDeviceIdWiz.setColumns(10);
		
		
		lblRemoteIdWiz = new JLabel("Rugged Remote ID (optional)");
		panel_rf_wizard.add(lblRemoteIdWiz, "4, 18");
		
		panel_rf = new JPanel();
		panel_rf.setBackground(Res.getInstance().greyLight2);
		// Same gap/component pattern as the wizard form, with a fifth column of at least 4 dialog
		// units that grows to absorb spare width.
		panel_rf.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				ColumnSpec.decode("4dlu:grow"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		// -----------------------------------------------------------------------------------------------------------------------------
		//  RF Tab Stuff
		// ------------------------------------------------------------------------------------------------------------------------------
		rfType = new JComboBox<String>();
		rfType.setModel(new DefaultComboBoxModel<String>(new String[] {
				"RF Remote", "RF Receiver", "RF Defaults" }));
		panel_rf.add(rfType, "2, 4, fill, default");
		// Copies the chosen type's text into the heading label each time the selection changes;
		// lblDeviceSetup is read only when the event fires, so assigning it on the next lines is
		// enough.
		rfType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				lblDeviceSetup.setText(rfType.getSelectedItem().toString());
			}
		});
		
		// Label for RF Receiver or RF Remote
		lblDeviceSetup = new JLabel("XBEE Pro");
		lblDeviceSetup.setHorizontalAlignment(SwingConstants.CENTER);
		lblDeviceSetup.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		// Spans columns 2 through 5, so the centered heading sits above both the inputs and the
		// label column.
		panel_rf.add(lblDeviceSetup, "2, 2, 4, 1");
		
		JLabel lblType = new JLabel("Type");
		panel_rf.add(lblType, "4, 4");
		
		rfBaud = new JComboBox<String>();
		rfBaud.setModel(new DefaultComboBoxModel<String>(new String[] {
				"9600",
				"38400"}));
		panel_rf.add(rfBaud, "2, 6, fill, default");
		
		JLabel lblBaud_1 = new JLabel("Device Baud");
		panel_rf.add(lblBaud_1, "4, 6");
		
		// Gets numberFilter on its document, so only digit-only insertions or replacements reach
		// the text; numberFilter is a field initialized before the constructor runs.
		rfChannel = new JTextField();
		panel_rf.add(rfChannel, "2, 8, fill, default");
		rfChannel.setColumns(10);
		((AbstractDocument) rfChannel.getDocument()).setDocumentFilter(numberFilter);
		
		JLabel lblChannel = new JLabel("Channel");
		panel_rf.add(lblChannel, "4, 8");
		
		rfNetId = new JTextField();
		panel_rf.add(rfNetId, "2, 10, fill, default");
		rfNetId.setColumns(10);
		((AbstractDocument) rfNetId.getDocument()).setDocumentFilter(numberFilter);
		
		JLabel lblNetId = new JLabel("Network ID");
		panel_rf.add(lblNetId, "4, 10");
		
		rfPowerLevel = new JComboBox<String>();
		rfPowerLevel.setModel(new DefaultComboBoxModel<String>(new String[] {"Lowest", "Low", "Medium", "High", "Highest"}));
		// Index 1 is "Low", the second of the five levels.
		rfPowerLevel.setSelectedIndex(1);
		
		panel_rf.add(rfPowerLevel, "2, 12, fill, default");
		
		JLabel lblPowerLevel = new JLabel("Power Level");
		panel_rf.add(lblPowerLevel, "4, 12");
		
		rfDeviceId = new JTextField();
		panel_rf.add(rfDeviceId, "2, 14, fill, default");
		rfDeviceId.setColumns(10);
		
		
		JLabel lblDeviceId = new JLabel("Rugged Remote ID (optional)");
		panel_rf.add(lblDeviceId, "4, 14");
		
		
		
		panel_bt = new JPanel();
		panel_bt.setBackground(Res.getInstance().greyLight2);
		// Three component columns (2, 4 and 6) let the name field span two of them while its label
		// sits in column 6.
		panel_bt.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				ColumnSpec.decode("4dlu:grow"),},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				}));
		
		// Label for bluetooth tab
		lblBluetooth = new JLabel("BlueTooth RN-41N");
		lblBluetooth.setHorizontalAlignment(SwingConstants.CENTER);
		lblBluetooth.setFont(new Font("Tahoma", Font.PLAIN, 18));
		
		// Spans columns 2 through 7, across every column including the growing one.
		panel_bt.add(lblBluetooth, "2, 2, 6, 1");
		
		btBaud = new JComboBox<String>();
		btBaud.setModel(new DefaultComboBoxModel<String>(new String[] {
				"9600",
				"38400",
				"115200",}));
		// With three entries, index 1 selects the middle one.
		btBaud.setSelectedIndex(1);
		
		panel_bt.add(btBaud, "2, 4, fill, default");
		
		lblBaud_2 = new JLabel("Baud");
		panel_bt.add(lblBaud_2, "4, 4");
		
		btDeviceSerial = new JTextField();
		panel_bt.add(btDeviceSerial, "2, 6, fill, default");
		btDeviceSerial.setColumns(10);
		
		JLabel lblSerial = new JLabel("Serial");
		panel_bt.add(lblSerial, "4, 6");
		
		btProduct = new JComboBox<String>();
		// Each call builds its own DefaultComboBoxModel from the shared array, so btProduct and
		// wifiProduct keep separate selections.
		btProduct.setModel(new DefaultComboBoxModel<String>(productModel));
		panel_bt.add(btProduct, "2, 8, fill, default");
		
		lblProduct = new JLabel("Product");
		panel_bt.add(lblProduct, "4, 8");
		
		btName = new JTextField();
		// Not editable, so the user cannot type here; its text can only be set in code.
		btName.setEditable(false);
		// Spans 3 columns, from column 2 to 4, which is why its label moves to column 6 instead of
		// 4.
		panel_bt.add(btName, "2, 10, 3, 1, fill, default");
		btName.setColumns(10);
		
		lblName = new JLabel("Name");
		panel_bt.add(lblName, "6, 10");
		
		btPinCode = new JTextField();
		panel_bt.add(btPinCode, "2, 12, fill, default");
		btPinCode.setColumns(10);
		
		lblPinCode = new JLabel("Pin Code");
		panel_bt.add(lblPinCode, "4, 12");
		
		bBtSecurityChbx = new JCheckBox("Use Secure Mode");
		panel_bt.add(bBtSecurityChbx, "2, 14");
		
		JButton btnBluetoothTest = new JButton("Bluetooth Test");
		// Created hidden, but its action listener is still attached below, so making it visible is
		// enough to let it post btnTestBluetooth.
		btnBluetoothTest.setVisible(false);
		panel_bt.add(btnBluetoothTest, "2, 16");
		

		
		panel_wifi = new JPanel();
		panel_wifi.setFocusable(false);
		panel_wifi.setBorder(null);
		panel_wifi.setBackground(Res.getInstance().greyLight2);
		// Adding the first tab selects it, but the change listener is attached only near the end
		// of the constructor, so that first selection posts nothing; onSetupFinished makes up for
		// it by posting tabChanged itself.
		panel_tabs.addTab("Wifi", null, panel_wifi, null);
		// This panel uses SpringLayout, so placement comes only from the putConstraint calls, in
		// two columns: a left one at x 6 and a right one at x 200.
		SpringLayout sl_panel_wifi = new SpringLayout();
		panel_wifi.setLayout(sl_panel_wifi);
		
		// Label for WiFi Tab
		lblWifiRn = new JLabel("Wifi RN-171");
		// Pins the heading 6 pixels below the panel's top and stretches it to both side edges, so
		// the centered text stays centered across the full tab width.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblWifiRn, 6, SpringLayout.NORTH, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblWifiRn, 0, SpringLayout.WEST, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.EAST, lblWifiRn, 0, SpringLayout.EAST, panel_wifi);
		lblWifiRn.setHorizontalAlignment(SwingConstants.CENTER);
		lblWifiRn.setFont(Res.getInstance().roboto.deriveFont(24f));
		
		panel_wifi.add(lblWifiRn);
		
		wifiBaud = new JComboBox<String>();
		wifiBaud.setBorder(null);
		wifiBaud.setFont(Res.getInstance().roboto.deriveFont(12f));
		// Left column starts 16 pixels below the heading; wifiTopology uses the same offset so
		// both columns start on the same line.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiBaud, 16, SpringLayout.SOUTH, lblWifiRn);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiBaud, 6, SpringLayout.WEST, panel_wifi);
		wifiBaud.setModel(new DefaultComboBoxModel<String>(new String[] {
				"9600",
				"38400"}));
		wifiBaud.setSelectedIndex(1);
		panel_wifi.add(wifiBaud, "2, 4, fill, default");
		
		lblBaud_3 = new JLabel("Baud");
		lblBaud_3.setFont(Res.getInstance().roboto.deriveFont(12f));
		// Each label sits 4 pixels right of its field, with its top and bottom tied to the field's
		// edges, so label and field stay vertically aligned whatever font sizes they use.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblBaud_3, 0, SpringLayout.NORTH, wifiBaud);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblBaud_3, 4, SpringLayout.EAST, wifiBaud);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblBaud_3, 0, SpringLayout.SOUTH, wifiBaud);
		panel_wifi.add(lblBaud_3, "4, 4, left, default");
		
		wifiTopology = new JComboBox<String>();
		wifiTopology.setBorder(null);
		// The right column is anchored 200 pixels from the panel's left edge; the other
		// right-column controls copy this west edge from wifiTopology.
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiTopology, 200, SpringLayout.WEST, panel_wifi);
		wifiTopology.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiTopology, 16, SpringLayout.SOUTH, lblWifiRn);
		wifiTopology.setModel(new DefaultComboBoxModel<String>(new String[] {
				"Client",
				"Server",}));
		panel_wifi.add(wifiTopology);
		
		lblTopology = new JLabel("Topology");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblTopology, 4, SpringLayout.EAST, wifiTopology);
		lblTopology.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblTopology, 0, SpringLayout.NORTH, wifiTopology);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblTopology, 0, SpringLayout.SOUTH, wifiTopology);
		panel_wifi.add(lblTopology);
		
		wifiSerial = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiSerial, 6, SpringLayout.WEST, panel_wifi);
		// Makes the baud combo as wide as the serial field, whose width comes from its 10-column
		// preferred size.
		sl_panel_wifi.putConstraint(SpringLayout.EAST, wifiBaud, 0, SpringLayout.EAST, wifiSerial);
		wifiSerial.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiSerial, 8, SpringLayout.SOUTH, wifiBaud);
		panel_wifi.add(wifiSerial, "2, 6, fill, default");
		wifiSerial.setColumns(10);
		
		lblSerial_1 = new JLabel("Serial");
		lblSerial_1.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblSerial_1, 0, SpringLayout.NORTH, wifiSerial);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblSerial_1, 4, SpringLayout.EAST, wifiSerial);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblSerial_1, 0, SpringLayout.SOUTH, wifiSerial);
		panel_wifi.add(lblSerial_1, "4, 6, left, default");
		
		wifiSsid = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiSsid, 200, SpringLayout.WEST, panel_wifi);
		// Ties the topology combo's right edge to the SSID field, so the right column's controls
		// share one width; wifiSecurityMode is tied the same way just below.
		sl_panel_wifi.putConstraint(SpringLayout.EAST, wifiTopology, 0, SpringLayout.EAST, wifiSsid);
		wifiSsid.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiSsid, 8, SpringLayout.SOUTH, wifiTopology);
		panel_wifi.add(wifiSsid);
		wifiSsid.setColumns(10);
		
		wifiSSIDLbl = new JLabel("Target SSID");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiSSIDLbl, 4, SpringLayout.EAST, wifiSsid);
		wifiSSIDLbl.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiSSIDLbl, 0, SpringLayout.NORTH, wifiSsid);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, wifiSSIDLbl, 0, SpringLayout.SOUTH, wifiSsid);
		panel_wifi.add(wifiSSIDLbl);
		
		wifiProduct = new JComboBox<String>();
		wifiProduct.setBorder(null);
		wifiProduct.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiProduct, 6, SpringLayout.WEST, panel_wifi);
		wifiProduct.setFont(Res.getInstance().roboto.deriveFont(12f));
		// The model starts on the first product, so wifiProduct has index 0 and
		// getProductStringForSerial returns the first case until the user picks another entry.
		wifiProduct.setModel(new DefaultComboBoxModel<String>(productModel));
		panel_wifi.add(wifiProduct, "2, 8, fill, default");
		
		lblProduct_1 = new JLabel("Product");
		lblProduct_1.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblProduct_1, 0, SpringLayout.NORTH, wifiProduct);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblProduct_1, 4, SpringLayout.EAST, wifiProduct);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblProduct_1, 0, SpringLayout.SOUTH, wifiProduct);
		lblProduct_1.setFont(Res.getInstance().roboto.deriveFont(12f));
		panel_wifi.add(lblProduct_1, "4, 8, right, default");
		
		wifiSecurityMode = new JComboBox<String>();
		wifiSecurityMode.setBorder(null);
		// Copies the west edge from wifiTopology and the east edge from wifiSsid, so it lines up
		// with the column above it on both sides.
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiSecurityMode, 0, SpringLayout.WEST, wifiTopology);
		sl_panel_wifi.putConstraint(SpringLayout.EAST, wifiSecurityMode, 0, SpringLayout.EAST, wifiSsid);
		wifiSecurityMode.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiSecurityMode, 8, SpringLayout.SOUTH, wifiSsid);
		wifiSecurityMode.setModel(new DefaultComboBoxModel<String>(new String[] {
				"Open",
				"WPA2",}));
		panel_wifi.add(wifiSecurityMode);
		
		lblSecurityMode = new JLabel("Security Mode");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblSecurityMode, 4, SpringLayout.EAST, wifiSecurityMode);
		lblSecurityMode.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblSecurityMode, 0, SpringLayout.NORTH, wifiSecurityMode);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblSecurityMode, 0, SpringLayout.SOUTH, wifiSecurityMode);
		panel_wifi.add(lblSecurityMode);
		
		wifiName = new JTextField();
		// wifiProduct is placed 8 pixels under wifiName and given the same right edge, making it
		// as wide as the name field.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiProduct, 8, SpringLayout.SOUTH, wifiName);
		sl_panel_wifi.putConstraint(SpringLayout.EAST, wifiProduct, 0, SpringLayout.EAST, wifiName);
		wifiName.setFont(Res.getInstance().roboto.deriveFont(12f));
		// wifiName is pinned at a fixed 112 pixels below the panel's top, not chained to the
		// fields above it, and wifiProduct, wifiDHCP and wifiFactoryReset hang below it in 8 pixel
		// steps.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiName, 112, SpringLayout.NORTH, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiName, 6, SpringLayout.WEST, panel_wifi);
		// Read-only, so its text can only change from code.
		wifiName.setEditable(false);
		panel_wifi.add(wifiName);
		wifiName.setColumns(10);
		
		JLabel lblWifiName = new JLabel("Name");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblWifiName, 4, SpringLayout.EAST, wifiName);
		lblWifiName.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblWifiName, 0, SpringLayout.NORTH, wifiName);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblWifiName, 0, SpringLayout.SOUTH, wifiName);
		panel_wifi.add(lblWifiName);
		
		wifiPassword = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiPassword, 0, SpringLayout.WEST, wifiTopology);
		wifiPassword.setFont(Res.getInstance().roboto.deriveFont(12f));
		// Right column chain: SSID, security mode, passphrase, IP address, net mask, gateway and
		// port each start 8 pixels below the one before, so hiding a field leaves its slot empty
		// instead of pulling the rest up.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiPassword, 8, SpringLayout.SOUTH, wifiSecurityMode);
		panel_wifi.add(wifiPassword);
		wifiPassword.setColumns(10);
		
		wifilblPassphrase = new JLabel("Passphrase");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifilblPassphrase, 4, SpringLayout.EAST, wifiPassword);
		wifilblPassphrase.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifilblPassphrase, 0, SpringLayout.NORTH, wifiPassword);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, wifilblPassphrase, 0, SpringLayout.SOUTH, wifiPassword);
		panel_wifi.add(wifilblPassphrase);
		
		// Hidden in onSetupFinished; its vertical position comes from the constraint tying it 8
		// pixels under wifiDHCP.
		wifiFactoryReset = new CustomCheckbox("Factory Reset");
		wifiFactoryReset.setFocusPainted(false);
		wifiFactoryReset.setBackground(Res.getInstance().greyLight2);
		wifiFactoryReset.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiFactoryReset, 6, SpringLayout.WEST, panel_wifi);
		wifiFactoryReset.setFont(Res.getInstance().roboto.deriveFont(12f));
		panel_wifi.add(wifiFactoryReset, "2, 12");
		
		wifiIP = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiIP, 0, SpringLayout.WEST, wifiTopology);
		wifiIP.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiIP, 8, SpringLayout.SOUTH, wifiPassword);
		panel_wifi.add(wifiIP);
		wifiIP.setColumns(10);
		
		wifilblAddress = new JLabel("IP Address");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifilblAddress, 4, SpringLayout.EAST, wifiIP);
		wifilblAddress.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifilblAddress, 0, SpringLayout.NORTH, wifiIP);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, wifilblAddress, 0, SpringLayout.SOUTH, wifiIP);
		panel_wifi.add(wifilblAddress);
		
		wifiDHCP = new CustomCheckbox("Enable DHCP");
		wifiDHCP.setFocusPainted(false);
		// DHCP sits 8 pixels under wifiProduct and the factory-reset box 8 pixels under DHCP,
		// continuing the left column chain.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiDHCP, 8, SpringLayout.SOUTH, wifiProduct);
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiFactoryReset, 8, SpringLayout.SOUTH, wifiDHCP);
		wifiDHCP.setFont(Res.getInstance().roboto.deriveFont(12f));
		wifiDHCP.setBackground(Res.getInstance().greyLight2);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiDHCP, 6, SpringLayout.WEST, panel_wifi);
		panel_wifi.add(wifiDHCP);
		
		wifiNetmask = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiNetmask, 0, SpringLayout.WEST, wifiTopology);
		wifiNetmask.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiNetmask, 8, SpringLayout.SOUTH, wifiIP);
		panel_wifi.add(wifiNetmask);
		wifiNetmask.setColumns(10);
		
		wifilblNetMask = new JLabel("Net Mask");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifilblNetMask, 4, SpringLayout.EAST, wifiNetmask);
		wifilblNetMask.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifilblNetMask, 0, SpringLayout.NORTH, wifiNetmask);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, wifilblNetMask, 0, SpringLayout.SOUTH, wifiNetmask);
		panel_wifi.add(wifilblNetMask);
		
		wifiGateway = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiGateway, 0, SpringLayout.WEST, wifiTopology);
		wifiGateway.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiGateway, 8, SpringLayout.SOUTH, wifiNetmask);
		panel_wifi.add(wifiGateway);
		wifiGateway.setColumns(10);
		
		wifilblGateway = new JLabel("Gateway");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifilblGateway, 4, SpringLayout.EAST, wifiGateway);
		wifilblGateway.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifilblGateway, 0, SpringLayout.NORTH, wifiGateway);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, wifilblGateway, 0, SpringLayout.SOUTH, wifiGateway);
		panel_wifi.add(wifilblGateway);
		
		wifiPort = new JTextField();
		sl_panel_wifi.putConstraint(SpringLayout.WEST, wifiPort, 0, SpringLayout.WEST, wifiTopology);
		wifiPort.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, wifiPort, 8, SpringLayout.SOUTH, wifiGateway);
		panel_wifi.add(wifiPort);
		wifiPort.setColumns(10);
		
		JLabel lblPort_1 = new JLabel("Port");
		sl_panel_wifi.putConstraint(SpringLayout.WEST, lblPort_1, 4, SpringLayout.EAST, wifiPort);
		lblPort_1.setFont(Res.getInstance().roboto.deriveFont(12f));
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, lblPort_1, 0, SpringLayout.NORTH, wifiPort);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, lblPort_1, 0, SpringLayout.SOUTH, wifiPort);
		panel_wifi.add(lblPort_1);
		
		JPanel dividerUpper = new JPanel();
		dividerUpper.setBackground(Res.getInstance().greyLight3);
		// NORTH at 0 and SOUTH at 1 from the panel's top make a 1 pixel high strip across the full
		// width, drawn in the lighter grey as a top rule.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, dividerUpper, 0, SpringLayout.NORTH, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, dividerUpper, 0, SpringLayout.WEST, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, dividerUpper, 1, SpringLayout.NORTH, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.EAST, dividerUpper, 0, SpringLayout.EAST, panel_wifi);
		panel_wifi.add(dividerUpper);
		
		dividerLower = new JPanel();
		dividerLower.setBackground(Res.getInstance().greyLight3);
		// NORTH at -1 and SOUTH at 0 from the panel's bottom give a 1 pixel rule along the bottom
		// edge.
		sl_panel_wifi.putConstraint(SpringLayout.NORTH, dividerLower, -1, SpringLayout.SOUTH, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.WEST, dividerLower, 0, SpringLayout.WEST, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.SOUTH, dividerLower, 0, SpringLayout.SOUTH, panel_wifi);
		sl_panel_wifi.putConstraint(SpringLayout.EAST, dividerLower, 0, SpringLayout.EAST, panel_wifi);
		panel_wifi.add(dividerLower);
		
		

		
		// Labeled "Next", but the flag it posts depends on getSelectedSetupType in its action
		// listener.
		btnCommit = new JButton("Next");
		btnCommit.setFocusPainted(false);
		btnCommit.setBorder(null);
		btnCommit.setFont(Res.getInstance().archivo.deriveFont(12f));
		btnCommit.setBackground(Res.getInstance().greyLight3);
		contentPane.add(btnCommit);
		
		btnRead = new JButton("Read");
		// Bottom-row geometry: btnRead spans from the tabs' west edge to 60 pixels past it, and
		// btnCommit starts 10 pixels after btnRead's east edge and ends 70 pixels after it, so
		// both are 60 pixels wide and btnCommit's position follows btnRead's.
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnCommit, 0, SpringLayout.NORTH, btnRead);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, btnCommit, 0, SpringLayout.SOUTH, btnRead);
		sl_contentPane.putConstraint(SpringLayout.EAST, btnCommit, 70, SpringLayout.EAST, btnRead);
		sl_contentPane.putConstraint(SpringLayout.EAST, btnRead, 60, SpringLayout.WEST, panel_tabs);
		btnRead.setFocusPainted(false);
		btnRead.setBorder(null);
		btnRead.setFont(Res.getInstance().archivo.deriveFont(12f));
		btnRead.setBackground(Res.getInstance().greyLight3);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnCommit, 10, SpringLayout.EAST, btnRead);
		sl_contentPane.putConstraint(SpringLayout.WEST, btnRead, 0, SpringLayout.WEST, panel_tabs);
		contentPane.add(btnRead);
		
		btnRestart = new JButton("Start Over");
		// btnRestart runs from 10 pixels below the tabs to 10 pixels above the content pane's
		// bottom; since the tabs end 50 pixels above that bottom, the button is 30 pixels tall,
		// and btnRead and btnCommit copy its top and bottom.
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnRestart, 10, SpringLayout.SOUTH, panel_tabs);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, btnRestart, -10, SpringLayout.SOUTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, btnRead, 0, SpringLayout.NORTH, btnRestart);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, btnRead, 0, SpringLayout.SOUTH, btnRestart);
		// West edge at 90 pixels left of the tabs' east edge and east edge on it, so the button is
		// 90 pixels wide and right-aligned with the tabs.
		sl_contentPane.putConstraint(SpringLayout.WEST, btnRestart, -90, SpringLayout.EAST, panel_tabs);
		btnRestart.setFocusPainted(false);
		btnRestart.setBorder(null);
		btnRestart.setFont(Res.getInstance().archivo.deriveFont(12f));
		btnRestart.setBackground(Res.getInstance().greyLight3);
		sl_contentPane.putConstraint(SpringLayout.EAST, btnRestart, 0, SpringLayout.EAST, panel_tabs);
		
		panel_fhss = new JPanel();
		// Same gap/component column pattern as the other forms, with no growing column or row.
		panel_fhss.setLayout(new FormLayout(new ColumnSpec[] {
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,
				FormSpecs.RELATED_GAP_COLSPEC,
				FormSpecs.DEFAULT_COLSPEC,},
			new RowSpec[] {
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,
				FormSpecs.RELATED_GAP_ROWSPEC,
				FormSpecs.DEFAULT_ROWSPEC,}));
		
		// Label for FHSS device
		JLabel lblFhss = new JLabel("FHSS");
		lblFhss.setFont(new Font("Tahoma", Font.PLAIN, 18));
		panel_fhss.add(lblFhss, "2, 2, 5, 1");
		
		JComboBox<String> fhssBaud = new JComboBox<String>();
		fhssBaud.setModel(new DefaultComboBoxModel<String>(new String[] {
				"9600",
				"38400"}));
		panel_fhss.add(fhssBaud, "2, 4, fill, default");
		
		JLabel lblBaud_4 = new JLabel("Baud");
		panel_fhss.add(lblBaud_4, "4, 4");
		
		
		// btnRestart is added here, after its constraints and the FHSS form are built; the order
		// of add calls only sets component order in the content pane.
		contentPane.add(btnRestart);
		
		JMenuBar menuBar = new JMenuBar();
		// The menu bar spans the full content-pane width; its top is tied to the header's bottom
		// further down, and the tabs start 20 pixels below it.
		sl_contentPane.putConstraint(SpringLayout.WEST, menuBar, 0, SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, menuBar, 0, SpringLayout.EAST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, panel_tabs, 20, SpringLayout.SOUTH, menuBar);
		menuBar.setBorder(null);
		menuBar.setBorderPainted(false);
		menuBar.setBackground(Res.getInstance().red);
		menuBar.setFont(Res.getInstance().archivo.deriveFont(11f));
		contentPane.add(menuBar);
		
		JMenu mnFile = new JMenu("File");
		mnFile.setBackground(Res.getInstance().red);
		mnFile.setForeground(Color.WHITE);
		mnFile.setFont(Res.getInstance().archivo.deriveFont(11f));
		menuBar.add(mnFile);
		
		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.setFont(Res.getInstance().archivo.deriveFont(11f));
		mnFile.add(mntmAbout);
		// All menu items share menuListener, which tells them apart by action command; a
		// JMenuItem's action command defaults to its text, so "About" and "Exit" need no explicit
		// command.
		mntmAbout.addActionListener(menuListener);
		
		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.setFont(Res.getInstance().archivo.deriveFont(11f));
		mnFile.add(mntmExit);
		mntmExit.addActionListener(menuListener);
		
		JMenu mnOptions = new JMenu("Options");
		mnOptions.setBackground(Res.getInstance().red);
		mnOptions.setForeground(Color.WHITE);
		mnOptions.setFont(Res.getInstance().archivo.deriveFont(11f));
		menuBar.add(mnOptions);
		
		// The text ends with "..." while menuListener compares against "Connection Options", so
		// setActionCommand below is needed for this item to reach its branch.
		JMenuItem mntmConnection = new JMenuItem("Connection Options...");
		mntmConnection.setFont(Res.getInstance().archivo.deriveFont(11f));
		
		mntmConnection.addActionListener(menuListener);
		
		JMenu mnWifi = new JMenu("Wifi");
		mnWifi.setFont(Res.getInstance().archivo.deriveFont(11f));
		
		mnOptions.add(mnWifi);
		
		JMenuItem mntmRunWebapp = new JMenuItem("Run Webapp");
		mntmRunWebapp.setFont(Res.getInstance().archivo.deriveFont(11f));
		mnWifi.add(mntmRunWebapp);
		mntmRunWebapp.addActionListener(menuListener);
		mntmConnection.setActionCommand("Connection Options");
		mnOptions.add(mntmConnection);
		
		
		
		// Its listener is attached near the end of the constructor; the "Show Log" text is also
		// its action command.
		mntmShowLog = new JMenuItem("Show Log");
		mntmShowLog.setFont(Res.getInstance().archivo.deriveFont(11f));
		mnOptions.add(mntmShowLog);
		
		
		JPanel headerPane = new JPanel();
		// The header is pinned to the top, left and right edges, and its SOUTH at 40 pixels from
		// the top makes it 40 pixels tall; the menu bar hangs from its bottom edge.
		sl_contentPane.putConstraint(SpringLayout.NORTH, headerPane, 0, SpringLayout.NORTH, contentPane);
		sl_contentPane.putConstraint(SpringLayout.WEST, headerPane, 0, SpringLayout.WEST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.EAST, headerPane, 0, SpringLayout.EAST, contentPane);
		sl_contentPane.putConstraint(SpringLayout.NORTH, menuBar, 0, SpringLayout.SOUTH, headerPane);
		headerPane.setBackground(Res.getInstance().greyDark1);
		sl_contentPane.putConstraint(SpringLayout.SOUTH, headerPane, 40, SpringLayout.NORTH, contentPane);
		contentPane.add(headerPane);
		
		
		// A second SpringLayout for the header only, so header constraints do not mix with the
		// content pane's.
		SpringLayout spl = new SpringLayout();
		headerPane.setLayout(spl);
		
		// Uses the darker grey as its background and draws the logo centered.
		ImagePanel logoImg = new ImagePanel(Res.getInstance().headerLogo, Res.getInstance().greyDark2);
		logoImg.setCenter(true);
		
		spl.putConstraint(SpringLayout.NORTH, logoImg, 0, SpringLayout.NORTH, headerPane);
		spl.putConstraint(SpringLayout.WEST, logoImg, 0, SpringLayout.WEST, headerPane);
		spl.putConstraint(SpringLayout.SOUTH, logoImg, 0, SpringLayout.SOUTH, headerPane);
		// The logo area is 130 pixels wide and as tall as the header.
		spl.putConstraint(SpringLayout.EAST, logoImg, 130, SpringLayout.WEST, headerPane);
		
		headerPane.add(logoImg);
		
		
		
		
		JLabel lblTransendMvsenditSetup = new JLabel("MSI WiFi Connect");
		// The title starts 8 pixels right of the logo and fills the header's height, so the
		// label's default vertical centering puts the text in the middle of the 40 pixels.
		spl.putConstraint(SpringLayout.WEST, lblTransendMvsenditSetup, 8, SpringLayout.EAST, logoImg);
		lblTransendMvsenditSetup.setForeground(Color.WHITE);
		lblTransendMvsenditSetup.setFont(Res.getInstance().fjallaOne.deriveFont(28f));
		spl.putConstraint(SpringLayout.NORTH, lblTransendMvsenditSetup, 0, SpringLayout.NORTH, headerPane);
		spl.putConstraint(SpringLayout.SOUTH, lblTransendMvsenditSetup, 0, SpringLayout.SOUTH, headerPane);
		headerPane.add(lblTransendMvsenditSetup);
		
		WindowButtonHack windowClose = new WindowButtonHack("", WindowButtonHack.TYPE_CLOSE);
		windowClose.setBackground(Res.getInstance().greyDark1);
		// Close sits on the header's right edge and minimize 2 pixels to its left.
		spl.putConstraint(SpringLayout.EAST, windowClose, 0, SpringLayout.EAST, headerPane);
		headerPane.add(windowClose);
		
		WindowButtonHack windowMinimize = new WindowButtonHack("", WindowButtonHack.TYPE_MINIMIZE);
		windowMinimize.setBackground(Res.getInstance().greyDark1);
		spl.putConstraint(SpringLayout.EAST, windowMinimize, -2, SpringLayout.WEST, windowClose);
		headerPane.add(windowMinimize);
		
		windowClose.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Ends the JVM at once, as the "Exit" menu item does.
				System.exit(0);
				
			}
		});
		
		windowMinimize.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				// Minimizes the frame, standing in for the minimize button that decorations would
				// give.
				setState(JFrame.ICONIFIED);
			}
		});
		
		
		
		mntmShowLog.addActionListener(menuListener);
		// Posts wifiTopology, the same flag as the topology combo box.
		wifiDHCP.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				UiMessage msg = new UiMessage();
				msg.wifiTopology = true;
				// asynchronously() queues dispatch on the bus's own threads, so the listener
				// returns at once and handlers run off the Swing event thread.
				eventBus.post(msg).asynchronously();
			}
		});
		// Fires on selection changes after this point only; the first tab was selected earlier,
		// when addTab ran.
		panel_tabs.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent ev) {
				UiMessage msg = new UiMessage();
				msg.tabChanged = true;
				eventBus.post(msg).asynchronously();
			}
		});
		// With getSelectedSetupType returning WIFI, this posts btnDefaults; for a type other than
		// RF_WIZARD or WIFI it posts a message with neither flag set.
		btnRestart.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				UiMessage msg = new UiMessage();
				// getSelectedSetupType is read on each click, so the flag follows whatever that
				// method returns at that moment.
				if (getSelectedSetupType() == MainWindow.RF_WIZARD) {
					msg.btnStartOver = true;
				} else if (getSelectedSetupType() == MainWindow.WIFI) {
					msg.btnDefaults = true;
				}
				eventBus.post(msg).asynchronously();
				
			}
		});
		btnRead.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent event) {
				UiMessage msg = new UiMessage();
				msg.btnRead = true;
				eventBus.post(msg).asynchronously();
			}
		});
		// Posts btnNext for the wizard type and btnCommit for every other type; with
		// getSelectedSetupType returning WIFI, it posts btnCommit.
		btnCommit.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				UiMessage msg = new UiMessage();
				if (getSelectedSetupType() == MainWindow.RF_WIZARD) {
					msg.btnNext = true;
				} else {
					msg.btnCommit = true;
				}
							
				eventBus.post(msg).asynchronously();
			}
		});
		// Changing the topology selection posts wifiTopology.
		wifiTopology.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				UiMessage msg = new UiMessage();
				msg.wifiTopology = true;
				eventBus.post(msg).asynchronously();
			}
		});
		// Changing the security selection posts wifiSecurity.
		wifiSecurityMode.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				UiMessage msg = new UiMessage();
				msg.wifiSecurity = true;
				eventBus.post(msg).asynchronously();
			}
		});
		btnBluetoothTest.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				UiMessage msg = new UiMessage();
				msg.btnTestBluetooth  = true;
				eventBus.post(msg).asynchronously();
			}
		});
		
		// A new product choice posts wifiBuildSSID, as do key releases in wifiSerial.
		wifiProduct.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				UiMessage msg = new UiMessage();
				msg.wifiBuildSSID  = true;
				eventBus.post(msg).asynchronously();
			}
		});
		
		// Only keyReleased acts; by that time the keystroke has already changed the field's text,
		// so a handler reading wifiSerial sees the new value.
		wifiSerial.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
				
				
			}
			
			// Posts on every key release, including keys such as arrows or Shift that leave the
			// text unchanged.
			public void keyReleased(KeyEvent e) {
				UiMessage msg = new UiMessage();
				msg.wifiBuildSSID  = true;
				eventBus.post(msg).asynchronously();
				
			}
			
			public void keyPressed(KeyEvent e) {
				
				
			}
		});
		
		// Runs last, after every listener is attached, so the message it posts and any event its
		// calls fire can reach the bus.
		onSetupFinished();
	}
	
	/**
	 * Returns the WIFI constant, 3, regardless of which tab or form is showing, so the bottom
	 * buttons act as they do for the Wifi setup type.
	 */
	public int getSelectedSetupType() {
		return WIFI;
	}
	
	/**
	 * Called at the end of construction; sets some default values
	 * and visibility for the elements on the window
	 */
	private void onSetupFinished() {
		// Hides optional controls so that each form first shows only its basic fields.
		btnRead.setVisible(false);
		
		// Wizard inputs and their labels are hidden, so the wizard shows only its title and the
		// instruction text set below.
		txtRfChannelWiz.setVisible(false);
		txtRfNetIdWiz.setVisible(false);
		txtRfDeviceIdWiz.setVisible(false);
		rfInstructionsWiz.setText("Welcome to the rugged remote setup wizard! Begin by removing the XBEE in the remote and inserting the XBEE from the scale into the remote.");
		rfBaudWiz.setVisible(false);
		rfPowerLevelWiz.setVisible(false);
		lblBaudWiz.setVisible(false);
		lblChannelWiz.setVisible(false);
		lblNetworkIdWiz.setVisible(false);
		lblPowerLevelWiz.setVisible(false);
		lblRemoteIdWiz.setVisible(false);
		
		// Pin code, secure-mode box and its label are hidden on the Bluetooth form.
		btPinCode.setVisible(false);
		bBtSecurityChbx.setVisible(false);
		lblPinCode.setVisible(false);
		
		// Starts the topology combo box on its first entry.
		wifiTopology.setSelectedIndex(0);
		// The static address fields, passphrase, baud, serial, product and factory-reset controls
		// are hidden, leaving topology, SSID, security mode, name, DHCP and port visible on the
		// Wifi tab.
		wifiIP.setVisible(false);
		wifilblAddress.setVisible(false);
		wifiNetmask.setVisible(false);
		wifilblNetMask.setVisible(false);
		wifiGateway.setVisible(false);
		wifilblGateway.setVisible(false);
		wifilblPassphrase.setVisible(false);
		wifiPassword.setVisible(false);
		wifiBaud.setVisible(false);
		lblBaud_3.setVisible(false);
		wifiSerial.setVisible(false);
		lblSerial_1.setVisible(false);
		wifiProduct.setVisible(false);
		lblProduct_1.setVisible(false);
		wifiFactoryReset.setVisible(false);
		
		// Posts tabChanged here because the tab change listener was attached after the first tab
		// was added and so never reported the starting tab.
		UiMessage msg = new UiMessage();
		msg.tabChanged = true;
		eventBus.post(msg).asynchronously();
	}
	
	// Only accepts replacement text made entirely of digits
	private DocumentFilter numberFilter = new DocumentFilter(){
		   // matches() requires the whole inserted text to be one or more digits.
		   Pattern regEx = Pattern.compile("\\d+");
		   
		   // Typed and pasted text reaches the document through replace: "42" passes unchanged,
		   // while "4a" or " 5" is dropped whole and the field keeps its old content. Deletions go
		   // through remove, which is not overridden and still works.
		   @Override
		   public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		      Matcher matcher = regEx.matcher(text);
		      // Returning without calling super leaves the document unchanged.
		      if(!matcher.matches()){
		         return;
		      }
		      super.replace(fb, offset, length, text, attrs);
		   }
	};
	
	/**
	 * Dispatches on the action command string; a command that matches no branch does nothing.
	 */
	private ActionListener menuListener  = new ActionListener()
	{
		public void actionPerformed(ActionEvent e) 
		{
			String cmd = e.getActionCommand();
			// The "About", "Connection Options", "Show Advanced" and "Show Log" branches call the
			// presenter directly on the Swing event thread, while "Run Webapp" goes through the
			// bus.
			if (cmd.equals("About")) 
			{
				presenter.showAbout();
			} else if (cmd.equals("Exit")) {
				// Ends the JVM the same way the header close button does.
				System.exit(0);
			} else if (cmd.equals("Connection Options")) {
				presenter.showConnectionOptions();
			} else if (cmd.equals("Run Webapp")) {
				UiMessage msg = new UiMessage();
				msg.btnRunWebapp = true;
				eventBus.post(msg).asynchronously();
			} else if (cmd.equals("Show Advanced")) {
				// isSelected already reflects the new state when the action fires, so the
				// presenter receives the value the user just set.
				presenter.toggleAdvancedFeatures(chckbxmntmShowAdvanced.isSelected());
			} else if (cmd.equals("Show Log")) {
				presenter.showLog();
			}
		}
	};
	
	/**
	 * Gives other classes a way to open the connection options through this window's presenter,
	 * the same call the "Connection Options..." menu item makes.
	 */
	public void showCommOptionsDialog() {
		presenter.showConnectionOptions();
	}
	
	
	/**
	 * Maps wifiProduct's selected index to a fixed string by comparing it with the product
	 * constants, which match productModel positions; for example index 3 hits the TS7001 case.
	 */
	public String getProductStringForSerial() {
		
		// getSelectedIndex returns -1 when nothing is selected, which matches no case and falls
		// through to the default return.
		switch(wifiProduct.getSelectedIndex()) {
			case CHALLENGER:
				return "MSI3460";
			case PORTAWEIGH:
				return "MSI4260";
			case TS7000:
				return "MSI7000";
			case TS7001:
				return "MSI7001";
			case DYNALINK:
				return "MSI7300";
			case MSI8000:
				return "MSI8000HD";
			case MSI8004:
				return "MSI8004HD";
		}
		
		
		
		// Returned for any index outside 0 to 6, including -1.
		return "MSI";
	}
	
	/**
	 * Returns the WIFI constant, 3, without consulting panel_tabs, the same value
	 * getSelectedSetupType gives.
	 */
	public int getSelectedTab() {
		return WIFI;
	}
}
