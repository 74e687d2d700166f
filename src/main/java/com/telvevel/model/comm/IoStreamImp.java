/*
 * Adapts a Connection to IoStream: each method passes the call on unchanged to the connection
 * given at construction. getConnection returns that same object, so callers can reach
 * Connection-only methods such as getErrorMsg or getbaud.
 */
package com.telvevel.model.comm;

import com.telvevel.core.comm.Connection;
import com.telvevel.core.comm.ConnectionListener;
import com.telvevel.core.comm.IoStream;

public class IoStreamImp implements IoStream
{
	/**
	 * Assigned only by the constructor.
	 */
	private Connection m_connection;
	
	/**
	 * Create a new stream that delegates to the given connection.
	 * 
	 * @param connection
	 */
	public IoStreamImp(Connection connection)
	{
		// A null connection is accepted here and fails only at the first forwarded call.
		m_connection = connection;
	}
	
	public Connection getConnection()
	{
		return m_connection;
	}
	
	@Override
	public void connect()
	{
		m_connection.connect();
	}
	
	@Override
	public void disconnect()
	{
		m_connection.disconnect();
	}
	
	@Override
	public boolean isConnected()
	{
		return m_connection.isConnected();
	}
	
	@Override
	public void sendChar(char c)
	{
		m_connection.sendChar(c);
	}	

	@Override
	public void sendBytes(byte[] data)
	{
		m_connection.sendBytes(data);
	}	
	
	@Override
	public void sendString(String str)
	{
		m_connection.sendString(str);
	}
	
	@Override
	public void addListener(ConnectionListener listener)
	{
		// The listener is registered on the underlying connection itself, so it also hears data
		// when that connection is used directly.
		m_connection.addListener(listener);
	}
	
	public void removeListener(ConnectionListener listener)
	{
		m_connection.removeListener(listener);
	}
	
	@Override
	public int getStreamType()
	{
		return m_connection.getStreamType();
	}
	
	@Override
	public void removeAllListener()
	{
		m_connection.removeAllListener();
	}
	
	@Override
	public String getDescription()
	{
		return m_connection.getDescription();
	}

	@Override
	public void setURI(String cnfg)
	{
		m_connection.setURI(cnfg);
	}
	
	@Override
	public void setBaud(int baud)
	{
		m_connection.setBaud(baud);
	}		
}
