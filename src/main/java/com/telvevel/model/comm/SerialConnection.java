/*
 * Opens a named serial port through javax.comm, configures it from a SerialPortSetting, and turns
 * incoming bytes into listener callbacks. connect starts a reader thread that copies each read
 * into a LinearBuffer_Byte and puts it on a bounded queue, and a second thread that drains that
 * queue every 10 ms and calls the listeners. The volatile m_isDisconnected flag is shared by
 * callers and both threads: disconnect sets it so both loops end, and the send methods do nothing
 * while it is set. The port's identifier is looked up by name in SerialPortsManager, so a probe
 * there must have found the port before connect.
 */
package com.telvevel.model.comm;

import com.telvevel.core.comm.Connection;
import com.telvevel.core.comm.ConnectionListener;
import com.telvevel.core.comm.IoStream;
import com.telvevel.core.common.LinearBuffer_Byte;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

public class SerialConnection implements Connection
{
	private int						m_streamType;
	private SerialPort				m_thePort;

	private InputStream				serialInput;
	private OutputStream			serialOutput;

	protected static final int BUFSIZE = 8192;

	/**
	 * Reused by the reader thread for every read; each chunk is copied out before the next read
	 * overwrites it.
	 */
	byte[] buf = new byte[BUFSIZE];

	protected Thread								m_serialReadThread;
	protected Thread								m_callBackHandlerThread;
	private String									errorMsg;

	private SerialPortSetting						m_setting;

	/**
	 * True from construction until connect succeeds, and again from the start of disconnect;
	 * volatile because the reader and callback threads poll it.
	 */
	private volatile boolean						m_isDisconnected;

	/**
	 * Copy-on-write, so each callback loop walks a snapshot while listeners are added or removed
	 * from other threads.
	 */
	private List<ConnectionListener>				m_connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	
	/**
	 * Holds at most 100 received chunks; when it is full, put blocks the reader until the callback
	 * thread drains it.
	 */
	BlockingQueue<LinearBuffer_Byte>				m_queue = new ArrayBlockingQueue<LinearBuffer_Byte> (100);


	/**
	 * Defaults to 9600 baud, 8 data bits, 1 stop bit, parity 0 and flow control 0, and stays
	 * disconnected until connect.
	 */
	public SerialConnection( String comPortName)
	{
		m_streamType = IoStream.STREAM_TYPE_SERIAL;
		m_isDisconnected = true;
		
		m_setting = new SerialPortSetting();
		m_setting.baudRate = 9600;
		m_setting.dataBits = 8;
		m_setting.stopBits = 1;
		m_setting.parity = 0;
		m_setting.flowControl = 0;
		m_setting.comportName = comPortName;
		m_setting.status = AbstractConnection.DISCONNECTED;
		
	}

	public SerialConnection( String comPortName, int baud)
	{
		m_streamType = IoStream.STREAM_TYPE_SERIAL;
		m_isDisconnected = true;
		m_setting = new SerialPortSetting();
		m_setting.baudRate = baud;
		m_setting.dataBits = 8;
		m_setting.stopBits = 1;
		m_setting.parity = 0;
		m_setting.flowControl = 0;
		m_setting.comportName = comPortName;
		m_setting.status = AbstractConnection.DISCONNECTED;
	}

