/*
 * Holds one Wi-Fi module's settings as public fields, filled by WifiCommandParser's parsing and
 * read by its command builder. compare adds the names of differing fields to the inherited
 * inequalities list, and equals defers to the superclass.
 */
package com.telvevel.commsetup.wifi;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.view.MainWindow;

public class WifiParameters extends DeviceParameters{

	public static final int OPEN=0, WPA2=2;
	
	public String name;
	public int securityMode;//WifiParameters.OPEN, WifiParameters.WPA2	
	/**
	 * These start as empty strings, so compare can call equals on them; name stays null.
	 */
	public String address="", gateway="", netmask="", clientSsid="", serverSsid="", clientPass="", serverPass="", port="";
	public int joinMode;
	public boolean dhcp, factoryReset;
	public String commRemote="", deviceId="";
	
	public WifiParameters(){
		deviceType = MainWindow.WIFI;
	}
	
	/**
	 * Matches the addresses and server join mode that the reset commands set.
	 */
	public static WifiParameters getDefaultParameters(){
		WifiParameters w = new WifiParameters();
		w.joinMode = 7;
		w.address = "192.168.1.1";
		w.gateway = "192.168.1.1";
		w.netmask = "255.255.255.0";
		return w;
	}
	
	@Override
	public void compare(DeviceParameters dp){
		super.compare(dp);
		WifiParameters wf = (WifiParameters)dp;
		
		if(!address.equals(wf.address))
			inequalities.add("Address");
		if(!gateway.equals(wf.gateway))
			inequalities.add("Gateway");
		if(!netmask.equals(wf.netmask))
			inequalities.add("Netmask");		
		if(!commRemote.equals(wf.commRemote))
			inequalities.add("Comm Remote");
		if(!deviceId.equals(wf.deviceId))
			inequalities.add("Device Id");
		if(joinMode!=wf.joinMode)
			inequalities.add("Join Mode");
	}
	
	@Override
	public boolean equals(Object o){		
		if(!(o instanceof WifiParameters)) return false;
		if(o==this) return true;
		
		return super.equals(o);
	}
}
