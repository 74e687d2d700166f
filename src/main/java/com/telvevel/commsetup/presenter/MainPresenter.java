/*
 * Top-level presenter that takes flag-style UiMessages from the event bus and routes each one to
 * the device presenter picked by the view's selected setup type, or handles it directly in the
 * view. It owns two buses and one shared list of received lines. Serial text arriving on commBus
 * is appended to receivedCmds, which the parsers poll for responses. Parser results come back as
 * DeviceParameters on presenterBus and are handled in onTaskResult. The constructor hands both
 * buses to CommandParser and ConnectionManager before it creates any device presenter, because
 * device operations depend on that setup.
 */
package com.telvevel.commsetup.presenter;

import com.telvevel.commsetup.bluetooth.BluetoothPresenter;
import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.logging.CommLogDialog;
import com.telvevel.commsetup.options.ConnectionOptionsDialog;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.rf.RfPresenter;
import com.telvevel.commsetup.rf.RfWizardPresenter;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.AboutDialog;
import com.telvevel.commsetup.view.DeviceProgressDialog;
import com.telvevel.commsetup.view.MainWindow;
import com.telvevel.commsetup.viewutils.MSIOptionPane;
import com.telvevel.commsetup.wifi.WifiPresenter;
import com.telvevel.commsetup.wifi.WifiTopology;
import com.telvevel.model.comm.ConnectionManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

/**
 * Handles top-level GUI activities such as menu bar clicks and
 * tab switching for all devices.
 *
 */
public class MainPresenter {
	private final MainWindow view;
	/**
	 * Given to ConnectionManager and CommLogDialog; this presenter subscribes and appends every
	 * String it receives to receivedCmds.
	 */
	private final MBassador<String> commBus = new MBassador<String>();
	/**
	 * Handed to CommandParser, whose result handlers post their DeviceParameters here for
	 * onTaskResult.
	 */
	private final MBassador<DeviceParameters> presenterBus = new MBassador<DeviceParameters>();

	/**
	 * One list shared by every device presenter; DevicePresenter clears it each time it opens a
	 * connection, so it holds only the current exchange.
	 */
	private final ConcurrentArrayList<String> receivedCmds = new ConcurrentArrayList<String>();

	private final DeviceProgressDialog progressDialog;
	private final ConnectionOptionsDialog connOptionsDialog;
	private final CommLogDialog commLogDialog;
	
	private final RfWizardPresenter rfWizard;
	private final RfPresenter rfPresenter;
	private final BluetoothPresenter btPresenter;
	private final WifiPresenter wifiPresenter;

	/**
	 * Creates the top-level presenter for all tabs in the view.
	 * 
	 * @param view
	 */
	public MainPresenter(MainWindow view, MBassador<UiMessage> eventBus) {
		this.view = view;
		eventBus.subscribe(this);
		commBus.subscribe(this);
		presenterBus.subscribe(this);

		// Must run before any read, commit or reset, because CommandParser.getInstance throws
		// IllegalStateException until initialize has been called.
		CommandParser.initialize(view.contentPane, presenterBus);
		ConnectionManager.getInstance().initialize(commBus);

		rfWizard = new RfWizardPresenter(this, receivedCmds);
		rfPresenter = new RfPresenter(this, receivedCmds);
		btPresenter = new BluetoothPresenter(this, receivedCmds);
		wifiPresenter = new WifiPresenter(this, receivedCmds);

		// The progress dialog's cancel action interrupts the running parser task and then reopens
		// the connection options.
		progressDialog = new DeviceProgressDialog(new Runnable() {
			@Override
			public void run() {
				onCancelOperation();
			}
		});

		connOptionsDialog = new ConnectionOptionsDialog(MainPresenter.this);
		commLogDialog = new CommLogDialog(commBus);
	}
	
	/**
	 * Returns the appropriate presenter for the specified
	 * device type.
	 * 
	 * @param deviceType
	 * @return
	 */
	private DevicePresenter getPresenter(int deviceType) {
		// Returns null for FHSS and for unlisted types.
		DevicePresenter presenter = null;
		
		// FHSS and any unlisted type give null, and callers dereference the result directly.
		switch (deviceType) {
		case MainWindow.RF_WIZARD:
			presenter = rfWizard;
			break;
		case MainWindow.RF:
			presenter = rfPresenter;
			break;
		case MainWindow.BLUETOOTH:
			presenter = btPresenter;
			break;
		case MainWindow.WIFI:
			presenter = wifiPresenter;
			break;
		case MainWindow.FHSS:
			break;
		}
		
		return presenter;
	}
	
