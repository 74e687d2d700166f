/*
 * Wires the buses, CommandParser and ConnectionManager once per JVM in a static initializer. Each
 * instance starts the module program stubs/module/Rn171StandIn.java as a separate java process on
 * a free TCP port. Lines read from a connection reach commBus and are appended to receivedCmds,
 * and task results posted to presenterBus are queued in results. read and commit open a new Wifi
 * connection, start a parser task on it and wait for the result through result().
 */
package com.telvevel.commsetup.wifi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.MainWindow;
import com.telvevel.core.comm.Connection;
import com.telvevel.model.comm.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

/**
 * Joins the buses, CommandParser and ConnectionManager as MainPresenter does, and runs the module
 * stand-in of stubs/module on a free port as the peer.
 */
public class ModuleHarness {
	/**
	 * Shared with the parser, which gets it in readConfig and sendConfig. openWifi clears it
	 * before each connection.
	 */
	public static final ConcurrentArrayList<String> receivedCmds = new ConcurrentArrayList<String>();
	/**
	 * Results are taken in the order they were posted. A result no test takes stays here for the
	 * next call.
	 */
	private static final BlockingQueue<DeviceParameters> results = new LinkedBlockingQueue<DeviceParameters>();
	private static final MBassador<String> commBus = new MBassador<String>();
	private static final MBassador<DeviceParameters> presenterBus = new MBassador<DeviceParameters>();
	/**
	 * Held here, since the buses keep only weak references to their listeners.
	 */
	private static final Presenter presenter = new Presenter();
	static {
		// Both buses deliver to the same object; MBassador calls the handlers whose parameter type
		// matches the message, so Strings go to onCommReceived and DeviceParameters to
		// onTaskResult.
		commBus.subscribe(presenter);
		presenterBus.subscribe(presenter);
		// Runs when the class is first used, so parser() and openWifi find both set up.
		CommandParser.initialize(null, presenterBus);
		ConnectionManager.getInstance().initialize(commBus);
	}

	public static class Presenter {
		@Handler
		public void onCommReceived(String msg) {
			receivedCmds.add(msg);
		}

		@Handler
		public void onTaskResult(DeviceParameters dp) {
			results.add(dp);
		}
	}

	public final int port;
	private final Process module;

	public ModuleHarness() throws IOException {
		// Port 0 makes the system choose a free port. The socket is closed again so that the child
		// process can listen on that port.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		// The java launcher of the JDK running the tests runs the .java file as source. Standard
		// error is merged into the output so that the first line read can also be an error.
		module = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/module/Rn171StandIn.java", String.valueOf(port)).redirectErrorStream(true).start();
		// readLine blocks until the child prints a line or exits. A first line without
		// "listening", or none at all, fails the assertion with that line in its message.
		String first = new BufferedReader(new InputStreamReader(module.getInputStream())).readLine();
		assertTrue("module stand-in started: " + first, first != null && first.contains("listening"));
	}

	public void stop() {
		module.destroy();
	}

	public static CommandParser parser() {
		return CommandParser.getInstance(MainWindow.WIFI);
	}

	/**
	 * A connection as WifiPresenter.getConnection opens it.
	 */
	public static Connection openWifi(int port) throws InterruptedException {
		// Clears the lines of the previous connection, so the task sees only replies on this one.
		receivedCmds.clear();
		Connection conn = ConnectionManager.getInstance().openWifiConnection("127.0.0.1", port);
		// Polls up to 100 times at 10 ms, about one second, then fails with the connection's own
		// error message.
		for (int i = 0; i < 100 && !conn.isConnected(); i++)
			Thread.sleep(10);
		assertTrue(conn.getErrorMsg(), conn.isConnected());
		return conn;
	}

	/**
	 * The next result that the parser posted to the presenter bus.
	 */
	public static WifiParameters result() throws InterruptedException {
		// A task that threw posts a plain DeviceParameters, and this cast then throws
		// ClassCastException; tests that expect that case call anyResult.
		return (WifiParameters) anyResult();
	}

	/**
	 * The next result, of whatever type: a task that threw posts a plain DeviceParameters.
	 */
	public static DeviceParameters anyResult() throws InterruptedException {
		// poll returns null when no result arrives within 40 seconds, and the assertion turns that
		// into a failure.
		DeviceParameters dp = results.poll(40, TimeUnit.SECONDS);
		assertNotNull("a result was posted", dp);
		return dp;
	}

	public WifiParameters read() throws InterruptedException {
		parser().readConfig(receivedCmds, openWifi(port));
		return result();
	}

	public WifiParameters commit(WifiParameters dp) throws InterruptedException {
		parser().sendConfig(dp, receivedCmds, openWifi(port));
		return result();
	}
}
