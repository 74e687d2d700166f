package com.telvevel.commsetup.presenter;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.MainWindow;
import com.telvevel.commsetup.viewutils.MSIOptionPane;
import com.telvevel.core.comm.Connection;
import com.telvevel.model.comm.ConnectionManager;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * The presenter for each device. Handles read tasks, commit tasks, and updates
 * the view 
 *
 */
public abstract class DevicePresenter {
	protected final MainWindow view;
	protected final MainPresenter mPres;
	protected final ConcurrentArrayList<String> receivedCmds;

	/**
	 * The list is shared with MainPresenter, which appends every line that arrives on the comm
	 * bus.
	 */
	public DevicePresenter(MainPresenter mainPresenter, ConcurrentArrayList<String> receivedCmds) {
		this.view = mainPresenter.getView();
		this.mPres = mainPresenter;
		this.receivedCmds = receivedCmds;
	}

	/**
	 * Reads the current setup configuration from the device
	 */
	public void readDevice() {
		// The dialog is shown before connecting, so every failure path below must hide it again.
		mPres.showProgressDialog("Reading Module...");
		
		final Connection conn;
		try {
			conn = getConnection();
		} catch (IOException e) {
			mPres.hideProgressDialog();
			MSIOptionPane.showErrorMessage(view, e.getMessage());
			// Only a failed read reopens the connection options; the commit paths do not.
			mPres.showConnectionOptions();
			return;
		}
		
		// Returns at once; the outcome arrives later through MainPresenter.onTaskResult.
		CommandParser.getInstance(view.getSelectedSetupType()).readConfig(receivedCmds, conn);
	}
	
	public void commitDeviceWizard(DeviceParameters dp) {
		mPres.showProgressDialog("Configuring Module...");
		
		Connection conn;
		try {
			conn = getConnection();
		} catch (IOException e) {
			mPres.hideProgressDialog();
			MSIOptionPane.showErrorMessage(view, e.getMessage());
			return;
		}
		
		CommandParser.getInstance(view.getSelectedSetupType()).sendWizardConfig(dp, receivedCmds, conn);
	}
	
	/**
	 * Initiates sending the commit task to the device if the UI input is valid.
	 */
	public void commitDevice() {
		try {
			// Invalid input is signalled by throwing; the boolean result is not used here.
			verifyUserInput();
		} catch (InvalidParameterException e) {
			MSIOptionPane.showErrorMessage(view, "Invalid input - " + e.getMessage());
			return;
		}
		
		final Connection conn;
		try {
			mPres.showProgressDialog("Configuring Module...");
			conn = getConnection();
		} catch (IOException e) {
			mPres.hideProgressDialog();
			MSIOptionPane.showErrorMessage(view, e.getMessage());
			return;
		}
		
		CommandParser.getInstance(view.getSelectedSetupType()).sendConfig(buildParameters(), receivedCmds, conn);
	}
	
	/**
	 * Resets the device back to its out-of-box settings.
	 */
	protected void resetDevice() {
		final Connection conn;
		try {
			mPres.showProgressDialog("Configuring Module...");
			conn = getConnection();
		} catch (IOException e) {
			mPres.hideProgressDialog();
			MSIOptionPane.showErrorMessage(view, e.getMessage());
			return;
		}
		
		CommandParser.getInstance(view.getSelectedSetupType()).resetCustomerConfig(receivedCmds, conn);
	}
	
	/**
	 * Builds the parameters to commit to the device from the UI.
	 */
	protected abstract DeviceParameters buildParameters();

	/**
	 * Updates the view with the specified parameters.
	 * 
	 * @param dp
	 */
	protected abstract void updateUI(DeviceParameters dp);

	/**
	 * Resets the UI controls back to the default.
	 */
	protected abstract void resetToDefaults();

	/**
	 * Verifies that the user input is valid.
	 * @return true if the user input is valid, false otherwise
	 */
	protected abstract boolean verifyUserInput() throws InvalidParameterException;
	
	/**
	 * Attempts to open a connection to the physical device using
	 * the specified serial port settings.
	 * 
	 * @return
	 * @throws IOException
	 */
	protected Connection getConnection() throws IOException {
		// Cleared before connecting so that lines from an earlier session cannot satisfy
		// containsResponse, where an empty response matches any line.
		receivedCmds.clear();
		final Connection conn = ConnectionManager.getInstance().openSerialConnection(Globals.getInstance().commPort, Globals.getInstance().baud);
		
		if (!conn.isConnected())
			throw new IOException(conn.getErrorMsg());
		
		return conn;
	}
	
	protected Connection getBluetoothTestConnection() throws IOException {
		receivedCmds.clear();
		final Connection conn = ConnectionManager.getInstance().openBluetoothTestConnection(Globals.getInstance().commPort, Globals.getInstance().baud);
		
		if (!conn.isConnected())
			throw new IOException(conn.getErrorMsg());
		
		return conn;
	}

	/**
	 * Cancels the currently executing task. Returns a <code>boolean</code> that
	 * indicates if the task has successfully been killed, or if it is still
	 * being executed.
	 * 
	 * @return
	 */
	public boolean cancelTask() {
		// A non-blocking interrupt always returns true.
		return CommandParser.getInstance(view.getSelectedSetupType()).interruptTask(false);
	}
}
