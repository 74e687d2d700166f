package com.telvevel.model.comm;

import com.telvevel.core.comm.ConnectionListener;

import net.engio.mbassy.bus.MBassador;

/**
 * Com module listener: used to receive all data that comes through from the
 * device via the ConnectionManager.
 * 
 * 
 */
public class ComModuleListener implements ConnectionListener
{
	private MBassador<String> commBus;
	
	public ComModuleListener(String addr, MBassador<String> bus)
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
		System.out.println(str);
		
		// All text is posted, one message per carriage-return segment. "A\rB" posts "A" and "B",
		// and text without "\r", such as the first part of a line split across reads, is posted
		// whole. Segments are delivered now, on this thread, so they reach subscribers one at a
		// time and in the order they arrived.
		String[] strs = str.split("\r");
		
		for (String s: strs)
		{
			commBus.post(s).now();	
		}
	}

	@Override
	public void onXmitData(String data)
	{
		System.out.println(data);
		// Sent data is posted too, so bus subscribers see both directions.
		commBus.post(data).asynchronously();
	}

	@Override
	public void onStateChange(String state)
	{
		if (state.compareTo("Connected") == 0)
		{
			
		}
		else if (state.compareTo("Disconnected") == 0)
		{
			
		}	
	}

	@Override
	public void onErrMsg(String errMsg)
	{
		
	}
}
