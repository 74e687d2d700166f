package com.telvevel.commsetup.parser;

import com.telvevel.commsetup.bluetooth.BtCommandParser;
import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.rf.RfCommandParser;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.view.MainWindow;
import com.telvevel.commsetup.viewutils.MSIOptionPane;
import com.telvevel.commsetup.wifi.WifiCommandParser;
import com.telvevel.commsetup.wifi.WifiParameters;
import com.telvevel.core.comm.Connection;

import java.awt.Desktop;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.engio.mbassy.bus.MBassador;

/**
 * Handles creating of device-specific command queues
 * 
 */
public abstract class CommandParser {
	/**
	 * Shared by every parser and set only by initialize; the result handlers use it as the parent
	 * of their dialogs.
	 */
	protected static JPanel view;

	/**
	 * Initializes all <code>CommandParsers</code>.
	 * This method must be called prior to using
	 * the <code>CommandParser</code>
	 * 
	 * @param parent
	 * @param uiBus
	 */
	public static void initialize(JPanel parent, MBassador<DeviceParameters> uiBus) {
		view = parent;
		presenterBus = uiBus;
		mInitialized = true;
	}

	/**
	 * getInstance throws IllegalStateException while this is false, so initialize must run before
	 * any parser is requested.
	 */
	private static boolean mInitialized = false;
	private static MBassador<DeviceParameters> presenterBus;
	/**
	 * Static, so it holds the connection passed most recently to any parser instance. Each result
	 * handler takes its own copy when it is created, and disconnects that one.
	 */
	private static Connection connection;

	private static RfCommandParser rfCmdParser;
	private static BtCommandParser btCmdParser;
	private static WifiCommandParser wifiCmdParser;
	private static FhssCommandParser fhssCmdParser;

	/**
	 * Builds and returns the appropriate <code>CommandParser</code> for the
	 * specified {@code deviceType}
	 * 
	 * @param deviceType The device type to build a <code>CommandParser</code> for.
	 * @return A <code>CommandParser</code> for the specified <code>deviceType</code>
	 */
	public static CommandParser getInstance(int deviceType) {
		if (!mInitialized)
			throw new IllegalStateException("CommandParser must be initialized before use.");

		CommandParser cmdParser = null;
		// Parsers are created lazily and then reused, so each type keeps one executor across
		// calls. RF_WIZARD and RF share the RF parser. Unlisted types return null.
		switch (deviceType) {
		case MainWindow.RF_WIZARD:
		case MainWindow.RF:
			if (rfCmdParser == null)
				rfCmdParser = new RfCommandParser();
			cmdParser = rfCmdParser;
			break;
		case MainWindow.BLUETOOTH:
			if (btCmdParser == null)
				btCmdParser = new BtCommandParser();
			cmdParser = btCmdParser;
			break;
		case MainWindow.WIFI:
			if (wifiCmdParser == null)
				wifiCmdParser = new WifiCommandParser();
			cmdParser = wifiCmdParser;
			break;
		case MainWindow.FHSS:
			if (fhssCmdParser == null)
				cmdParser = fhssCmdParser;
		}

		return cmdParser;
	}

	/**
	 * Per-instance cached pool. interruptTask replaces it after shutdownNow, because a shut-down
	 * executor rejects new tasks.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();

	/**
	 * Constructs and executes a task that sends a command with the
	 * specified DeviceParameters and waits until the command is either
	 * timed out or completes successfully.
	 * 
	 * @param dp
	 * @param receivedCmds
	 * @param conn
	 */
	public void sendConfig(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, Connection conn) {
		// Stored before the task is submitted so that done() disconnects this connection when the
		// task ends.
		connection = conn;
		final Callable<DeviceParameters> callable = getConfigTask(dp, receivedCmds, conn);
		final OnConfigResult result = new OnConfigResult(callable);
		// Returns at once; the result reaches the UI only through done(), which posts it on
		// presenterBus.
		executorService.submit(result);
	}
	
	/**
	 * Constructs and executes a task that reads the current configuration
	 * settings from the device.
	 * 
	 * @param receivedCmds
	 * @param conn
	 */
	public void readConfig(ConcurrentArrayList<String> receivedCmds, Connection conn) {
		connection = conn;
		final Callable<DeviceParameters> callable = getReadTask(receivedCmds, conn);
		final OnReadResult result = new OnReadResult(callable);
		executorService.submit(result);
	}
	
