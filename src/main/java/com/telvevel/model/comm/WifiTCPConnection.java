package com.telvevel.model.comm;

import com.telvevel.core.comm.Connection;
import com.telvevel.core.comm.ConnectionListener;
import com.telvevel.core.comm.IoStream;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Connection over a TCP socket. connect returns at once, and the socket is opened and read on
 * background threads.
 */
public class WifiTCPConnection extends AbstractConnection implements Connection
{
    private WifiSettings m_settings;
    private Socket socket;

    public WifiTCPConnection(String address, int port)
    {
        m_settings = new WifiSettings();
        m_settings.address = address;
        m_settings.port = port;
        m_streamType = IoStream.STREAM_TYPE_WIFI;
        m_settings.status = DISCONNECTED;
    }

    @Override
    public void connect()
    {
        // Stays CONNECTING while opening, so isConnected is false until status becomes CONNECTED.
        m_settings.status = CONNECTING;
        new Thread(new Runnable()
        {
            @Override public void run()
            {
                //Init socket
                try
                {
                    // The Socket constructor blocks until connected or throws, so most failures
                    // arrive as IOException.
                    socket = new Socket(m_settings.address, m_settings.port);
					if( !socket.isConnected())
					{
						setErrorMsg( "Could not connect to socket.");
						disconnect();
						return;
					}
                    inStream = new BufferedInputStream(
                        socket.getInputStream());
                    bReader = new BufferedReader(new InputStreamReader(inStream));
                    outStream = socket.getOutputStream();
                    // A disconnect while the socket was opening has set DISCONNECTED, and the socket
                    // is closed instead of read.
                    synchronized (WifiTCPConnection.this)
                    {
                        if (m_settings.status == DISCONNECTED)
                        {
                            socket.close();
                            return;
                        }
                        //Code to start reading should be called only if connection successfull
                        m_settings.status = CONNECTED;
                    }
                }
                catch (IOException e)
                {
                    // A failed open ends as a disconnect, so status leaves CONNECTING and listeners are told.
                    setErrorMsg(e.getMessage());
                    disconnect();
                    return;
                }
                //Start thread that hands received data to the listeners
				new Thread( new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							// The loop needs CONNECTED, which is set just before this thread
							// starts; otherwise it would exit at once.
							while (isConnected() && socket.isConnected()
								&& !Thread.interrupted())
							{
								String inBuf;
								while( (inBuf = m_queue.poll()) != null)
								{
									for (ConnectionListener l : m_connectionListeners)
										l.onReceivedData( inBuf);
								}
								
								Thread.sleep(50);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}).start();
				
                // Notifies "Connected" only after status is CONNECTED.
                updateState();

				try
				{
					timeLastReceivedData = System.nanoTime();
					while (isConnected() && socket.isConnected()
						&& !Thread.interrupted())
					{
						// read blocks until data arrives, and returns -1 once the remote side has
						// closed the connection; disconnect closes the socket to end it. Each read
						// takes up to 512 chars.
						String strBuf;
						char buf[] = new char[512];
						int charsRead = bReader.read(buf);
						if (charsRead < 0)
							break;
						// The string is exactly the chars read; for example, 37 chars read
						// gives a 37-character string.
						strBuf = new String( buf, 0, charsRead);
						
						try 
						{ 
							m_queue.put( strBuf); 
						}
						catch (InterruptedException e) 
						{ 
							e.printStackTrace(); 
						}
						
						
					    // Updated only when data arrives, in System.nanoTime units.
					    timeLastReceivedData = System.nanoTime();
							
						try
						{
							Thread.sleep(50);
						} 
						catch (InterruptedException e)
						{
						}
					}
					// Reached when the remote side has closed the connection, or after a disconnect.
					disconnect();
				}
				catch (Exception e)
				{
					// A read ended by disconnect closing the socket is no error.
					if (isConnected())
					{
						setErrorMsg(e.getMessage());
						e.printStackTrace();
						disconnect();
					}
				}
            }
        }).start();
    }

    @Override
    public void disconnect()
    {
		// Synchronized so a caller and the reader thread cannot tear down at the same time; the
		// DISCONNECTED guard makes repeat calls no-ops.
		synchronized ( this)
		{
			if (m_settings.status == DISCONNECTED)
			   return;
			m_settings.status = DISCONNECTED;
			   
			// The socket is closed first, which ends a read blocked on it, so that the reader can
			// then be closed.
			try
			{
				if(socket != null)
					socket.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			try
			{
				if(bReader != null)
					bReader.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
	
			// Queued data that no listener has received yet is dropped.
			m_queue.clear();
			updateState();
		}
    }

    @Override
    public boolean isConnected()
    {
        if (m_settings != null)
        {
            if (m_settings.status == CONNECTED)
                return true;
            else
                return false;
        }

        return false;
    }

    @Override public void sendChar(char ch)
    {
    }

    @Override public void sendBytes(byte[] bytes)
    {
    }

    /**
     * Sends nothing unless CONNECTED; write failures are only printed and do not disconnect.
     */
    @Override
    public void sendString(String s)
    {
        byte msgBuffer[] = s.getBytes();
        try
        {
            if( m_settings.status != CONNECTED)
                return;
                
            outStream.write(msgBuffer);
            for (ConnectionListener callback : m_connectionListeners)
                callback.onXmitData( s);
        }
        catch (IOException | NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    @Override public String getDescription()
    {
        return null;
    }

    @Override public void setURI(String cnfg)
    {
    }

    /**
     * CONNECTING sends no notification.
     */
    private void updateState()
    {

        for (ConnectionListener callback : m_connectionListeners)
        {
            if (m_settings.status == CONNECTED)
                callback.onStateChange( "Connected");
            else if (m_settings.status == DISCONNECTED)
                callback.onStateChange( "Disconnected");
        }

    }

    /**
     * Two connections are equal when address and port match.
     */
    @Override public boolean equals(Object o)
    {
        if (!(o instanceof WifiTCPConnection))
            return false;

        if (o == this)
            return true;

        WifiTCPConnection c = (WifiTCPConnection) o;
        if (!m_settings.address.equals(c.m_settings.address) ||  m_settings.port != c.m_settings.port)
            return false;
            
        return true;
    }

    /**
     * Matches equals: address and port.
     */
    @Override public int hashCode()
    {
        return m_settings.address.hashCode() * 31 + m_settings.port;
    }

    /**
     * An empty message is replaced by a generic one.
     */
    @Override public String getErrorMsg()
        { return errMsg.equals("") ? "Error connecting to device" : errMsg; }

	private void setErrorMsg(String msg)
	{ 
		errMsg = msg;
	}

    @Override public void setBaud(int baud) {
        throw new UnsupportedOperationException("Baud rate is not a property of a wifi connection.");
    }

    @Override public int getbaud() {
        throw new UnsupportedOperationException("Baud rate is not a property of a wifi connection.");
    }
}
