/*
 * Moves RF settings between the view's controls and RfParameters. updateUI shows a read-back set
 * with the device's hex strings as decimal text. buildParameters turns the controls into a request
 * with hex strings, and verifyUserInput checks the decimal fields first.
 */
package com.telvevel.commsetup.rf;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.presenter.DevicePresenter;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.utils.ConcurrentArrayList;

public class RfPresenter extends DevicePresenter {

	public RfPresenter(MainPresenter mPres, ConcurrentArrayList<String> receivedCmds) {
		super(mPres, receivedCmds);
	}
	
	@Override
	public void updateUI(DeviceParameters dp) {

		RfParameters rf = (RfParameters)dp;
		// Baud code 3 maps to index 0 and any other code to index 1, the reverse of
		// buildParameters, which turns index 0 into 3 and anything else into 5.
		view.rfBaud.setSelectedIndex(rf.baud == 3 ? 0 : 1);
		view.rfChannel.setText(String.valueOf(Integer.parseInt(rf.channel, 16)));
		view.rfNetId.setText(String.valueOf(Integer.parseInt(rf.netId, 16)));
		view.rfPowerLevel.setSelectedIndex(rf.powerLevel);
		
		if(rf.rfType == RfParameters.RF_REMOTE || rf.rfType == RfParameters.RF_DEFAULTS)
			view.rfDeviceId.setText(String.valueOf(Integer.parseInt(rf.deviceId, 16)));
		else if(rf.rfType == RfParameters.RF_RECEIVER)
		{
			// FFFF (65535) is shown as 0, mirroring buildParameters, which writes FFFF for a
			// receiver id of 0 or an empty field.
			int inputAddress = Integer.parseInt(rf.inputAddress, 16);
			if(inputAddress == 65535) 
				inputAddress = 0;
			
			view.rfDeviceId.setText(String.valueOf(inputAddress));
		}
		
		view.rfType.setSelectedIndex(rf.rfType);

	}
	
	@Override
	public DeviceParameters buildParameters() {
		RfParameters p = RfParameters.getDefaultParameters(view.rfType.getSelectedIndex());
		p.baud = view.rfBaud.getSelectedIndex() == 0 ? 3 : 5;
		// Decimal text becomes lowercase hex, for example 12 becomes "c". A non-numeric field
		// throws, so verifyUserInput should pass first.
		p.channel = Integer.toHexString(Integer.parseInt(view.rfChannel.getText()));
		p.netId = Integer.toHexString(Integer.parseInt(view.rfNetId.getText()));
		p.deviceType = view.getSelectedSetupType();
		p.powerLevel = view.rfPowerLevel.getSelectedIndex();
		p.rfType = view.rfType.getSelectedIndex();
		
		if(p.rfType == RfParameters.RF_REMOTE) {
			// An empty field keeps the default deviceId "0" from getDefaultParameters.
			if(!view.rfDeviceId.getText().equals(""))
				p.deviceId = Integer.toHexString(Integer.parseInt(view.rfDeviceId.getText()));
		}
		else if(p.rfType == RfParameters.RF_RECEIVER) {
			if(!view.rfDeviceId.getText().equals(""))
			{
				// For example, 300 becomes "12c", while 0 becomes "FFFF".
				if(Integer.parseInt(view.rfDeviceId.getText()) != 0)
					p.inputAddress = Integer.toHexString(Integer.parseInt(view.rfDeviceId.getText()));
				else
					p.inputAddress = "FFFF";
			}
			else
				p.inputAddress = "FFFF";
		}
		
		return p;
	}
	
	@Override
	public void resetToDefaults() {
		// Only baud, power level and device id are reset; channel, network id and type keep their
		// current values.
		view.rfBaud.setSelectedIndex(1);
		view.rfPowerLevel.setSelectedIndex(1);
		view.rfDeviceId.setText("");
		
	}
	
	@Override
	public boolean verifyUserInput() {

		try
		{
			int channel = Integer.parseInt(view.rfChannel.getText());
			// Decimal input from 12 to 23 is accepted.
			if(channel < 0x0C || channel > 0x17)
				return false;
			
			int netId = Integer.parseInt(view.rfNetId.getText());
			if(netId < 0 || netId > 65535)
				return false;
			
			if(!view.rfDeviceId.getText().equals(""))
			{
				int deviceId = Integer.parseInt(view.rfDeviceId.getText());
				// 65535 is rejected and 0 is accepted; for receivers, 0 already stands for FFFF.
				if(deviceId < 0 || deviceId >= 65535)
					return false;
			}
			
			return true;
		}catch(NumberFormatException e)
		{
			// Any non-numeric field makes the whole check return false.
			e.printStackTrace();
			return false;
		}
		
	}
	
}
