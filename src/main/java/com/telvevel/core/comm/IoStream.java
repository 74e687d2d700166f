/*
 * Declares the same link operations as Connection, minus getErrorMsg and getbaud, plus transport
 * codes; IoStreamImp supplies it by forwarding to a Connection.
 */
package com.telvevel.core.comm;

/**
 * Interface for creating an input/output stream.
 * 
 * 
 */
public interface IoStream
{
	/**
	 * Transport kinds that getStreamType can report, such as 3 for Wi-Fi.
	 */
	public static final int STREAM_TYPE_SERIAL = 0;
	public static final int STREAM_TYPE_XBEE = 1;
	public static final int STREAM_TYPE_BLUETOOTH = 2;
	public static final int STREAM_TYPE_WIFI = 3;
	
	public void connect();
	public void disconnect();	
	
	public boolean isConnected();
	
	public void sendChar(char c);
	public void sendBytes(byte[] data);
	public void sendString(String str);

	public void addListener(ConnectionListener listener);
	public void removeListener(ConnectionListener listener);	
	public void removeAllListener();
	
	public int getStreamType();
	public String getDescription();
	public void setURI(String cnfg);
	public void setBaud(int baud);
}
