/*
 * Checks the states WifiTCPConnection reports. The listener stores only onStateChange strings in a
 * queue, and each test polls it with a 5-second limit. An accepted connection reports Connected
 * and then Disconnected once the peer closes. Connecting to a port nothing listens on reports
 * Disconnected first.
 */
package com.telvevel.model.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvevel.core.comm.ConnectionListener;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WifiTCPConnectionTest {
	private final BlockingQueue<String> states = new LinkedBlockingQueue<String>();

	/**
	 * The listener is added before connect() so that no state change is missed.
	 */
	private WifiTCPConnection connect(int port) {
		WifiTCPConnection conn = new WifiTCPConnection("127.0.0.1", port);
		conn.addListener(new ConnectionListener() {
			public void onReceivedData(byte[] bytes, int size) {
			}

			public void onReceivedData(String str) {
			}

			public void onXmitData(String data) {
			}

			public void onStateChange(String state) {
				states.add(state);
			}

			public void onErrMsg(String errMsg) {
			}
		});
		conn.connect();
		return conn;
	}

	@Test
	public void remoteCloseDisconnects() throws Exception {
		ServerSocket server = new ServerSocket(0);
		WifiTCPConnection conn = connect(server.getLocalPort());
		Socket peer = server.accept();
		// poll returns null after 5 seconds with no state, and the comparison then fails.
		assertEquals("Connected", states.poll(5, TimeUnit.SECONDS));

		peer.close();
		server.close();
		assertEquals("Disconnected", states.poll(5, TimeUnit.SECONDS));
		assertFalse(conn.isConnected());
	}

	@Test
	public void failedConnectIsReported() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		// The freshly closed port has no listener, so the connect is refused and reports
		// Disconnected.
		closed.close();
		WifiTCPConnection conn = connect(closed.getLocalPort());

		assertEquals("Disconnected", states.poll(5, TimeUnit.SECONDS));
		assertFalse(conn.isConnected());
	}
}
