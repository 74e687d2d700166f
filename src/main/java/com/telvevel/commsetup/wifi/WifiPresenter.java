package com.telvevel.commsetup.wifi;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.presenter.DevicePresenter;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.MainWindow;
import com.telvevel.commsetup.viewutils.MSIOptionPane;
import com.telvevel.core.comm.Connection;
import com.telvevel.model.comm.ConnectionManager;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Presenter class.
 * 
 * 
 */
public class WifiPresenter extends DevicePresenter
{
	public WifiPresenter(MainPresenter mPres, ConcurrentArrayList<String> receivedCmds)
	{
		super(mPres, receivedCmds);
	}
	
	/**
	 * Update the UI with device parameters received from the device.
	 * 
	 * @param dp
	 */
	@Override
	public void updateUI(final DeviceParameters dp)
	{
		// The view is filled later on the event dispatch thread, so this method returns before the
		// fields show dp.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				WifiParameters w = (WifiParameters)dp;
				
				// A failed read leaves every view field as it was.
				if (!w.success)
				{
					return;
				}
				
				view.wifiBaud.setSelectedIndex(findBaud(w.baud));
				view.wifiName.setText(w.deviceId);
				view.wifiSerial.setText(w.serial);
				
				// A join mode other than 7 or 1 leaves topology, SSID and password unchanged.
				if (w.joinMode == 7) // Server mode
				{
					view.wifiTopology.setSelectedIndex(WifiTopology.Server.ordinal());
					view.wifiSsid.setText(w.serverSsid);
					view.wifiPassword.setText(w.serverPass);
				}
				else if (w.joinMode == 1) // Client mode
				{
					view.wifiTopology.setSelectedIndex(WifiTopology.Client.ordinal());
					view.wifiSsid.setText(w.clientSsid);
					view.wifiPassword.setText(w.clientPass);
				}
				
				// An empty port string keeps the port field's current text.
				if (!w.port.equals(""))
				{
					view.wifiPort.setText(String.valueOf(w.port));
				}
				
				// WPA2 selects the second entry and any other mode selects the first;
				// buildParameters maps it back.
				view.wifiSecurityMode.setSelectedIndex(w.securityMode == WifiParameters.WPA2? 1 : 0);
				view.wifiIP.setText(w.address);
				view.wifiNetmask.setText(w.netmask);
				view.wifiGateway.setText(w.gateway);					
				view.wifiDHCP.setSelected(w.dhcp);

				// This runs only after the topology index has been set above.
				mPres.onWifiTopologySelect();
			}
		});
	}
	
	/**
	 * Maps a baud rate to its combo index: 9600 gives 0 and 38400 gives 1. Any other rate falls
	 * back to the global baud (9600 gives 0, anything else gives 1).
	 */
	private int findBaud(int baud)
	{
		switch (baud)
		{
			case 9600:
				return 0;
			case 38400:
				return 1;
			default:
				return Globals.getInstance().baud == 9600? 0 : 1;
		}
	}
	
	/**
	 * Take all the user-provided data from various UI components
	 * and insert them into the WifiParameters object.
	 * 
	 * @return
	 */
	@Override
	public DeviceParameters buildParameters()
	{
		WifiParameters wifi = WifiParameters.getDefaultParameters();
		
		// The module's join modes, as updateUI reads them: 1 = Client, 7 = Server
		wifi.joinMode = view.wifiTopology.getSelectedIndex() == WifiTopology.Server.ordinal()? 7 : 1;
		wifi.baud = view.wifiBaud.getSelectedIndex() == 0? 9600 : 38400;
		wifi.factoryReset = view.wifiFactoryReset.isSelected();
		
		wifi.name = "MSI";
		
		// Product index 2 with serial "123" gives "MSI7000-123". An unlisted index gives
		// "MSI-123".
		switch (view.wifiProduct.getSelectedIndex())
		{
			case MainWindow.CHALLENGER:
				wifi.name += "3460";
				break;
			case MainWindow.PORTAWEIGH:
				wifi.name += "4260";
				break;
			case MainWindow.TS7000:
				wifi.name += "7000";
				break;
			case MainWindow.TS7001:
				wifi.name += "7001";
				break;
			case MainWindow.DYNALINK:
				wifi.name += "7300";
				break;
			case MainWindow.MSI8000:
				wifi.name += "8000";
				break;
			case MainWindow.MSI8004:
				wifi.name += "8004";
				break;
		}
		
		wifi.name += "-" + view.wifiSerial.getText();
		// buildCommands sends the name as both the device id and the comm remote string.
		wifi.commRemote = wifi.name;
		wifi.deviceId = wifi.name;
		// Index 0 gives OPEN and any other index gives WPA2, matching updateUI.
		wifi.securityMode = view.wifiSecurityMode.getSelectedIndex() == 0? WifiParameters.OPEN : WifiParameters.WPA2;		
		
		if (wifi.joinMode == 7) // Server
		{
			wifi.serverSsid = view.wifiSsid.getText();
			wifi.serverPass = view.wifiPassword.getText();
		}
		else // Client
		{
			wifi.clientSsid = view.wifiSsid.getText();
			wifi.clientPass = view.wifiPassword.getText();
		}

		wifi.address = view.wifiIP.getText().equals("0.0.0.0")? "192.168.1.1" :view.wifiIP.getText();
		wifi.netmask = view.wifiNetmask.getText().equals("0.0.0.0")? "255.255.255.0" : view.wifiNetmask.getText();
		wifi.gateway = view.wifiGateway.getText().equals("0.0.0.0")? "192.168.1.1" : view.wifiGateway.getText();
		wifi.port = view.wifiPort.getText().equals("")? "2000" : view.wifiPort.getText();
		wifi.dhcp = view.wifiDHCP.isSelected();

		return wifi;
	}
	
	/**
	 * Reset the device to basic settings after the user confirms.
	 */
	@Override
	public void resetToDefaults()
	{
		int res = MSIOptionPane.showConfirmDialog(view, "Are you sure you want to revert to basic settings? " +
				"This will erase any changes made.", "Warning");
		
		if (res != JOptionPane.OK_OPTION)
		{
			return;
		}
		
		resetDevice();
	}
	
	@Override
	protected Connection getConnection()
		throws IOException
	{
		// CONN_SERIAL uses the inherited connection. Any other value opens TCP to the global Wi-Fi
		// address and port.
		if (Globals.getInstance().connType == Globals.CONN_SERIAL)
			return super.getConnection();

		// Earlier commands are dropped so later replies belong to this connection.
		receivedCmds.clear();
		
		Connection conn = ConnectionManager.getInstance().openWifiConnection(Globals.getInstance().wifiIp, Globals.getInstance().wifiPort);
		
		// Yields for up to one second (1,000,000,000 ns) while waiting for the connect. On timeout
		// the IOException carries the connection's error text.
		long time = System.nanoTime();
		while (conn != null && !conn.isConnected() && System.nanoTime() - time < 1000000000L)
			Thread.yield();
		
		if (!conn.isConnected())
			throw new IOException(conn.getErrorMsg());
		
		return conn;
	}
	
	public void runWebapp()
	{
		receivedCmds.clear();
		
		Connection conn;
		
		try
		{
			conn = getConnection();
		}
		catch (IOException e)
		{
			MSIOptionPane.showErrorMessage(view, e.getMessage());
			return;
		}
		
		// The progress dialog opens only after a connection is obtained.
		mPres.showProgressDialog("Launching Web App...");
		CommandParser.getInstance(MainWindow.WIFI).runWebapp(receivedCmds, conn);
	}
	
	/**
	 * Verify user input from UI components.
	 * 
	 * @throws InvalidParameterException
	 */	
	@Override
	public boolean verifyUserInput()
			throws InvalidParameterException
	{
		int topo = view.wifiTopology.getSelectedIndex();
		
		// Addresses are checked for Server, or for Client with DHCP off. With DHCP on they are
		// ignored.
		if (topo == WifiTopology.Server.ordinal() || 
			(topo == WifiTopology.Client.ordinal() && !view.wifiDHCP.isSelected()))
		{
			if (!verifyIpAddress(view.wifiIP.getText()))
				throw new InvalidParameterException("Invalid IP");
			
			if (!verifyIpAddress(view.wifiGateway.getText()))
				throw new InvalidParameterException("Invalid Gateway");
			
			if (!verifyIpAddress(view.wifiNetmask.getText()))
				throw new InvalidParameterException("Invalid Netmask");
		}
		
		if (view.wifiSsid.getText().equals(""))
			throw new InvalidParameterException("Invalid SSID");
		
		// Security index 1 requires a password of at least 8 characters.
		if (view.wifiSecurityMode.getSelectedIndex() == 1 &&
			view.wifiPassword.getText().length() < 8)
		{
			throw new InvalidParameterException("Invalid WPA2 Password - Must be at least 8 characters in length");
		}
		
		return true;
	}
	
	/**
	 * Matches any character other than a digit or a dot.
	 */
	private final Pattern pattern = Pattern.compile("[^\\d.]");
	
	private boolean verifyIpAddress(String address)
	{
		if (address.length() < 7 || address.length() > 15) 
			return false;
		
		int dotCnt = 0;
	
		for (Byte b: address.getBytes())
		{
			if (b == '.')
				if (++dotCnt > 3) return false;			
		}
		
		Matcher m = pattern.matcher(address);
		
		if (m.find())
			return false;
		
		// Four numbers of 0 to 255, e.g. "1234567" and "300.1.1.1" fail.
		String[] octets = address.split("\\.", -1);
		if (octets.length != 4)
			return false;
		for (String o : octets)
			if (o.isEmpty() || Integer.parseInt(o) > 255)
				return false;
		
		return true;
	}
}
