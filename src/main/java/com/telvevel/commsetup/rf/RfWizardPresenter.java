/*
 * Drives a four-step setup wizard for two XBee radios, one in a scale and one in a remote, through
 * the wizard controls of the inherited view. stateOperations runs the device action for the
 * current step. updateUI moves the shared state counter forward only when the parameters it
 * receives report success, then shows that step's text and fields. At the second step the scale's
 * radio values are shown in decimal, checked by verifyUserInput, and turned back into hex by
 * buildParameters along with the serial captured at the third step.
 */
package com.telvevel.commsetup.rf;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.presenter.DevicePresenter;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.viewutils.MSIOptionPane;

public class RfWizardPresenter extends DevicePresenter {
	/**
	 * updateUI replaces this with whatever it is given, so every DeviceParameters passed there
	 * must be an RfParameters or the cast throws ClassCastException.
	 */
	private RfParameters params = RfParameters.getBlankParameters();
	
	private static final int STATE_INTRO = 0, STATE_SCALE_PARAMS = 1, STATE_SWAP_XBEE = 2, STATE_PROG_REMOTE = 3;
	private int state = STATE_INTRO;
	
	private String rfSerial;
	
	public RfWizardPresenter(MainPresenter mPres, ConcurrentArrayList<String> receivedCmds) {
		super(mPres, receivedCmds);
	}
	
	public void startOver(){
		// -1 sits just before STATE_INTRO, so a blank set that reports success steps updateUI to
		// the intro screen; if it does not, state stays at -1 and no case matches.
		state = -1;
		params = RfParameters.getBlankParameters();
		updateUI(params);
	}
	
	public void stateOperations() {
		//default parameters
		params.success = true;
		params.errorCode = DeviceParameters.NO_ERROR;
		
		switch(state){
			case STATE_INTRO:
				// Nothing here changes state; the wizard only moves on when a result reaches
				// updateUI with success set.
				readDevice();
				
				break;
				
			case STATE_SCALE_PARAMS:
				commitDevice();
				
				break;
				
			case STATE_SWAP_XBEE:
				// Built from fields that were disabled when this step was shown, so the committed
				// values are the ones confirmed at STATE_SCALE_PARAMS plus the captured serial.
				commitDeviceWizard(buildParameters());
				
				break;
				
			case STATE_PROG_REMOTE:
				updateUI(params);
				
				break;
		}
	}

	@Override
	public void updateUI(DeviceParameters dp) {
		// The increment comes before the switch, so the screen drawn is for the step after the one
		// that produced dp, while a failed result redraws the current step.
		if(dp.success) state++;
		
		params = (RfParameters)dp;
		
		switch(state){
			case STATE_INTRO:
				view.txtRfChannelWiz.setVisible(false);
				view.txtRfNetIdWiz.setVisible(false);
				view.txtRfDeviceIdWiz.setVisible(false);
				
				view.rfInstructionsWiz.setText("Welcome to the rugged remote setup wizard! "
						+ "Begin by removing the XBEE in the remote and inserting the XBEE from the scale into the remote.");
				
				view.rfBaudWiz.setVisible(false);
				view.rfPowerLevelWiz.setVisible(false);
				
				view.lblBaudWiz.setVisible(false);
				view.lblChannelWiz.setVisible(false);
				view.lblNetworkIdWiz.setVisible(false);
				view.lblPowerLevelWiz.setVisible(false);
				view.lblRemoteIdWiz.setVisible(false);
				
				view.txtRfChannelWiz.setEnabled(true);
				view.txtRfNetIdWiz.setEnabled(true);
				view.txtRfDeviceIdWiz.setEnabled(true);
				
				view.rfBaudWiz.setEnabled(true);
				view.rfPowerLevelWiz.setEnabled(true);
				
				break;
				
			case STATE_SCALE_PARAMS:
				//update instructions
				view.rfInstructionsWiz.setText("Confirm the info below and change any incorrect values.");
				
				view.txtRfChannelWiz.setVisible(true);
				view.txtRfNetIdWiz.setVisible(true);
				view.txtRfDeviceIdWiz.setVisible(true);
				
				view.rfBaudWiz.setVisible(true);
				view.rfPowerLevelWiz.setVisible(true);
				
				view.lblBaudWiz.setVisible(true);
				view.lblChannelWiz.setVisible(true);
				view.lblNetworkIdWiz.setVisible(true);
				view.lblPowerLevelWiz.setVisible(true);
				view.lblRemoteIdWiz.setVisible(true);
				
				//show rf
				view.txtRfChannelWiz.setText(String.valueOf(Integer.parseInt(params.channel, 16)));
				view.txtRfNetIdWiz.setText(String.valueOf(Integer.parseInt(params.netId, 16)));
				//setup deviceId
				view.txtRfDeviceIdWiz.setText(String.valueOf(Integer.parseInt(params.deviceId, 16)));
				//setup baud
				view.rfBaudWiz.setSelectedIndex(params.baud == 3 ? 0 : 1);
				//set up power level
				view.rfPowerLevelWiz.setSelectedIndex(params.powerLevel);
				
				break;
				
			case STATE_SWAP_XBEE:
				view.rfInstructionsWiz.setText("Return the XBEE back to the scale and re-insert the rugged remote's XBEE.");
				
				view.txtRfChannelWiz.setEnabled(false);
				view.txtRfNetIdWiz.setEnabled(false);
				view.txtRfDeviceIdWiz.setEnabled(false);
				
				view.rfBaudWiz.setEnabled(false);
				view.rfPowerLevelWiz.setEnabled(false);
				
				rfSerial = params.rfSerial;
				
				break;
				
			case STATE_PROG_REMOTE:
				MSIOptionPane.showMessage(view, "You have sucessfully set up your rugged remote system!", "Success", 1);
				// Resets to -1 and re-enters with the same dp, which lands on STATE_INTRO when dp
				// reports success, ready for a new run.
				state = -1;
				updateUI(dp);
				
				break;
		}
	}

