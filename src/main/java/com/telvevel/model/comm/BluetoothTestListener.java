/*
 * Listener for a Bluetooth test link that forwards received text to the message bus and ignores
 * bytes, sent data, state changes and errors.
 */
package com.telvevel.model.comm;

import com.telvevel.core.comm.ConnectionListener;

import net.engio.mbassy.bus.MBassador;

public class BluetoothTestListener implements ConnectionListener
{
	private MBassador<String> commBus;
	
	public BluetoothTestListener(String addr, MBassador<String> bus)
	{
		commBus = bus;
	}

	@Override
	public void onReceivedData(byte[] bytes, int size)
	{
	}

	@Override
	public void onReceivedData(String str)
	{
		// Posts the whole chunk without splitting on carriage returns, and returns before
		// subscribers run.
		commBus.post(str).asynchronously();
	}

	@Override
	public void onXmitData(String data)
	{
	}

	@Override
	public void onStateChange(String state)
	{
	}

	@Override
	public void onErrMsg(String errMsg)
	{
	}
}
