package com.telvevel.core.comm;

/**
 * Receives what a Connection reads, sends and reports.
 */
public interface ConnectionListener
{
	public void onReceivedData(byte[] bytes, int size);
	public void onReceivedData(String str);
	public void onXmitData(String data);
	public void onStateChange(String state);
	public void onErrMsg(String errMsg);
}
