package com.telvevel.commsetup.options;

import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.viewutils.MSIOptionPane;
import com.telvevel.model.comm.SerialPortsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.comm.NoSuchPortException;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/**
 * Binds ConnectionOptionsDialog fields to Globals. Connection type index 0 means Serial and index
 * 1 means Wifi throughout this class.
 */
public class ConnOptionsPresenter
{
	private final ConnectionOptionsDialog view;
	public final ButtonListener btnListener; 
	
	public ConnOptionsPresenter(ConnectionOptionsDialog view)
	{
		this.view = view;
		this.btnListener = new ButtonListener(view);
	}

	/**
	 * Probes the ports and builds a fresh model each time. If the port list can't be read, the
	 * combo is left with an empty model.
	 */
	public void refreshComPorts()
	{
		DefaultComboBoxModel<String> cbm = new DefaultComboBoxModel<String>();
		
		try 
		{
			SerialPortsManager.getInstance().probeAvailableComports();
			for (String s : SerialPortsManager.getInstance().getPortList())
			{
				cbm.addElement(s);
			}
		} 
		catch (NoSuchPortException | IllegalStateException e) {}
		
		view.commPort.setModel(cbm);
	}
	
	/**
	 * Copies Globals into the dialog. If the saved port is not in the list, the first entry, if
	 * there is one, is selected and written back to Globals.commPort.
	 */
	public void loadFields()
	{
		boolean foundPort = false;
		
		view.connType.setSelectedIndex(Globals.getInstance().connType);
		
		for (int i=0; i < view.commPort.getItemCount(); i++)
		{
			if (view.commPort.getModel().getElementAt(i).equals(Globals.getInstance().commPort))
			{
				view.commPort.setSelectedIndex(i);
				foundPort = true;
				break;
			}
		}
		
		if (foundPort == false && view.commPort.getItemCount() > 0)
		{
			view.commPort.setSelectedIndex(0);
			Globals.getInstance().commPort = view.commPort.getSelectedItem().toString();
		}
		
		// The indexes must follow the baud model order: 9600, 38400, 115200. Any other stored
		// value leaves the current selection as it is.
		switch (Globals.getInstance().baud)
		{
			case 9600:
				view.baud.setSelectedIndex(0);
				break;
			case 38400:
				view.baud.setSelectedIndex(1);
				break;
			case 115200:
				view.baud.setSelectedIndex(2);
				break;
		}
		
		view.txtAddress.setText(Globals.getInstance().wifiIp);
		view.txtPort.setText(String.valueOf(Globals.getInstance().wifiPort));
		
		updateUi();
	}
	
	class ButtonListener implements ActionListener
	{
		private ConnectionOptionsDialog view;

		private ButtonListener(ConnectionOptionsDialog rootDialog)
		{
			this.view = rootDialog;
		}
		
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// These strings must match the action commands set on the dialog's buttons.
			if (e.getActionCommand().equals("OK"))
			{
				if (verifyInput())
				{
					// Globals is fully updated before the settings are written and before the main
					// presenter is notified.
					Globals.getInstance().connType = view.connType.getSelectedIndex();
					Globals.getInstance().wifiIp = view.txtAddress.getText();
					Globals.getInstance().wifiPort = Integer.parseInt(view.txtPort.getText());		
					// null when the machine has no serial port
					Globals.getInstance().commPort = (String) view.commPort.getSelectedItem();
					Globals.getInstance().baud = Integer.parseInt(view.baud.getSelectedItem().toString());
					
					view.setVisible(false);
					
					Globals.getInstance().writeSettings();
					view.mainPresenter.onConnectionOptionsOk();
				}
				else
				{
					MSIOptionPane.showErrorMessage(view, "Invalid input");
				}
			}
			else if (e.getActionCommand().equals("Cancel"))
			{
				view.setVisible(false);
			}
			else if (e.getActionCommand().equals("Defaults"))
			{
				// Changing the selection fires connType's action listener, which runs updateUi.
				// The serial fields are left untouched.
				view.connType.setSelectedIndex(Globals.CONN_WIFI);
				view.txtAddress.setText(Globals.DEFAULT_ADDRESS);
				view.txtPort.setText(Globals.DEFAULT_PORT);
			}
		}
		
		private final Pattern pattern = Pattern.compile("[^\\d.]");
		
		/**
		 * Serial always passes. Only Wifi checks that the port parses as an int and that the
		 * address is four dot-separated numbers of 0 to 255.
		 */
		private boolean verifyInput()
		{
			if (view.connType.getSelectedIndex() == Globals.CONN_WIFI)
			{
				try
				{
					Integer.parseInt(view.txtPort.getText());
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					return false;
				}
				
				String address = view.txtAddress.getText();
				
				if (address.length() < 7 || address.length() > 15) return false;
				
				int dotCnt = 0;
				for (Byte b : address.getBytes())
				{
					// A fourth dot rejects the address.
					if (b == '.')
					{
						if (++dotCnt > 3)
						{
							return false;
						}
					}
				}
				
				Matcher m = pattern.matcher(address);
				
				// Any character other than a digit or a dot fails the check.
				if (m.find()) return false;
				
				String[] octets = address.split("\\.", -1);
				if (octets.length != 4) return false;
				for (String o : octets)
				{
					if (o.isEmpty() || Integer.parseInt(o) > 255) return false;
				}
				
				return true;
			}
			else
			{
				return true;
			}		
		}
	};
	
	/**
	 * Wifi enables address and port. Serial enables baud, port list and Refresh.
	 */
	public void updateUi()
	{
		// Run on the event dispatch thread, which owns the dialog's components.
		SwingUtilities.invokeLater(new Runnable() 
	    {
			public void run() 
			{
				boolean isWifi = view.connType.getSelectedIndex() == Globals.CONN_WIFI;

				view.txtAddress.setEnabled(isWifi);
				view.txtPort.setEnabled(isWifi);
				
				view.baud.setEnabled(!isWifi);
				view.commPort.setEnabled(!isWifi);
				view.btnRefresh.setEnabled(!isWifi);
			}
	    });
	}	
}