	@Override
	public DeviceParameters buildParameters() {
		params = RfParameters.getDefaultParameters(state == STATE_SCALE_PARAMS ? 1 : 0);
		
		params.baud = (view.rfBaudWiz.getSelectedIndex() == 0 ? 3 : 5);
		params.channel = Integer.toHexString(Integer.parseInt(view.txtRfChannelWiz.getText()));
		params.netId = Integer.toHexString(Integer.parseInt(view.txtRfNetIdWiz.getText()));
		
		params.deviceType = view.getSelectedSetupType();
		
		params.powerLevel = view.rfPowerLevelWiz.getSelectedIndex();
		params.rfSerial = rfSerial;
		
		// The text fields are decimal and are stored as lowercase hex. Type 0 keeps the default
		// deviceId when the field is blank. Type 1 writes inputAddress instead, using "FFFF" when
		// the field is blank or 0, and for example 300 becomes "12c".
		if(params.rfType == 0){
			if(!view.txtRfDeviceIdWiz.getText().equals("")) params.deviceId = Integer.toHexString(Integer.parseInt(view.txtRfDeviceIdWiz.getText()));
			
		} else if(params.rfType == 1){
			if(!view.txtRfDeviceIdWiz.getText().equals("")){
				if(Integer.parseInt(view.txtRfDeviceIdWiz.getText()) != 0){
					params.inputAddress = Integer.toHexString(Integer.parseInt(view.txtRfDeviceIdWiz.getText()));
					
				} else {
					params.inputAddress = "FFFF";
				}
			} else {
				params.inputAddress = "FFFF";
			}
		}
		
		return params;
	}

	@Override
	protected void resetToDefaults() {
	}

	@Override
	protected boolean verifyUserInput() {
		try{
			int channel = Integer.parseInt(view.txtRfChannelWiz.getText());
			// Channel is accepted only from 12 to 23 in decimal. netId and deviceId must fit 0 to
			// 65535, and a blank deviceId passes.
			if(channel < 12 || channel > 23) return false;
			int netId = Integer.parseInt(view.txtRfNetIdWiz.getText());
			if(netId < 0 || netId > 65535) return false;
			
			if(view.txtRfDeviceIdWiz.getText().equals("")) return true;
			
			int deviceId = Integer.parseInt(view.txtRfDeviceIdWiz.getText());
			if(deviceId < 0 || deviceId > 65535) return false;
			
			return true;
			
		} catch(NumberFormatException e){
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean isRunning(){
		// True from STATE_SCALE_PARAMS on; -1 and STATE_INTRO count as not running.
		if(state > 0) return true;
		
		return false;
	}
}