	@Override
	public void connect()
	{
		//try to open com port
		try
		{
			// getComport only finds names that a SerialPortsManager probe has put in its map.
			CommPortIdentifier cpi = SerialPortsManager.getInstance().getComport(m_setting.comportName);
			// The first argument names the owner, and open waits up to 2000 ms for another owner
			// to release the port.
			m_thePort = (SerialPort) cpi.open( m_setting.comportName, 2000);
			m_thePort.setSerialPortParams( m_setting.baudRate, m_setting.dataBits, m_setting.stopBits, m_setting.parity);
			m_thePort.setFlowControlMode( m_setting.flowControl);
		}
		catch (PortInUseException pue)
		{
			setErrorMsg( "Port in use: close other app, or use different port.");
			return;
		}
		catch (UnsupportedCommOperationException uoe)
		{
			uoe.printStackTrace();
			setErrorMsg( "Unsupported options error: try different settings");
			m_thePort.close();
			return;
		}

		try
		{
			// With a threshold of 1, a read returns as soon as one byte is available instead of
			// waiting for a full buffer.
			m_thePort.enableReceiveThreshold( 1);

			if (m_thePort.isReceiveThresholdEnabled() == false)
			{
				setErrorMsg( "Could not set receive threshold");
				// Not connected yet, so disconnect would return at once; the port is closed here.
				m_thePort.close();
				return;
			}
			// Sizes the driver's input buffer to match buf, so one read can take up to 8192 bytes.
			m_thePort.setInputBufferSize( buf.length);

		}
		catch (UnsupportedCommOperationException ev)
		{
			setErrorMsg( "Unable to set receive threshold in Comm API; port unusable.");
			m_thePort.close();
			return;
		}
		// port is connected, now open streams
		try
		{
			serialInput = m_thePort.getInputStream();
		}
		catch (IOException e)
		{
			setErrorMsg( "Error getting input stream:\n" + e.toString());
			m_thePort.close();
			return;
		}

		try
		{
			serialOutput = m_thePort.getOutputStream();
		}
		catch (IOException e)
		{
			setErrorMsg( "Error getting output stream:\n" + e.toString());
			m_thePort.close();
			return;
		}
		
		m_serialReadThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					if( m_isDisconnected)
						return;

					try
					{
						// Example: 5 bytes arriving give numBytes 5, and only those 5 bytes are
						// copied into a new buffer of size 5.
						int numBytes = serialInput.read( buf, 0, buf.length);

						if ( numBytes > 0)
						{
							LinearBuffer_Byte dataBuf = new LinearBuffer_Byte(numBytes);
							dataBuf.write(buf, numBytes);
							try
							{
								m_queue.put(dataBuf);
							}
							catch (InterruptedException e)
							{}
						}
					}
					catch (IOException ev)
					{
						// A read ended by disconnect closing the port is no error.
						if( !m_isDisconnected)
							setErrorMsg( "Error reading from remote:\n" + ev.toString());
						return;
					}

					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						return;
					}

