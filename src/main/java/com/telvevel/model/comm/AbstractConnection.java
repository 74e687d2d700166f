/*
 * Keeps state that concrete connections share (streams, reader, transport code, listeners, a
 * received-text queue, last-receive time, error text) and implements listener registration and
 * getStreamType; subclasses supply connecting, sending and equality.
 */
package com.telvevel.model.comm;

import com.telvevel.core.comm.Connection;
import com.telvevel.core.comm.ConnectionListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract communication class. This class primarily provides common data 
 * fields and various functionality with which to receive and transmit data
 * to and from the device.
 * 
 * 
 */
public abstract class AbstractConnection implements Connection
{
	public static final int DISCONNECTED = 0;
	public static final int CONNECTED = 1;
	public static final int CONNECTING = 2;
	
	public static final int WIFI_TCP = 0;
	public static final int WIFI_UDP = 1;
	
	protected final String TAG = this.getClass().getName();

	protected OutputStream outStream = null;
    protected InputStream inStream = null;
    
    protected BufferedReader bReader;
    
    protected int m_streamType;

    /**
     * Copy-on-write, so listeners can be added or removed while another thread walks the list to
     * deliver data.
     */
    protected List<ConnectionListener> m_connectionListeners = 
			new CopyOnWriteArrayList<ConnectionListener>();
        
    /**
     * Bounded to 64 strings; put blocks and offer fails while it is full.
     */
    protected BlockingQueue<String> m_queue = new ArrayBlockingQueue<String>(64);
        
    protected long timeLastReceivedData;
    
    /**
     * Starts empty rather than null.
     */
    protected String errMsg = "";
		
	public void addListener(ConnectionListener listener)
	{
		m_connectionListeners.add(listener);
	}

	public void removeListener(ConnectionListener listener)
	{
		m_connectionListeners.remove(listener);
	}

	public void removeAllListener()
	{
		m_connectionListeners.clear();
	}

	public int getStreamType()
	{
		return m_streamType;
	}
	
	/**
	 * Abstract, so each subclass must define its own equality.
	 */
	public abstract boolean equals(Object obj);
}
