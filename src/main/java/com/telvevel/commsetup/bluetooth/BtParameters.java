/*
 * Holds a Bluetooth module's name, secure mode and pin code on top of the shared DeviceParameters
 * fields. It defines the equality check and the per-field difference list used to check read-back
 * settings against requested ones.
 */
package com.telvevel.commsetup.bluetooth;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.view.MainWindow;

import java.util.Objects;

public class BtParameters extends DeviceParameters {
	public String name;
	public boolean secureMode;
	public String pinCode;
	
	/**
	 * Defaults to device type BLUETOOTH at 38400 baud.
	 */
	public BtParameters() {
		deviceType = MainWindow.BLUETOOTH;
		baud = 38400;
	}

	@Override
	public void compare(DeviceParameters dp) {
		super.compare(dp);
		BtParameters bt = (BtParameters)dp;
		if(!Objects.equals(name, bt.name))
			inequalities.add("Name");
		if(secureMode != bt.secureMode)
			inequalities.add("Secure Mode");
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof BtParameters))
			return false;
		if(obj == this)
			return true;
		BtParameters bt = (BtParameters)obj;
		// The pin code is left out of both equals and compare, and name.equals throws
		// NullPointerException if this object's name is null.
		if(super.equals(obj) && name.equals(bt.name) && secureMode == bt.secureMode)
			return true;
		return false;
	}
}
