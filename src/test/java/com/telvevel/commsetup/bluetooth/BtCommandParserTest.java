/*
 * Runs the Bluetooth configure task against a module kept in memory. Module overrides sendString
 * so that each command appends its reply lines to receivedCmds, the same list the task reads its
 * replies from. The task's call() runs directly on the test thread. Each test then checks the
 * returned BtParameters for success, error code and inequalities.
 */
package com.telvevel.commsetup.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.model.comm.SerialConnection;

import org.junit.Test;

/**
 * The configure task against a module that answers on the connection as a Bluetooth module in
 * command mode does: D lists the settings, S commands set them.
 */
public class BtCommandParserTest {
	private final ConcurrentArrayList<String> receivedCmds = new ConcurrentArrayList<String>();

	/**
	 * Holds name, authentication and pin as state that S commands change and D reports, so a write
	 * followed by a read-back sees the written values. name starts null, so D omits the BTName
	 * line until an SN command has been accepted.
	 */
	private class Module extends SerialConnection {
		String name, auth = "2", pin = "";

		Module() {
			super("bt", 38400);
		}

		@Override
		public void sendString(String s) {
			// value is everything after the first comma. For "D", which has no comma, indexOf
			// gives -1, so value is the whole command.
			String cmd = s.trim(), value = cmd.substring(cmd.indexOf(',') + 1);
			if (cmd.equals("D")) {
				if (name != null)
					receivedCmds.add("BTName=" + name);
				receivedCmds.add("Baudrt=38.4");
				receivedCmds.add("Authen=" + auth);
				receivedCmds.add("PinCod=" + pin);
				receivedCmds.add("Rem=NONE SET");
				return;
			}
			// An SN value longer than 20 characters is refused: value becomes null, name keeps its
			// old value and the reply is ERR. Every other command that is not D gets AOK,
			// including commands this method does not know.
			if (cmd.startsWith("SN,") && value.length() > 20)
				value = null;
			else if (cmd.startsWith("SN,"))
				name = value;
			else if (cmd.startsWith("SA,"))
				auth = value;
			else if (cmd.startsWith("SP,"))
				pin = value;
			receivedCmds.add(value == null ? "ERR" : "AOK");
		}
	}

	/**
	 * Secure mode and pin 4321 are the same in both tests; only the name differs.
	 */
	private static BtParameters setup(String name) {
		BtParameters bt = new BtParameters();
		bt.name = name;
		bt.secureMode = true;
		bt.pinCode = "4321";
		return bt;
	}

	@Test
	public void secureModeAndPinAreWritten() throws Exception {
		Module module = new Module();
		BtParameters bt = (BtParameters) new BtCommandParser().getConfigTask(setup("MSI7000-12"), receivedCmds, module).call();

		assertTrue(bt.inequalities.toString(), bt.success);
		assertTrue(bt.secureMode);
		assertEquals("4321", module.pin);
	}

	@Test
	public void readBackWithoutNameIsAnIntegrityFailure() throws Exception {
		// The name has 21 characters, one over the limit, so SN is answered with ERR. D then lists
		// no BTName, and comparing the read-back with the written parameters reports Name as an
		// integrity failure.
		BtParameters bt = (BtParameters) new BtCommandParser().getConfigTask(setup("MSI7000-1234567890123"), receivedCmds, new Module()).call();

		assertFalse(bt.success);
		assertEquals(DeviceParameters.ERROR_INTEGRITY_FAILURE, bt.errorCode);
		assertTrue(bt.inequalities.toString(), bt.inequalities.contains("Name"));
	}
}