	public void sendWizardConfig(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, Connection conn) {
		connection = conn;
		final Callable<DeviceParameters> callable = getWizardTask(dp, receivedCmds, conn);
		// Wizard writes are reported through OnReadResult, so they carry TASK_READ like a read.
		final OnReadResult result = new OnReadResult(callable);
		executorService.submit(result);
	}
	
	public void runWebapp(ConcurrentArrayList<String> receivedCmds, Connection conn) {
		connection = conn;
		final Callable<DeviceParameters> callable = getWebappTask(receivedCmds, conn);
		// OnWebAppResult casts the result to WifiParameters, so only a webapp task that returns
		// WifiParameters reaches the post.
		final OnWebAppResult result = new OnWebAppResult(callable);
		executorService.submit(result);
	}
	
	public void resetCustomerConfig(ConcurrentArrayList<String> receivedCmds, Connection conn) {
		connection = conn;
		final Callable<DeviceParameters> callable = getCustomerResetTask(receivedCmds, conn);
		final OnConfigResult result = new OnConfigResult(callable);
		executorService.submit(result);
	}
	
	/**
	 * Interrupts the executing task
	 * 
	 */
	public boolean interruptTask(boolean blockUntilTerminated) {
		// shutdownNow interrupts running tasks, so a task sleeping in waitForConfigResponse ends
		// with InterruptedException.
		executorService.shutdownNow();
		boolean terminated = true;
		
		if (blockUntilTerminated) {
			try {
				// Waits at most one second and returns whether the pool has terminated.
				terminated = executorService.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Either way a fresh pool is installed; without blocking this returns true.
		executorService = Executors.newCachedThreadPool();
		return terminated;
	}

	/**
	 * Returns a <code>Callable<DeviceParameters></code> object containing
	 * the callable task to send an initial setup command (read, write, run
	 * web app, etc.) to the device.
	 * 
	 * @param dp
	 * @param receivedCmds
	 * @param conn
	 * @return
	 */
	public abstract Callable<DeviceParameters> getConfigTask(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, Connection conn);

	/**
	 * Returns a <code>Callable<DeviceParameters></code> object containing
	 * the callable task to send a device read command.
	 * 
	 * @param receivedCmds
	 * @param conn
	 * @return
	 */
	public abstract Callable<DeviceParameters> getReadTask(ConcurrentArrayList<String> receivedCmds, Connection conn);

	/**
	 * Returns a <code>Callable<DeviceParameters></code> object containing
	 * the callable task to write a new configuration to the device.
	 * 
	 * @param dp
	 * @param receivedCmds
	 * @param conn
	 * @return
	 */
	public Callable<DeviceParameters> getWizardTask(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, Connection conn) {
		return null;
	}
	
	/**
	 * Returns a <code>Callable<DeviceParameters></code> object containing the
	 * callable task to send a run web app command to the device.
	 * 
	 * @param receivedCmds
	 * @param conn
	 * @return
	 */
	public Callable<DeviceParameters> getWebappTask(ConcurrentArrayList<String> receivedCmds, Connection conn) {
		return null;
	}
	
	/**
	 * Returns a <code>Callable<DeviceParameters></code> object
	 * containing the callable task to reset the device back to
	 * its out-of-box settings.
	 * 
	 * @param receivedCmds
	 * @param conn
	 * @return
	 */
	public Callable<DeviceParameters> getCustomerResetTask(ConcurrentArrayList<String> receivedCmds, Connection conn) {
		return null;
	}
	
	/**
	 * done() runs on the pool thread, also after cancellation. If get() or the handler throws, the
	 * connection is closed and a failed result is posted instead.
	 */
	private class OnWebAppResult extends FutureTask<DeviceParameters> {
		private final Connection connection = CommandParser.connection;

		public OnWebAppResult(Callable<DeviceParameters> callable) {
			super(callable);
		}

		@Override
		protected void done() {
			try {
				final WifiParameters result = (WifiParameters) get();
				// Cleared so that onTaskResult does not refill the form from the webapp result.
				result.updateUi = false;
				
				if (result.success) {
					MSIOptionPane.showMessage(view, "Webpage ready. Connect to the wireless network " + result.deviceId + " before closing this dialog.", "Success", JOptionPane.INFORMATION_MESSAGE);
					URL url = new URL("http://config/");
					URI browseUri = url.toURI();
					Desktop.getDesktop().browse(browseUri);
				}

				// With TASK_READ, onTaskResult shows connection options only on failure.
				result.taskType = DeviceParameters.TASK_READ;
				
				// Disconnects before posting, so the port is already closed when the UI reacts to
				// the result.
				connection.disconnect();
				presenterBus.post(result).asynchronously();
			} catch (Exception ex) {
				ex.printStackTrace();
				connection.disconnect();
				presenterBus.post(failedResult(ex, DeviceParameters.TASK_READ)).asynchronously();
			}
		}
	}
	
	private class OnReadResult extends FutureTask<DeviceParameters> {
		private final Connection connection = CommandParser.connection;

		public OnReadResult(Callable<DeviceParameters> callable) {
			super(callable);
		}

		@Override
		protected void done() {
			try {
				final DeviceParameters result = get();

				result.taskType = DeviceParameters.TASK_READ;
				
				connection.disconnect();
				presenterBus.post(result).asynchronously();
			} catch (Exception ex) {
				ex.printStackTrace();
				connection.disconnect();
				presenterBus.post(failedResult(ex, DeviceParameters.TASK_READ)).asynchronously();
			}
		}
	}
	
	private class OnConfigResult extends FutureTask<DeviceParameters> {
		private final Connection connection = CommandParser.connection;

		public OnConfigResult(Callable<DeviceParameters> callable) {
			super(callable);
		}

		@Override
		protected void done() {
			try {
				final DeviceParameters result = get();
				
				// TASK_WRITE is what triggers the "Setup complete" message and the stored baud
				// update in onTaskResult.
				result.taskType = DeviceParameters.TASK_WRITE;
				
				connection.disconnect();
				presenterBus.post(result).asynchronously();
			} catch (Exception ex) {
				ex.printStackTrace();
				connection.disconnect();
				presenterBus.post(failedResult(ex, DeviceParameters.TASK_WRITE)).asynchronously();
			}
		}
	}
	
	/**
	 * What a result handler posts when its task threw: a communication error carrying the
	 * exception's message, which leaves the form as it is.
	 */
	private static DeviceParameters failedResult(Exception ex, int taskType) {
		final DeviceParameters result = new DeviceParameters() {};
		result.success = false;
		result.errorCode = DeviceParameters.ERROR_COMM_ISSUE;
		result.errMsg = ex.getMessage();
		result.updateUi = false;
		result.taskType = taskType;
		return result;
	}
	
	/**
	 * Waits for the specified configure response to return from the
	 * device or times out.
	 */
	protected boolean waitForConfigResponse(ConcurrentArrayList<String> receivedCmds, String resp) throws InterruptedException {
		// Polls every 50 ms until the response arrives or getTimeout() elapses. The timeout is
		// compared with a nanoTime difference, so it is in nanoseconds: 2 s is 2_000_000_000L.
		final long time = System.nanoTime();
		
		while ((!containsResponse(receivedCmds, resp)) && (System.nanoTime() - time) < getTimeout())
			Thread.sleep(50);
		
		// Checks once more after the loop, so a response that lands right at the deadline still
		// counts.
		if (containsResponse(receivedCmds, resp))
			return true;
		else
			return false;
	}
	
	/**
	 * Verifies if the received command list contains the 
	 * specified response.
	 * 
	 * @param receivedCmds
	 * @param resp
	 * @return
	 */
	protected boolean containsResponse(ConcurrentArrayList<String> receivedCmds, String resp) {
		// An empty response means any received line counts as an answer.
		if (resp.equals("")) {
			if (receivedCmds.size() > 0)
				return true;

			return false;
		}
		
		for (String s : receivedCmds) {
			// Substring match, so the response may appear anywhere within a received line.
			if (s.contains(resp))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the timeout for the initial configuration command to be returned
	 * with a successful response.
	 * 
	 * @return
	 */
	protected abstract long getTimeout();
	
	/**
	 * The first matching name wins, and an unrecognised string maps to CHALLENGER, the same as
	 * MSI3460.
	 */
	protected int getProductType(String prodString) {
		if (prodString.contains("MSI3460"))
           return MainWindow.CHALLENGER;
		else if (prodString.contains("MSI4260"))
           return MainWindow.PORTAWEIGH;
		else if (prodString.contains("MSI7000"))
           return MainWindow.TS7000;
		else if (prodString.contains("MSI7001"))
           return MainWindow.TS7001;
		else if (prodString.contains("MSI7300"))
           return MainWindow.DYNALINK;
		else if (prodString.contains("MSI8000HD"))
           return MainWindow.MSI8000;
		else if (prodString.contains("MSI8004HD"))
           return MainWindow.MSI8004;
		else
           return MainWindow.CHALLENGER;
    }
}
