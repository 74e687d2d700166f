/*
 * Moves Bluetooth settings between the main window's controls and BtParameters. updateUI fills the
 * controls from a parameters object, buildParameters assembles one from the controls, and
 * verifyUserInput checks the serial and pin fields.
 */
package com.telvevel.commsetup.bluetooth;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.presenter.DevicePresenter;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.MainWindow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BluetoothPresenter extends DevicePresenter {

	public BluetoothPresenter(MainPresenter mPres, ConcurrentArrayList<String> receivedCmds) {
		super(mPres, receivedCmds);
	}

	public void testCommunication() {
		
	}

	@Override
	public void updateUI(DeviceParameters dp) {
		// The cast throws ClassCastException for any other DeviceParameters subtype.
		BtParameters bt = (BtParameters)dp;
		view.btBaud.setSelectedIndex(findBaud(bt.baud));
		view.btName.setText(bt.name);
		view.btDeviceSerial.setText(bt.serial);
		view.btPinCode.setText(bt.pinCode);
		view.bBtSecurityChbx.setSelected(bt.secureMode);
		view.btProduct.setSelectedIndex(bt.productType);
	}

	/**
	 * Maps a baud rate to an index in the baud combo box: 9600 gives 0, 38400 gives 1, and any
	 * other rate, such as 115200, gives 2.
	 */
	private int findBaud(int baud) {
		int val;
		switch(baud) {
			case 9600:
				val = 0;
				break;
			case 38400:
				val = 1;
				break;
			default:
				val = 2;
		}
		return val;
	}

	@Override
	public DeviceParameters buildParameters() {
		BtParameters bt = new BtParameters();
		// The selected item's text must parse as a plain integer, or NumberFormatException is
		// thrown.
		bt.baud = Integer.parseInt(view.btBaud.getSelectedItem().toString());
		// The name becomes MSI plus a product code, a dash and the serial, e.g. TS7000 with serial
		// 123 gives MSI7000-123; a product index not listed below adds no code, giving MSI-123.
		bt.name = "MSI";
		switch(view.btProduct.getSelectedIndex()) {
			case MainWindow.CHALLENGER:
				bt.name += "3460"; 
				break;
			case MainWindow.PORTAWEIGH: 
				bt.name += "4260";
				break;
			case MainWindow.TS7000:
				bt.name += "7000"; 
				break;
			case MainWindow.TS7001:
				bt.name += "7001";
				break;
			case MainWindow.DYNALINK:
				bt.name += "7300";
				break;
			case MainWindow.MSI8000:
				bt.name += "8000";
				break;
			case MainWindow.MSI8004: 
				bt.name += "8004";
				break;
		}
		bt.name += "-" + view.btDeviceSerial.getText();
		bt.pinCode = view.btPinCode.getText();
		bt.secureMode = view.bBtSecurityChbx.isSelected();
		return bt;
	}

	@Override
	public void resetToDefaults() {
		
	}
	
	private final Pattern pinRegex = Pattern.compile("[^0-9A-Za-z]");
	@Override
	public boolean verifyUserInput() {
		// The serial must be 1 to 12 characters. An empty pin passes; otherwise the pin may hold
		// only letters and digits (pinRegex finds any other character) and at most 20 characters.
		String serial = view.btDeviceSerial.getText();
		if(serial.length() == 0 || serial.length() > 12)
			return false;
		String pin = view.btPinCode.getText();
		if(!pin.equals("")) {
			Matcher m = pinRegex.matcher(pin);
			if(m.find() || pin.length() > 20)
				return false;
		}
		return true;
	}
}
