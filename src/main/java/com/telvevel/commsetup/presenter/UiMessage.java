/*
 * UI event carrying one flag for each control; MainPresenter acts on the first set flag in its
 * fixed order, and checkedState holds the advanced checkbox state.
 */
package com.telvevel.commsetup.presenter;

public class UiMessage {

	public boolean btnDefaults;
	public boolean btnCommit;
	public boolean btnRead;
	public boolean btnRunWebapp;
	public boolean tabChanged;
	public boolean btnNext;
	public boolean btnStartOver;
	public boolean btnConnOptions;
	public boolean chbxShowAdvanced;
	public boolean wifiTopology;
	public boolean wifiSecurity;
	public boolean btnTestBluetooth;
	public boolean wifiBuildSSID;

	public boolean checkedState;
	
	public int deviceType;
	
}