					if (serialInput == null)
						break;
				} 
			}
		});
		// Cleared before the reader starts, otherwise its first flag check would end it at once.
		m_isDisconnected = false;
		m_serialReadThread.start();
		
		m_callBackHandlerThread = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				while (true)
				{
					if( m_isDisconnected)
						return;
					
					LinearBuffer_Byte inBuf;
					// Drains every queued chunk before sleeping 10 ms, so a burst of reads is
					// delivered in one pass.
					while ((inBuf = m_queue.poll()) != null)
					{
						// Decoded with the platform default charset; each listener gets the raw
						// bytes first and then this text.
						String text = new String(inBuf.getBuffer(), 0, inBuf.size());
						for (ConnectionListener callback : m_connectionListeners)
						{
							callback.onReceivedData( inBuf.getBuffer(), inBuf.size());
							callback.onReceivedData( text);
						}
					}
					
					try
						{ Thread.sleep( 10); }
					catch (InterruptedException e)
						{ }
				}
			}
		});
		m_callBackHandlerThread.start();

		// CONNECTED is what updateState reports as "Connected".
		m_setting.status = AbstractConnection.CONNECTED;
		updateState();
	}

	@Override
	public void disconnect()
	{
		if (m_isDisconnected)
			return;

		// Set first, so both threads exit at their next loop check and the reader does not take
		// the closing of the port for a read error.
		m_isDisconnected = true;

		// disconnect serial stream
		try
		{
			serialInput.close();
			
			serialOutput.close();
			serialOutput = null;
		}
		catch (IOException e)
		{
			setErrorMsg( "IO Exception closing port:\n" + e.toString());
		}

		m_thePort.removeEventListener();
		m_thePort.close();

		m_setting.status = AbstractConnection.DISCONNECTED;
		updateState();
	}

	@Override
	public boolean isConnected()
	{
		return !m_isDisconnected;
	}

	@Override
	public void sendChar( char ch)
	{
		if( m_isDisconnected)
			return;
		
		try
		{
			// OutputStream.write(int) sends only the low 8 bits, so 'A' goes out as 0x41 and a
			// char above 255 loses its high byte.
			serialOutput.write( ch);
		}
		catch (IOException e)
		{
			// A write failure reports the error to listeners and then closes the whole connection.
			setErrorMsg( "Output error on remote:\n" + e.toString() + "\nClosing connection.");
			disconnect();
		}
	}

	@Override
	public void sendBytes( byte[] bytes)
	{
		if( m_isDisconnected)
			return;
		
		try
		{
			serialOutput.write( bytes);
		}
		catch (IOException e)
		{
			setErrorMsg( "Output error on remote:\n" + e.toString() + "\nClosing connection.");
			disconnect();
		}
	}

	@Override
	public void sendString( String s)
	{
		if( m_isDisconnected)
			return;
		
		try
		{
			if (s != null)
			{
				// Encoded with the platform default charset; listeners hear onXmitData only after
				// the write returns, and a null string sends nothing.
				serialOutput.write( s.getBytes());
				for (ConnectionListener callback : m_connectionListeners)
					callback.onXmitData( s);
			}
		}
		catch (IOException e)
		{
			setErrorMsg( "Output error on remote:\n" + e.toString() + "\nClosing connection.");
			disconnect();
		}
	}

	@Override
	public void addListener(ConnectionListener callback)
	{
		m_connectionListeners.add(callback);
	}

	@Override
	public void removeListener(ConnectionListener callback)
	{
		m_connectionListeners.remove(callback);
	}

	@Override
	public void removeAllListener()
	{
		// Removing while iterating works because the copy-on-write list iterates over a snapshot
		// taken before the loop.
		for (ConnectionListener callback : m_connectionListeners)
		{
			m_connectionListeners.remove(callback);
		}
	}

	@Override
	public int getStreamType()
	{
		return m_streamType;
	}

	public SerialPortSetting getSetting() {
		return m_setting;
	}

	public void setSetting(SerialPortSetting setting) {
		m_setting = setting;
	}
	
	//framework methods
	private void setErrorMsg(String msg)
	{
		// Keeps only the latest message for getErrorMsg and passes it to each listener at once.
		errorMsg = msg;
		for (ConnectionListener callback : m_connectionListeners)
			callback.onErrMsg( msg);
	}

	@Override
	public String getErrorMsg()
	{
		return errorMsg;
	}


	public void updateState()
	{
		for (ConnectionListener callback : m_connectionListeners)
		{
			// Any status other than CONNECTED is reported as "Disconnected".
			if( m_setting.status == AbstractConnection.CONNECTED)
				callback.onStateChange("Connected");
			else
				callback.onStateChange("Disconnected");
		}
	}
	
	@Override
	public String getDescription()
	{
		// Example: "comm:COM3;baudrate=9600;databits=8;stopbits=1"; parity and flow control are
		// left out, and parseString reads this form back.
		return "comm:" + m_setting.comportName + ";baudrate=" + m_setting.baudRate + 
				";databits=" + m_setting.dataBits + ";stopbits=" + m_setting.stopBits;
	}

	@Override
	public void setURI( String cnfg)
	{
		parseString( cnfg);
		setSetting(m_setting);
	}

	public void parseString( String cnfg)
	{
		// A string without the "comm:" prefix leaves the settings unchanged.
		if( !cnfg.startsWith( "comm:"))
			return;
		
		// Example: for "comm:COM3;baudrate=115200", idx is 9 and the port name is "COM3"; with no
		// ';' the whole rest after the prefix is the name.
		int idx = (cnfg.indexOf( ";") == -1) ?
			cnfg.length() : cnfg.indexOf( ";");
		
		//set comm port name
		m_setting.comportName = cnfg.substring( 5, idx);

		if( idx == cnfg.length())
			return;

		// Splitting ";baudrate=115200" gives an empty first element, which has no '=' and is
		// skipped, as are unknown names; a non-numeric value throws NumberFormatException.
		String[] params = cnfg.substring( idx).split( ";");
		for( String param : params)
		{
			int i = param.indexOf( "=");
			if( i != -1)
			{
				String name = param.substring( 0, i);
				String value = param.substring( i + 1);
				if( "baudrate".equals( name))
					m_setting.baudRate = Integer.parseInt( value);
				else if( "databits".equals( name))
					m_setting.dataBits = Integer.parseInt( value);
				else if( "stopbits".equals( name))
					m_setting.stopBits = Integer.parseInt( value);
				else if( "parity".equals( name))
					m_setting.parity = Integer.parseInt( value);
				else if( "flowcontrol".equals( name))
					m_setting.flowControl = Integer.parseInt( value);
			}
		}
	}

	@Override
	public void setBaud( int baud)
	{
		// Otherwise the port is closed and reopened at the new rate; when not connected,
		// disconnect returns at once and connect opens the port.
		if( baud == m_setting.baudRate)
			return;
		
		//need to disconnect and change baud rate
		disconnect();
		m_setting.baudRate = baud;
		connect();
	}

	@Override
	public int getbaud()
	{
		return m_setting.baudRate;
	}
}
