package com.telvevel.model.comm;

import com.telvevel.core.comm.Connection;

import net.engio.mbassy.bus.MBassador;

/**
 * Connection manager.
 * 
 * 
 */
public class ConnectionManager
{
	/**
	 * Created eagerly. initialize must run first or every open method throws
	 * IllegalStateException.
	 */
	private static final ConnectionManager instance = new ConnectionManager();
	
	public static ConnectionManager getInstance()
	{
		return instance;
	}
	
	private MBassador<String> commBus;
	
	private boolean mInitialized;
	
	/**
	 * The bus is handed to listeners created later. Calling this again affects only connections
	 * opened afterward.
	 */
	public void initialize(MBassador<String> commBus)
	{
		this.commBus = commBus;
		
		this.mInitialized = true;
	}
	
	/**
	 * Open a new TCP connection to the device.
	 * 
	 * @param address The device address.
	 * @param port The port address.
	 * @return A WifiTCPConnection object.
	 */
	public Connection openWifiConnection(String address, int port)
	{
		if (!mInitialized)
		{
			throw new IllegalStateException("ConnectionManager must be initialized before use.");
		}
		
		// The listener is attached before connect so data arriving as soon as the link opens
		// reaches the bus.
		WifiTCPConnection conn = new WifiTCPConnection(address, port);
		ComModuleListener listener = new ComModuleListener(address, commBus);
		conn.addListener(listener);
		// Returned right after connect, possibly before it completes. Callers poll isConnected.
		conn.connect();

		return conn;
	}
	
	/**
	 * Create a new connection (with listener) on a serial port.
	 * 
	 * @param serialPort
	 * @param baud
	 * @return
	 */
	public SerialConnection openSerialConnection(String serialPort, int baud)
	{
		if (!mInitialized)
		{
			throw new IllegalStateException("ConnectionManager must be initialized before use.");
		}
		
		// The connection comes from SerialPortsManager for this port and baud.
		SerialConnection conn = SerialPortsManager.getInstance().getSerialConnection(serialPort, baud);

		ComModuleListener listener = new ComModuleListener(serialPort, commBus);
		conn.addListener(listener);
		
		conn.connect();
		
		return conn;
	}
	
	public SerialConnection openBluetoothTestConnection(String serialPort, int baud)
	{
		if (!mInitialized)
		{
			throw new IllegalStateException("ConnectionManager must be initialized before use.");
		}
		
		SerialConnection conn = SerialPortsManager.getInstance().getSerialConnection(serialPort, baud);

		// Same as openSerialConnection, except the listener posts received strings unsplit.
		BluetoothTestListener listener = new BluetoothTestListener(serialPort, commBus);
		conn.addListener(listener);
		
		conn.connect();
		
		return conn;
	}
}
