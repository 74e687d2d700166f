/*
 * Declares what a device link offers: connect and disconnect, sending characters, bytes or
 * strings, ConnectionListener registration, and settings such as baud and a configuration string;
 * getErrorMsg reports why a connect failed.
 */
package com.telvevel.core.comm;

public interface Connection 
{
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
	public String getErrorMsg();
	public void setBaud(int baud);
	public int getbaud();
}
