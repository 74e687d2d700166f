/*
 * Runs the Wifi CommandParser tasks over TCP against the module process that ModuleHarness starts
 * for each test. Read, commit and reset run as tasks that post their results to the harness's
 * queue. The web app task is called directly instead. Two tests put a plain ServerSocket where the
 * module would be, so they decide what the parser receives. Because the harness's queue is static,
 * each test takes the results of its own tasks before the next test starts.
 */
package com.telvevel.commsetup.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.core.comm.Connection;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Wifi tab's tasks over a TCP connection to the module stand-in.
 */
public class WifiCommandParserTest {
	private ModuleHarness module;

	@Before
	public void startModule() throws Exception {
		module = new ModuleHarness();
	}

	@After
	public void stopModule() {
		module.stop();
	}

	/**
	 * What WifiPresenter.buildParameters makes of a client on "Home Net" with WPA2 and a static
	 * address.
	 */
	static WifiParameters clientSetup(String ssid) {
		// Starts from the defaults and changes only the client settings. Join mode 1 is the client
		// mode, where 7 is the server mode, and the name is copied into commRemote and deviceId.
		WifiParameters w = WifiParameters.getDefaultParameters();
		w.joinMode = 1;
		w.baud = 38400;
		w.name = "MSI7000-77";
		w.commRemote = w.name;
		w.deviceId = w.name;
		w.securityMode = WifiParameters.WPA2;
		w.clientSsid = ssid;
		w.clientPass = "secret pass";
		w.address = "10.1.2.3";
		w.netmask = "255.255.0.0";
		w.gateway = "10.1.0.1";
		w.port = "2000";
		return w;
	}

	@Test
	public void readFillsParametersFromTheModule() throws Exception {
		// These are the module's values in a freshly started process.
		WifiParameters w = module.read();

		assertTrue(w.success);
		assertEquals(DeviceParameters.TASK_READ, w.taskType);
		assertEquals(38400, w.baud);
		assertEquals("MSI7000-1234", w.deviceId);
		assertEquals("1234", w.serial);
		assertEquals(7, w.joinMode);
		assertEquals("MSI7000-1234", w.serverSsid);
		assertEquals("", w.clientSsid);
		assertEquals(WifiParameters.OPEN, w.securityMode);
		assertTrue(w.dhcp);
		assertEquals("192.168.1.1", w.address);
		assertEquals("255.255.255.0", w.netmask);
		assertEquals("192.168.1.1", w.gateway);
	}

	@Test
	public void commitIsReadBack() throws Exception {
		WifiParameters done = module.commit(clientSetup("Home Net"));
		assertTrue(done.failedCmds.toString(), done.success);
		assertEquals(DeviceParameters.TASK_WRITE, done.taskType);

		WifiParameters w = module.read();
		assertEquals(1, w.joinMode);
		assertEquals("Home Net", w.clientSsid);
		// The password is written with its space replaced by $, as the failed SSID command below
		// shows, and the read-back keeps the $.
		assertEquals("secret$pass", w.clientPass);
		assertEquals(WifiParameters.WPA2, w.securityMode);
		assertFalse(w.dhcp);
		assertEquals("10.1.2.3", w.address);
		assertEquals("255.255.0.0", w.netmask);
		assertEquals("10.1.0.1", w.gateway);
		assertEquals("MSI7000-77", w.deviceId);
		assertEquals("MSI7000-77", w.commRemote);
	}

	@Test
	public void resetRestoresBasicSettingsWithTheDeviceIdAsSsid() throws Exception {
		assertTrue(module.commit(clientSetup("Home Net")).success);

		// Reset runs on a module the commit has just put into client mode. Both the result and the
		// later read show server mode, with the device id set by the commit as server SSID.
		ModuleHarness.parser().resetCustomerConfig(ModuleHarness.receivedCmds, ModuleHarness.openWifi(module.port));
		WifiParameters reset = ModuleHarness.result();
		assertTrue(reset.failedCmds.toString(), reset.success);
		assertEquals(7, reset.joinMode);
		assertEquals("MSI7000-77", reset.serverSsid);

		WifiParameters w = module.read();
		assertEquals(7, w.joinMode);
		assertEquals("MSI7000-77", w.serverSsid);
		assertEquals(WifiParameters.OPEN, w.securityMode);
		assertTrue(w.dhcp);
		assertEquals("192.168.1.1", w.address);
	}

