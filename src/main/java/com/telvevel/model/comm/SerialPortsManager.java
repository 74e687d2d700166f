/*
 * Finds the serial ports javax.comm reports, keeps a name-to-identifier map that
 * SerialConnection.connect uses to open a port by name, and keeps a name list sorted by the number
 * in each name. getInstance creates the single instance on first use; getPortList probes only on
 * its first call, and probeAvailableComports can be called again to rebuild the list.
 */
package com.telvevel.model.comm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;

/**
 * This is a singleton class used to probe the system for the available list of serial port
 * in the system.
 */
public class SerialPortsManager
{
	private Map<String,	CommPortIdentifier> m_portsIDmap = new HashMap<String, CommPortIdentifier>();
	private ArrayList<String> m_listPortName;
	
	private static SerialPortsManager m_instance = null;
	
	public static SerialPortsManager getInstance()
	{
		if( m_instance == null)
			m_instance = new SerialPortsManager();
		
		return m_instance;
	}
	
	private SerialPortsManager()
	{
	}
	
	public ArrayList<String> getPortList() throws NoSuchPortException
	{
		if(  m_listPortName == null)
			probeAvailableComports();
		
	 	// A probe that finds no serial ports makes this throw IllegalStateException rather than
	 	// return an empty list.
	 	if (m_listPortName.size() == 0)
		 	throw new IllegalStateException("No ports found");
	 	
	 	return m_listPortName;
	}
	
	public void probeAvailableComports() throws NoSuchPortException
	{
		Enumeration pList = CommPortIdentifier.getPortIdentifiers();
		m_listPortName = new ArrayList<String>();
		
		while (pList.hasMoreElements())
		{
			CommPortIdentifier cpi = (CommPortIdentifier) pList.nextElement();
			if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL)
			{
				// Entries from earlier probes stay in the map; a name found again replaces its
				// identifier.
				m_portsIDmap.put( cpi.getName(), cpi);
				
				//for smarter list view (sort)
				m_listPortName.add( cpi.getName());
			}
		}
		
		Collections.sort( m_listPortName, comPortComparator);
	}
	
	public ArrayList<String> getListOfAvailableComportName()
	{
		// Null until a probe has run.
		return m_listPortName;
	}
	
	public CommPortIdentifier getComport( String portName)
	{
		return m_portsIDmap.get( portName);
	}
	
	public SerialConnection getSerialConnection( String portName, int baud)
	{
		return new SerialConnection( portName, baud);
	}
		
	// orders port names by the number they contain; a name without one comes first
	private static final Comparator<String> comPortComparator = new Comparator<String>()
	{
		@Override
		public int compare(String o1, String o2)
		{
			// Digits are kept and joined, so "COM10" against "COM2" compares 10 with 2 and COM2
			// sorts first, unlike plain text order.
			o1 = o1.replaceAll("[^0-9]", "");
			o2 = o2.replaceAll("[^0-9]", "");
			int lh = o1.isEmpty() ? -1 : Integer.parseInt(o1);
			int rh = o2.isEmpty() ? -1 : Integer.parseInt(o2);
			return lh - rh;
		}
	};

}
