/*
 * Produces Callable tasks that read or write a Bluetooth module's settings over a Connection,
 * parsing the replies collected in the shared receivedCmds list. Both tasks first reach the module
 * through establishCommunication, stepping the connection through up to three baud rates, and
 * store the rate that worked in Globals. The configuration task then sends the commands from
 * buildCommands, each expecting AOK, and requests a D dump. It parses that dump's key=value lines
 * into a new BtParameters and compares the result with the requested parameters.
 */
package com.telvevel.commsetup.bluetooth;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.core.comm.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BtCommandParser extends CommandParser {

	@Override
	public Callable<DeviceParameters> getConfigTask(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, Connection conn) {
		return new Callable<DeviceParameters>() {
			@Override
			public DeviceParameters call() throws Exception {
				receivedCmds.clear();
				BtParameters bt = new BtParameters();
				try {
					establishCommunication(bt, conn, receivedCmds);
					if(!bt.success) {
						// Each failure moves to the next rate in the nextBaud cycle: starting at
						// 38400, the tries are 38400, 115200, then 9600. After the third failure,
						// bt keeps the error code set by establishCommunication.
						conn.setBaud(nextBaud(conn.getbaud()));
						establishCommunication(bt, conn, receivedCmds);
						if(!bt.success) {
							conn.setBaud(nextBaud(conn.getbaud()));
							establishCommunication(bt, conn, receivedCmds);
							if(!bt.success)
								return bt;
						}
					}
					Globals.getInstance().baud = conn.getbaud();
					for(String s : buildCommands(dp)) {
						// Thread.interrupted clears the interrupt flag while checking it, so the
						// task reports the interrupt through bt instead of leaving the flag set.
						if(Thread.interrupted()) {
							bt.success = false;
							bt.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return bt;
						}
						// Clearing before each send leaves only lines received after the clear for
						// the AOK wait.
						receivedCmds.clear();
						conn.sendString(s + "\r");
						boolean response = waitForConfigResponse(receivedCmds, "AOK");
						// A rejected command does not stop the loop. The remaining commands are
						// still sent, and every failure is collected with ERROR_NO_CMD_RESPONSE.
						if(!response) {
							bt.failedCmds.add(s);
							bt.success = false;
							bt.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
						} 
					}
					receivedCmds.clear();
					conn.sendString("D\r");
					if(Thread.interrupted()) {
						bt.success = false;
						bt.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
						return bt;
					}
					// The wait's result is ignored; parsing runs on whatever lines arrived before
					// it returned.
					waitForConfigResponse(receivedCmds, "Rem=");
					try {
						// Each value is the text after the first '='. For example,
						// BTName=MSI7000-123 sets the name MSI7000-123 and the serial 123 (the
						// text after the last dash), Baudrt=38.4 gives 38400, and Authen=4 means
						// secure mode.
						for(String s : receivedCmds) {
							if(s.contains("BTName=")) {
								bt.name = s.substring(s.indexOf('=')+1);
								if(bt.name.contains("-"))
									bt.serial = bt.name.substring(bt.name.lastIndexOf('-')+1);
								bt.productType = getProductType(bt.name);
							} else if(s.contains("Baudrt=")) {
								String baud = s.substring(s.indexOf('=')+1);
								bt.baud = strToBaud(baud);
							} else if(s.contains("PinCod=")) {
								bt.pinCode = s.substring(s.indexOf('=')+1);
							} else if(s.contains("Authen=")) {
								int mode = Integer.parseInt(s.substring(s.indexOf('=')+1));
								bt.secureMode = mode == 4;
							}
						}
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
					// A read-back mismatch sets ERROR_INTEGRITY_FAILURE, replacing any
					// ERROR_NO_CMD_RESPONSE from a rejected command.
					if(!dp.equals(bt)) {
						// compare records the name of each differing field in inequalities.
						bt.compare(dp);
						bt.errorCode = DeviceParameters.ERROR_INTEGRITY_FAILURE;
						bt.success = false;
					}
				} catch(InterruptedException e) {
					bt.success = false;
					bt.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				return bt;
			}
		};
	}

	@Override
	public Callable<DeviceParameters> getReadTask(ConcurrentArrayList<String> receivedCmds, final Connection conn) {
		return new Callable<DeviceParameters>() {
			@Override
			public DeviceParameters call() throws Exception {
				receivedCmds.clear();
				BtParameters bt = new BtParameters();
				try {
					establishCommunication(bt, conn, receivedCmds);
					if(!bt.success) {
						conn.setBaud(nextBaud(conn.getbaud()));
						establishCommunication(bt, conn, receivedCmds);
						if(!bt.success) {
							conn.setBaud(nextBaud(conn.getbaud()));
							establishCommunication(bt, conn, receivedCmds);
							if(!bt.success)
								return bt;
						}
					}
					Globals.getInstance().baud = conn.getbaud();
					// No second D is sent; the lines parsed are those left in receivedCmds by
					// establishCommunication.
					try {
						for(String s : receivedCmds) {
							if(s.contains("BTName=")) {
								bt.name = s.substring(s.indexOf('=')+1);
								if(bt.name.contains("-"))
									bt.serial = bt.name.substring(bt.name.lastIndexOf('-')+1);
								bt.productType = getProductType(bt.name);
							} else if(s.contains("Baudrt=")) {
								String baud = s.substring(s.indexOf('=')+1);
								bt.baud = strToBaud(baud);
							} else if(s.contains("PinCod=")) {
								bt.pinCode = s.substring(s.indexOf('=')+1);
							} else if(s.contains("Authen=")) {
								int mode = Integer.parseInt(s.substring(s.indexOf('=')+1));
								bt.secureMode = mode == 4;
							}
						}
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				} catch(InterruptedException e) {
					bt.success = false;
					bt.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				return bt;
			}
			
		};
	}

	/*
	 * General Algorithm used to establish communication with Bluetooth
	 * device. Sends D command first and waits for response. If there is
	 * still no response after a second try, it will then issue a $$$
	 * command to get into command mode and then resend the D command.
	 */
	private void establishCommunication(BtParameters bt, Connection conn, ConcurrentArrayList<String> receivedCmds) throws InterruptedException {
		// A reply to the first D skips straight to the final check below and succeeds.
		conn.sendString("D\r");
		boolean response = waitForConfigResponse(receivedCmds, "Rem=");
		if(!response) {
			conn.sendString("D\r");
			response = waitForConfigResponse(receivedCmds, "Rem=");
			if(response) {
				bt.success = true;
				bt.errorCode = DeviceParameters.NO_ERROR;
				return;
			}
			// Sent without "\r", unlike every other command. A missing CMD reply gives
			// ERROR_CONFG_MODE, and an interrupt gives ERROR_THREAD_INTERRUPTED and rethrows.
			conn.sendString("$$$");
			if(Thread.interrupted()) {
				bt.success = false;
				bt.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				throw new InterruptedException();
			}
			response = waitForConfigResponse(receivedCmds, "CMD");
			if(!response) {
				bt.success = false;
				bt.errorCode = DeviceParameters.ERROR_CONFG_MODE;
				return;
			}
			conn.sendString("D\r");
			if(Thread.interrupted()) {
				bt.success = false;
				bt.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				throw new InterruptedException();
			}
			response = waitForConfigResponse(receivedCmds, "Rem=");
		}
		// Reached after the first D succeeds or after the D sent in command mode; only the latter
		// can fail here.
		if(!response) {
			bt.success = false;
			bt.errorCode = DeviceParameters.ERROR_CONFG_MODE;
		} else {
			bt.success = true;
			bt.errorCode = DeviceParameters.NO_ERROR;
		}
	}
	
	/**
	 * Cycles 9600 to 38400 to 115200; 115200 and any unknown rate go back to 9600.
	 */
	private int nextBaud(int curBaud) {
		int newBaud;
		switch(curBaud) {
			case 9600:
				newBaud = 38400;
				break;
			case 38400:
				newBaud = 115200;
				break;
			default:
				newBaud = 9600;
		}
		return newBaud;
	}

	/**
	 * Converts the read-back Baudrt text: only "9600" and "38.4" are matched exactly, and any
	 * other text yields 115200.
	 */
	private int strToBaud(String baud) {
		int val;
		switch(baud) {
			case "9600":
				val = 9600;
				break;
			case "38.4":
				val = 38400;
				break;
			default:
				val = 115200;
		}
		return val;
	}
	/**
	 * Gives the two-character rate code for the SU command: 96, 38, or 11 for any rate other than
	 * 9600 and 38400.
	 */
	private String baudToStr(int baud) {
		String s;
		switch(baud) {
			case 9600:
				s = "96";
				break;
			case 38400: 
				s = "38";
				break;
			default:
				s = "11";
		}
		return s;
	}

	private List<String> buildCommands(DeviceParameters dp) {
		List<String> cmds = new ArrayList<String>();
		BtParameters bt = (BtParameters)dp;
		// Each command in this list must be acknowledged with AOK. Secure mode is authentication 4,
		// which asks for the pin code; otherwise authentication 2.
		cmds.add("SU," + baudToStr(bt.baud));
		cmds.add("SN," + bt.name);
		cmds.add("SA," + (bt.secureMode ? "4" : "2"));
		// A null or empty pin adds no SP command, so the list has three or four entries.
		if(bt.pinCode != null && !bt.pinCode.equals(""))
			cmds.add("SP," + bt.pinCode);
		return cmds;
	}
	
	@Override
	protected long getTimeout() {
		// (long)1e9 is 1,000,000,000, in whatever unit CommandParser's waits apply it.
		return (long)1e9;
	}
}
