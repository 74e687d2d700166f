/*
 * Runs the Wifi parser's read and commit over a serial port. socat creates a pseudo-terminal
 * linked as /dev/ttyUSB97 and relays it to the TCP port of the module process, so SerialConnection
 * opens it through the javax.comm classes backed by jSerialComm. @Before starts a new
 * ModuleHarness and socat for each test, and @After stops both. Results come back through the
 * harness's static queue.
 */
package com.telvevel.commsetup.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.model.comm.ConnectionManager;
import com.telvevel.model.comm.SerialConnection;
import com.telvevel.model.comm.SerialPortsManager;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The serial path: SerialConnection, the javax.comm stand-in and jSerialComm on a pty that socat
 * links to the module stand-in.
 */
public class SerialPathTest {
	private static final String PORT = "ttyUSB97";
	private ModuleHarness module;
	private Process socat;

	@Before
	public void linkPortToModule() throws Exception {
		module = new ModuleHarness();
		// raw and echo=0 pass the bytes unchanged and send nothing back on their own. link makes
		// the pty reachable under the port name the tests open.
		socat = new ProcessBuilder("socat", "pty,link=/dev/" + PORT + ",raw,echo=0",
				"tcp:127.0.0.1:" + module.port).inheritIO().start();
		// socat creates the link after it starts, so this waits up to 100 × 20 ms, two seconds,
		// for the link to appear.
		for (int i = 0; i < 100 && !new File("/dev/" + PORT).exists(); i++)
			Thread.sleep(20);
		// Probing after the link exists is what puts PORT into the list the assertion checks.
		SerialPortsManager.getInstance().probeAvailableComports();
		assertTrue(SerialPortsManager.getInstance().getPortList().contains(PORT));
	}

	@After
	public void unlink() throws Exception {
		socat.destroy();
		// Waits for socat to exit, so the next test's socat can create the link again.
		socat.waitFor();
		module.stop();
	}

	/**
	 * A connection as DevicePresenter.getConnection opens it.
	 */
	private SerialConnection openSerial() {
		ModuleHarness.receivedCmds.clear();
		SerialConnection conn = ConnectionManager.getInstance().openSerialConnection(PORT, 38400);
		assertTrue(conn.getErrorMsg(), conn.isConnected());
		return conn;
	}

	@Test
	public void readOverSerial() throws Exception {
		// baud is set to another value first, so the assertion below shows that the read stored
		// 38400, the rate the port was opened at.
		Globals.getInstance().baud = 9600;
		ModuleHarness.parser().readConfig(ModuleHarness.receivedCmds, openSerial());
		WifiParameters w = ModuleHarness.result();

		assertTrue(w.success);
		assertEquals("MSI7000-1234", w.deviceId);
		assertEquals(7, w.joinMode);
		assertEquals("the baud the port was opened at", 38400, Globals.getInstance().baud);
	}

	@Test
	public void portSettingsThatFailLeaveThePortFree() {
		SerialConnection refused = new SerialConnection(PORT, 38400);
		// setFlowControlMode accepts only 0, so flow control 1 makes connect fail. The openSerial
		// call after it must succeed, which shows that the failed attempt let go of the port.
		refused.getSetting().flowControl = 1;
		refused.connect();
		assertFalse(refused.isConnected());

		openSerial().disconnect();
	}

	@Test
	public void commitIsReadBackAndCompared() throws Exception {
		// Each of the three commits opens its own connection and takes its own result.
		ModuleHarness.parser().sendConfig(WifiCommandParserTest.clientSetup("Home Net"), ModuleHarness.receivedCmds, openSerial());
		WifiParameters w = ModuleHarness.result();
		assertTrue(w.failedCmds.toString(), w.success);
		assertEquals("read back after the commit", "Home Net", w.clientSsid);

		WifiParameters slower = WifiCommandParserTest.clientSetup("Home Net");
		// 9600 is accepted: the commit succeeds and the read-back reports baud 9600.
		slower.baud = 9600;
		ModuleHarness.parser().sendConfig(slower, ModuleHarness.receivedCmds, openSerial());
		w = ModuleHarness.result();
		assertTrue("the module's baud is set too: " + w.inequalities, w.success);
		assertEquals(9600, w.baud);

		WifiParameters other = WifiCommandParserTest.clientSetup("Home Net");
		// 14400 is not accepted: "set u b 14400" is listed as failed. Because the read-back baud
		// then differs from the one written, the error code is an integrity failure with Baud Rate
		// among the inequalities.
		other.baud = 14400;
		ModuleHarness.parser().sendConfig(other, ModuleHarness.receivedCmds, openSerial());
		w = ModuleHarness.result();
		assertFalse(w.success);
		assertEquals(Arrays.asList("set u b 14400"), w.failedCmds);
		assertEquals(DeviceParameters.ERROR_INTEGRITY_FAILURE, w.errorCode);
		assertTrue(w.inequalities.toString(), w.inequalities.contains("Baud Rate"));
	}
}