	@Handler
	public void onEventReceived(UiMessage msg) {
		try {
			// The comm log is cleared only for actions that start device traffic or advance the
			// wizard.
			if (msg.btnCommit || msg.btnNext || msg.btnRead || msg.btnRunWebapp) {
				commLogDialog.clearLog();
			}
			
			// Only the first set flag in this order is acted on, so a message with both btnCommit
			// and btnRead set only commits.
			if (msg.btnCommit)
				onCommit();
			else if (msg.btnNext)
				onNext();
			else if (msg.btnDefaults)
				resetToDefaults();
			else if (msg.btnRead)
				onRead();
			else if (msg.btnStartOver)
				rfWizard.startOver();
			else if (msg.btnRunWebapp)
				runWebapp();
			else if (msg.tabChanged)
				onTabChange();
			else if (msg.chbxShowAdvanced)
				toggleAdvancedFeatures(msg.checkedState);
			else if (msg.btnConnOptions)
				showConnectionOptions();
			else if (msg.wifiSecurity)
				onWifiSecuritySelect();
			else if (msg.wifiTopology)
				onWifiTopologySelect();
			else if (msg.btnTestBluetooth)
				testBluetooth();
			else if (msg.wifiBuildSSID)
				wifiBuildSSID();
		} catch (Exception ex) {
			// Any exception from a handler is shown as an error dialog instead of propagating back
			// to the bus.
			MSIOptionPane.showErrorMessage(view, ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	private void wifiBuildSSID() {
		// For example, product string "P" and serial "42" give "P-42", which is written to both
		// the SSID and the name fields.
		final String name = view.getProductStringForSerial() + "-" + view.wifiSerial.getText();
		view.wifiSsid.setText(name);
		view.wifiName.setText(name);
	}
	
	private void testBluetooth() {
		btPresenter.testCommunication();
	}

	public void onWifiTopologySelect() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Selecting DHCP hides the static IP, netmask and gateway fields and their labels.
				boolean showInet = !view.wifiDHCP.isSelected();

				// The label defaults to "Target SSID"; only the Server topology changes it to
				// "SSID".
				view.wifiSSIDLbl.setText("Target SSID");

				view.wifiIP.setVisible(showInet);
				view.wifilblAddress.setVisible(showInet);
				view.wifiNetmask.setVisible(showInet);
				view.wifilblNetMask.setVisible(showInet);
				view.wifiGateway.setVisible(showInet);
				view.wifilblGateway.setVisible(showInet);

				if (view.wifiTopology.getSelectedIndex() == WifiTopology.Client.ordinal())
					view.wifiSSIDLbl.setText("Target SSID");
				else if (view.wifiTopology.getSelectedIndex() == WifiTopology.Server.ordinal())
					view.wifiSSIDLbl.setText("SSID");
			}
		});
	}

	public void onWifiSecuritySelect() {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				// Security mode index 0 hides the passphrase label and field, and any other index
				// shows them.
				if (view.wifiSecurityMode.getSelectedIndex() == 0) {
					view.wifilblPassphrase.setVisible(false);
					view.wifiPassword.setVisible(false);
				} else {
					view.wifilblPassphrase.setVisible(true);
					view.wifiPassword.setVisible(true);
				}

				return null;
			}
		}.execute();
	}

	public void showConnectionOptions() {
		connOptionsDialog.setLocationRelativeTo(view.contentPane);
		connOptionsDialog.setVisible(true);
	}

	/**
	 * Show and hide both run on the event dispatch thread, in the order they were asked for, so a
	 * hide that follows a show at once still closes the dialog.
	 */
	public void showProgressDialog(final String labelTxt) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressDialog.setContentLabelText(labelTxt);
				progressDialog.setLocationRelativeTo(view);
				progressDialog.setVisible(true);
			}
		});
	}
	
	public void hideProgressDialog() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progressDialog.setVisible(false);
			}
		});
	}

	private void onCancelOperation() {
		// Does not wait for the task to stop, because it calls interruptTask(false).
		getPresenter(view.getSelectedSetupType()).cancelTask();
		showConnectionOptions();
	}

	private void onNext() {
		rfWizard.stateOperations();
	}

	private void onCommit() {
		int res = MSIOptionPane
				.showCheckboxDialog(
						view,
						"Improper configuration may cause permanent loss of communications. Please contact your IT department before modifying any parameters.",
						"Warning", JOptionPane.WARNING_MESSAGE);
		// The commit starts only if the warning dialog returns OK_OPTION.
		if (res == JOptionPane.OK_OPTION) {
			getPresenter(view.getSelectedSetupType()).commitDevice();
		}
	}

	private void onRead() {
		getPresenter(view.getSelectedSetupType()).readDevice();
	}

	private void onTabChange() {
		/* Try to catch if the wizard is currently running when tab is switched */
		int selectedTab = view.getSelectedTab();
		// While the wizard runs, leaving tab 0 first snaps back to it; on OK the chosen tab is
		// selected again and the wizard restarts, otherwise the view stays on the wizard.
		if (rfWizard.isRunning()) {
			/* Staying on the wizard tab needs no confirmation */
			if (selectedTab == 0)
				return;

			view.panel_tabs.setSelectedIndex(0);
			int result = MSIOptionPane.showConfirmDialog(view, "Are you sure you want to navigate away from the setup wizard? The wizard will be restarted.", "Warning");
			/* Correct tab must be traversed first before resetting wizard */
			if (result == JOptionPane.OK_OPTION) {
				view.panel_tabs.setSelectedIndex(selectedTab);
				rfWizard.startOver();
			}
		}
		
		// Button labels follow whichever tab is selected after the check above, so the wizard tab
		// shows Next and hides Read.
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				if (view.getSelectedTab() == 0) {
					view.btnCommit.setText("Next");
					view.btnRestart.setVisible(true);
					view.btnRead.setVisible(false);
				} else {
					view.btnCommit.setText("Commit");
					view.btnRestart.setVisible(true);
					view.btnRestart.setText("Defaults");
					view.btnRead.setVisible(true);
				}
				
				return null;
			}
		}.execute();
	}

	public void toggleAdvancedFeatures(boolean checkedState) {
	}

	public void runWebapp() {
		wifiPresenter.runWebapp();
	}

	@Handler
	public void onCommReceived(String msg) {
		// waitForConfigResponse in the parsers polls this list every 50 ms for the expected
		// response text.
		receivedCmds.add(msg);
	}

	@Handler
	public void onTaskResult(final DeviceParameters dp) {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				// The progress dialog is hidden before any message box, so the box is not hidden
				// behind it.
				hideProgressDialog();

				// The success message and baud update apply only to writes outside the wizard. For
				// BLUETOOTH, a reported 96 becomes 9600 and any other value becomes 38400. WIFI
				// stores the value as is.
				if (dp.taskType == DeviceParameters.TASK_WRITE && dp.success && view.getSelectedSetupType() != MainWindow.RF_WIZARD) {
					MSIOptionPane.showMessage(view, "Setup complete", "Success", JOptionPane.INFORMATION_MESSAGE);
					
					System.out.println("DP Baud: " + dp.baud);
					if (dp.deviceType == MainWindow.BLUETOOTH)
						Globals.getInstance().baud = (dp.baud == 96) ? 9600 : 38400;
					else if (dp.deviceType == MainWindow.WIFI)
						Globals.getInstance().baud = dp.baud;
				}

				// ERROR_THREAD_INTERRUPTED shows no dialog; ERROR_INTEGRITY_FAILURE lists each
				// unequal parameter on its own line.
				if (!dp.success && dp.errorCode != DeviceParameters.ERROR_THREAD_INTERRUPTED) {
					String errs = "";
					if (dp.errorCode == DeviceParameters.ERROR_INTEGRITY_FAILURE) {
						errs = "\nInequal parameters:\n";
						for (String s : dp.inequalities)
							errs += s + "\n";
					}
					
					// For example, an integrity failure with inequalities "a" and "b" shows
					// "Error: ", the error message, "\nInequal parameters:\na\nb\n".
					MSIOptionPane.showErrorMessage(view, "Error: " + dp.getErrorMessage() + errs);
				}

				// failedResult and the web app handler set updateUi false, so those results leave
				// the form unchanged.
				if (dp.updateUi)
					getPresenter(view.getSelectedSetupType()).updateUI(dp);

				// Connection options reopen after every non-read task and after failed reads;
				// wizard writes and web app runs are tagged TASK_READ, so they reopen only on
				// failure.
				if ((dp.taskType != DeviceParameters.TASK_READ) || (!dp.success && dp.taskType == DeviceParameters.TASK_READ))
					showConnectionOptions();

				return null;
			}
		}.execute();
	}

	private void resetToDefaults() {
		new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				getPresenter(view.getSelectedSetupType()).resetToDefaults();
				return null;
			}
		}.execute();
	}
	
	public MainWindow getView() {
		return view;
	}
	
	public void showAbout() {
		AboutDialog ad = new AboutDialog();
		ad.setLocationRelativeTo(view.contentPane);
		ad.setVisible(true);
	}
	
	public void showLog() {
		// A log dialog that is already open keeps its position instead of being re-centred.
		if (!commLogDialog.isVisible()) {
			commLogDialog.setLocationRelativeTo(view.contentPane);
			commLogDialog.setVisible(true);
		}
	}

	/**
	 * Starts a read through the selected presenter, which opens its serial connection from the
	 * port and baud stored in Globals.
	 */
	public void onConnectionOptionsOk() {
		onRead();
	}
}
