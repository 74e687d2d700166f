/*
 * Builds the real MainWindow on the event thread, pointed by Globals at the module process over
 * Wifi. The first test presses OK in the ConnectionOptionsDialog the window created, then waits
 * for the read's values to appear in the Wifi tab. The second test types values into the tab and
 * calls WifiPresenter's check and build methods on them. Uncaught exceptions from every thread are
 * collected, and the first test requires there to be none.
 */
package com.telvevel.commsetup.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.options.ConnectionOptionsDialog;
import com.telvevel.commsetup.presenter.MainPresenter;
import com.telvevel.commsetup.presenter.UiMessage;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.DeviceProgressDialog;
import com.telvevel.commsetup.view.MainWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;

import net.engio.mbassy.bus.MBassador;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The window as Main starts it, on a display: Connection Options, then the read into the Wifi
 * tab. Needs a display (xvfb-run) and its own JVM, since the window takes over the buses.
 */
public class WifiTabTest {
	/**
	 * Filled by the default handler set in openWindow; a new list for each test instance.
	 */
	private final List<Throwable> uncaught = new ArrayList<Throwable>();
	private ModuleHarness module;
	private MainWindow window;

	@Before
	public void openWindow() throws Exception {
		module = new ModuleHarness();
		Globals.getInstance().connType = Globals.CONN_WIFI;
		Globals.getInstance().wifiIp = "127.0.0.1";
		Globals.getInstance().wifiPort = module.port;
		// The default handler is shared by the whole JVM, so each test replaces it with one that
		// adds to its own list.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		// invokeAndWait returns only after the window exists, so window is set before the test
		// body runs.
		EventQueue.invokeAndWait(() -> window = new MainWindow());
	}

	@After
	public void closeWindow() {
		module.stop();
		// Disposes every window, dialogs included, so the next test's window() cannot find one
		// from this test.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/**
	 * The newest window of the type: the one the window of this test made.
	 */
	private static <T extends Window> T window(Class<T> type) {
		// Keeps the last match in the order Window.getWindows lists them; null if no window has
		// the type.
		T found = null;
		for (Window w : Window.getWindows())
			if (type.isInstance(w))
				found = type.cast(w);
		return found;
	}

	/**
	 * Searches depth first through nested containers for a button with the given action command;
	 * null if there is none.
	 */
	private static AbstractButton button(Container c, String command) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, command);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test
	public void okWithNoSerialPortReadsTheModuleIntoTheTab() throws Exception {
		ConnectionOptionsDialog options = window(ConnectionOptionsDialog.class);
		// An empty model leaves no serial port to choose, which is the case this test covers.
		EventQueue.invokeAndWait(() -> options.commPort.setModel(new DefaultComboBoxModel<String>()));
		// invokeLater lets the test thread go on while the dialog is shown; it then polls up to
		// 100 × 50 ms for it.
		EventQueue.invokeLater(() -> window.showCommOptionsDialog());
		for (int i = 0; i < 100 && !options.isShowing(); i++)
			Thread.sleep(50);
		EventQueue.invokeLater(() -> button(options.getContentPane(), "OK").doClick());

		// Waits up to 200 × 100 ms, twenty seconds, for the name. The empty invokeAndWait then
		// returns only after the events queued before it have run, so the asserts see the window's
		// final state.
		for (int i = 0; i < 200 && !window.wifiName.getText().equals("MSI7000-1234"); i++)
			Thread.sleep(100);
		EventQueue.invokeAndWait(() -> {
		});
		assertEquals("MSI7000-1234", window.wifiName.getText());
		// Index 1 of the topology box is Server.
		assertEquals("the Server topology", 1, window.wifiTopology.getSelectedIndex());
		assertFalse("progress hidden", window(DeviceProgressDialog.class).isVisible());
		assertEquals(Arrays.asList(), uncaught);
	}

	@Test
	public void wifiTabChecksAddressesAndBuildsTheSetup() throws Exception {
		// This presenter has a MainPresenter of its own with a new bus, and reads the fields of
		// the window built in openWindow.
		WifiPresenter wifi = new WifiPresenter(new MainPresenter(window, new MBassador<UiMessage>()), new ConcurrentArrayList<String>());
		EventQueue.invokeAndWait(() -> {
			window.wifiTopology.setSelectedIndex(WifiTopology.Server.ordinal());
			window.wifiSsid.setText("Net");
			window.wifiSerial.setText("77");
			window.wifiNetmask.setText("255.255.255.0");
			window.wifiGateway.setText("10.1.0.1");
		});

		// "1234567" has no dots and 300 is over 255; both must be rejected with the message
		// Invalid IP.
		for (String bad : new String[] { "1234567", "300.1.1.1" }) {
			window.wifiIP.setText(bad);
			try {
				wifi.verifyUserInput();
				fail(bad + " passed");
			} catch (InvalidParameterException e) {
				assertEquals("Invalid IP", e.getMessage());
			}
		}
		window.wifiIP.setText("10.1.2.3");
		assertTrue(wifi.verifyUserInput());

		WifiParameters setup = (WifiParameters) wifi.buildParameters();
		// Server in the tab becomes join mode 7 on the module.
		assertEquals("the module's Server join mode", 7, setup.joinMode);
		assertEquals("Net", setup.serverSsid);
		assertEquals(setup.name, setup.deviceId);
		assertEquals(setup.name, setup.commRemote);
	}
}
