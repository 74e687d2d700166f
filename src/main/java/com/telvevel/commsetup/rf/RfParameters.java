/*
 * Holds RF module settings as public fields. Instances come blank, for filling from query replies,
 * or with per-type defaults for a request. RfCommandParser checks a read-back set against the
 * requested one with equals, then calls compare to list the differing field names in inequalities.
 */
package com.telvevel.commsetup.rf;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.view.MainWindow;

public class RfParameters extends DeviceParameters {
	
	/**
	 * Also used directly as the selection index of the view's rfType control by RfPresenter.
	 */
	public static final int RF_REMOTE = 0, RF_RECEIVER = 1, RF_DEFAULTS = 2;
	public String channel;
	public String netId;
	public String deviceId;
	public int powerLevel;
	public int rfType;
	public int dio0; 
	public int dio1;
	public int dio2;
	public int dio3;
	public int sleepMode;
	public int coordinatorEnable;
	public int endDeviceAssociation;
	public String inputAddress;
	public String dioChangeDetect;
	public String rfSerial;
	
	/**
	 * deviceType starts at RF; buildParameters replaces it with the setup type chosen in the view.
	 */
	private RfParameters() {
		deviceType = MainWindow.RF;
	}
	
	public static RfParameters getBlankParameters() {
		return new RfParameters();
	}
	
	/**
	 * Sets only the type-dependent fields; baud, channel, netId and powerLevel are left for the
	 * caller. deviceId is set only for RF_REMOTE, so receivers and defaults keep it null and
	 * compare skips it. An unknown rfType leaves inputAddress and dioChangeDetect null.
	 */
	public static RfParameters getDefaultParameters(int rfType) {
		
		RfParameters rf = new RfParameters();
		rf.rfType = rfType;
		rf.sleepMode = 1;
		rf.coordinatorEnable = 0;
		rf.endDeviceAssociation = 0;
		
		if(rfType == RF_REMOTE)
		{
			rf.dio3 = 3;
			rf.dio2 = 3;
			rf.dio1 = 3;
			rf.dio0 = 3;
			rf.inputAddress = "FFFFFFFFFFFFFFFF";
			rf.dioChangeDetect = "F";
			rf.deviceId = "0";
		}
		else if(rfType == RF_RECEIVER)
		{
			rf.dio3 = 5;
			rf.dio2 = 5;
			rf.dio1 = 5;
			rf.dio0 = 5;
			rf.inputAddress = "FFFF";
			rf.dioChangeDetect = "0";
		}
		else if(rfType == RF_DEFAULTS)
		{
			rf.dio3 = 0;
			rf.dio2 = 0;
			rf.dio1 = 0;
			rf.dio0 = 0;
			rf.dioChangeDetect = "0";
			rf.inputAddress = "FFFFFFFFFFFFFFFF";
		}
		
		return rf;
	}

	@Override
	public void compare(DeviceParameters dp) {
		// Adds names of differing fields to inequalities after the base class check. inputAddress
		// and deviceId are compared as hex numbers, so "00FF" and "ff" count as equal. A deviceId
		// that dp leaves null was not written, and is not compared.
		super.compare(dp);
		RfParameters rp = (RfParameters)dp;
		
		if(this.powerLevel != rp.powerLevel)
			this.inequalities.add("Power Level");
		if(this.dio0 != rp.dio0)
			this.inequalities.add("Dio0");
		if(this.dio1 != rp.dio1)
			this.inequalities.add("Dio1");
		if(this.dio2 != rp.dio2)
			this.inequalities.add("Dio2");
		if(this.dio3 != rp.dio3)
			this.inequalities.add("Dio3");
		if(this.sleepMode != rp.sleepMode)
			this.inequalities.add("Sleep Mode");
		if(this.coordinatorEnable != rp.coordinatorEnable)
			this.inequalities.add("Coordinator Enable");
		if(this.endDeviceAssociation != rp.endDeviceAssociation)
			this.inequalities.add("End Device Association");
		if(!this.dioChangeDetect.equals(rp.dioChangeDetect))
			this.inequalities.add("Dio Change Detect");
		// parseUnsignedLong is needed because sixteen F digits exceed the signed long range, where
		// parseLong would throw.
		if(Long.parseUnsignedLong(this.inputAddress, 16) != Long.parseUnsignedLong(rp.inputAddress, 16))
			this.inequalities.add("Input Address");
		if(rp.deviceId != null && Integer.parseInt(this.deviceId, 16) != Integer.parseInt(rp.deviceId, 16))
			this.inequalities.add("Rugged Remote ID");
		
	}
	
	@Override
	public boolean equals(Object o) {
		
		// The instanceof test also makes a null argument return false.
		if(!(o instanceof RfParameters)) return false;
		
		if (o == this) return true;
		RfParameters rf = (RfParameters)o;
		
		if(super.equals(o))
		{
			// rfType and deviceId take no part in equality, and inputAddress is compared here as
			// an exact string, while compare parses it as hex.
			if(this.powerLevel == rf.powerLevel &&
					this.dio0 == rf.dio0 &&
					this.dio1 == rf.dio1 &&
					this.dio2 == rf.dio2 &&
					this.dio3 == rf.dio3 &&
					this.sleepMode == rf.sleepMode &&
					this.coordinatorEnable == rf.coordinatorEnable &&
					this.endDeviceAssociation == rf.endDeviceAssociation &&
					this.inputAddress.equals(rf.inputAddress) &&
					this.dioChangeDetect.equals(rf.dioChangeDetect))
				return true;
			else
				return false;
			
		}
		else return false;
		
	}

}