	/**
	 * The task itself: its result handler shows a dialog, which needs a display.
	 */
	@Test
	public void webappTaskStartsTheWebApp() throws Exception {
		Connection conn = ModuleHarness.openWifi(module.port);
		// call() runs on the test thread, so the result handler that opens a dialog never runs;
		// the test closes the connection itself afterwards.
		WifiParameters w = (WifiParameters) ModuleHarness.parser().getWebappTask(ModuleHarness.receivedCmds, conn).call();
		conn.disconnect();

		assertTrue(w.success);
		assertEquals("MSI7000-1234", w.deviceId);
		// get() gives the collected lines as one text, so contains finds the marker anywhere in
		// it.
		assertTrue(ModuleHarness.receivedCmds.get().contains("*READY*"));
	}

	@Test
	public void silentPeerFailsToEnterCommandMode() throws Exception {
		ServerSocket silent = new ServerSocket(0);
		try {
			// The connection completes into the server's backlog before accept is called. The peer
			// then never answers, so entering command mode fails with ERROR_CONFG_MODE.
			ModuleHarness.parser().readConfig(ModuleHarness.receivedCmds, ModuleHarness.openWifi(silent.getLocalPort()));
			Socket accepted = silent.accept();
			WifiParameters w = ModuleHarness.result();
			accepted.close();

			assertFalse(w.success);
			assertEquals(DeviceParameters.ERROR_CONFG_MODE, w.errorCode);
		} finally {
			silent.close();
		}
	}

	@Test
	public void parserStillRunsTasksAfterABlockingInterrupt() throws Exception {
		// Interrupting with true before this test's read has started must not stop the parser from
		// running that read to success.
		assertTrue(ModuleHarness.parser().interruptTask(true));
		assertTrue(module.read().success);
	}

	/**
	 * An IP= line without its port makes the reset task throw.
	 */
	@Test
	public void taskThatThrowsIsReportedAndDisconnects() throws Exception {
		ServerSocket peer = new ServerSocket(0);
		try {
			Connection conn = ModuleHarness.openWifi(peer.getLocalPort());
			ModuleHarness.parser().resetCustomerConfig(ModuleHarness.receivedCmds, conn);
			Socket accepted = peer.accept();
			// The 20-second read timeout makes a read that gets no bytes throw instead of blocking
			// the test.
			accepted.setSoTimeout(20000);
			InputStream in = accepted.getInputStream();
			// Skips the first command up to its carriage return before answering, so the reply
			// arrives after the task has sent something.
			while (in.read() != '\r')
				;
			// The IP line has no ":port" part, which makes the reset task throw. The result is a
			// plain DeviceParameters with ERROR_COMM_ISSUE, and the task has closed the
			// connection, so the peer's read returns -1.
			accepted.getOutputStream().write("IP=1.2.3.4\r\n<1.0>\r\n".getBytes());
			DeviceParameters result = ModuleHarness.anyResult();

			assertFalse(result.success);
			assertEquals(DeviceParameters.ERROR_COMM_ISSUE, result.errorCode);
			assertEquals("the connection was closed", -1, in.read());
			assertFalse(conn.isConnected());
			accepted.close();
		} finally {
			peer.close();
		}
	}

	@Test
	public void refusedCommandIsListed() throws Exception {
		// The SSID has 42 characters, more than the 32 in its text. The module refuses the
		// command, which is listed with its spaces as $, and the client SSID read back afterwards
		// is still empty.
		String tooLong = "An SSID of more than thirty two characters";
		WifiParameters w = module.commit(clientSetup(tooLong));

		assertFalse(w.success);
		assertEquals(DeviceParameters.ERROR_NO_CMD_RESPONSE, w.errorCode);
		assertEquals(Arrays.asList("set w s " + tooLong.replace(" ", "$")), w.failedCmds);
		assertEquals("", module.read().clientSsid);
	}
}
