/*
 * Drives a Wi-Fi module's text command mode over a Connection, through four Callable tasks: reset,
 * configure, read back and start the web app. Each task clears the shared receivedCmds buffer and
 * calls establishCommunication. On a serial stream that fails, it retries once at the other of
 * 9600/38400 baud, stores the working baud in Globals, and then parses the module's settings dump
 * with parseReceivedData. Commands are pairs of text to send and a reply fragment to wait for.
 * Before each command the buffer is cleared, so it holds only what comes back after that send.
 * Interruptions are checked between steps and reported in the returned WifiParameters as
 * ERROR_THREAD_INTERRUPTED.
 */
package com.telvevel.commsetup.wifi;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.commsetup.utils.Pair;
import com.telvevel.core.comm.Connection;
import com.telvevel.core.comm.IoStream;
import com.telvevel.model.comm.SerialConnection;
import com.telvevel.model.comm.SerialPortSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WifiCommandParser extends CommandParser {
	/**
	 * Shared tail appended to both msiReset and every list from buildCommands; in each pair, first
	 * is sent and second is the reply text awaited.
	 */
	private final static List<Pair<String, String>> saveAndReboot = new ArrayList<Pair<String, String>>();
	private final static List<Pair<String, String>> msiReset = new ArrayList<Pair<String, String>>();
	static {		
		saveAndReboot.add(new Pair<String, String>("save", "Storing"));
		saveAndReboot.add(new Pair<String, String>("reboot", "*Reboot*"));
		
		msiReset.add(new Pair<String, String>("set w a 0", "AOK"));
		msiReset.add(new Pair<String, String>("set i l 2000", "AOK"));
		msiReset.add(new Pair<String, String>("set w j 7", "AOK"));
		msiReset.add(new Pair<String, String>("set i d 4", "AOK"));
		msiReset.add(new Pair<String, String>("set c i 10", "AOK"));
		msiReset.add(new Pair<String, String>("set i a 192.168.1.1", "AOK"));
		msiReset.add(new Pair<String, String>("set i g 192.168.1.1", "AOK"));
		msiReset.add(new Pair<String, String>("set i n 255.255.255.0", "AOK"));
		// Keeping save and reboot as the last two entries lets the reset task insert its SSID
		// command at size()-2, just before save.
		msiReset.addAll(saveAndReboot);
	}
	
	/**
	 * Casts dp to WifiParameters, so any other DeviceParameters subtype throws ClassCastException.
	 * Example: joinMode 7, OPEN, dhcp true, port "2000" gives set o d, set c r, set w a 0, set i l
	 * 2000, set w j 7, set i d 4, set a s, set u b, set c i 10, save, reboot.
	 */
	private List<Pair<String, String>> buildCommands(DeviceParameters dp){
		final WifiParameters w = (WifiParameters)dp;		
		final List<Pair<String, String>> cmds = new ArrayList<Pair<String, String>>();
		
		cmds.add(new Pair<String, String>("set o d "+w.name, "AOK"));
		cmds.add(new Pair<String, String>("set c r "+w.name, "AOK"));

		// Any securityMode other than OPEN sends 2.
		cmds.add(new Pair<String, String>("set w a "+(w.securityMode==WifiParameters.OPEN?"0":"2"), "AOK"));
		// A joinMode other than 1 (Client) or 7 (Server) gets no join, port, DHCP or SSID
		// commands. It gets only the name, auth, static address and save steps.
		if(w.joinMode==1){
			if(w.securityMode==WifiParameters.WPA2)
				cmds.add(new Pair<String, String>("set w p "+w.clientPass.replace(" ", "$"), "AOK"));
			cmds.add(new Pair<String, String>("set w j 1", "AOK"));//client join mode
			cmds.add(new Pair<String, String>("set i d "+(w.dhcp?"1":"0"), "AOK"));//1=dhcp for client join mode
			cmds.add(new Pair<String, String>("set i r "+w.port, "AOK"));//remote port
			// Spaces become '$' in passwords and SSIDs; parseReceivedData turns '$' back into
			// spaces only for SSIDs.
			cmds.add(new Pair<String, String>("set w s "+w.clientSsid.replace(" ", "$"), "AOK"));	
			} else if(w.joinMode==7){
				cmds.add(new Pair<String, String>("set i l "+w.port, "AOK"));//local port
				cmds.add(new Pair<String, String>("set w j 7", "AOK"));
				cmds.add(new Pair<String, String>("set i d "+(w.dhcp?"4":"0"), "AOK"));//4=dhcp for server join mode
				cmds.add(new Pair<String, String>("set a s "+w.serverSsid.replace(" ", "$"), "AOK"));
				if(w.securityMode==WifiParameters.WPA2)
					cmds.add(new Pair<String, String>("set a p "+w.serverPass.replace(" ", "$"), "AOK"));
			}
		// Static address commands depend only on dhcp, so they are sent for every joinMode,
		// including unknown ones.
		if(!w.dhcp){
			cmds.add(new Pair<String, String>("set i a "+w.address, "AOK"));//Address
			cmds.add(new Pair<String, String>("set i g "+w.gateway, "AOK"));//Gateway
			cmds.add(new Pair<String, String>("set i n "+w.netmask, "AOK"));//Netmask
		}

		// The module's own baud rate, which the serial path reopens at after the reboot.
		cmds.add(new Pair<String, String>("set u b "+w.baud, "AOK"));
		cmds.add(new Pair<String, String>("set c i 10", "AOK"));
		cmds.addAll(saveAndReboot);
		return cmds;
	}
	
     @Override
	public Callable<DeviceParameters> getCustomerResetTask(final ConcurrentArrayList<String> receivedCmds, final Connection conn) {
		return new Callable<DeviceParameters>(){

			@Override
			public DeviceParameters call() throws Exception {
				receivedCmds.clear();
				WifiParameters wifi = new WifiParameters();
				try{
					establishCommunication(wifi, conn, receivedCmds);
					if(!wifi.success){
						// Only a serial stream gets a second attempt at the other baud rate.
						if(conn.getStreamType()!=IoStream.STREAM_TYPE_SERIAL){
							return wifi;
						} else {
							// Toggles the baud: 9600 becomes 38400, and any other rate, for
							// example 115200, becomes 9600.
							conn.setBaud(conn.getbaud()==9600?38400:9600);
							establishCommunication(wifi, conn, receivedCmds);
							if(!wifi.success)
								return wifi;
						}
					}
					if(conn.getStreamType()==IoStream.STREAM_TYPE_SERIAL){
						// Globals is a process-wide singleton, so this rate is visible to the rest
						// of the program.
						Globals.getInstance().baud = conn.getbaud();
					}
					
					// Parsed here mainly to obtain deviceId for the SSID command below.
					parseReceivedData(wifi, receivedCmds);
					
					// per-call copy so the shared reset list is not altered
					List<Pair<String, String>> resetCmds = new ArrayList<Pair<String, String>>(msiReset);
					// msiReset has 10 entries, so size()-2 is 8 and the set a s command lands
					// right before save. An empty deviceId skips it.
					if(wifi.deviceId!=null && !wifi.deviceId.equals(""))					
						resetCmds.add(resetCmds.size()-2, new Pair<String, String>("set a s "+wifi.deviceId.replace(" ", "$"), "AOK"));
					
					for (Pair<String, String> p : resetCmds) {
						// Thread.interrupted() clears the flag, so the interruption is reported
						// here through ERROR_THREAD_INTERRUPTED instead.
						if(Thread.interrupted()){
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return wifi;
						}
						receivedCmds.clear();
						conn.sendString(p.first+"\r");
						
						// On a Wifi stream the reboot reply is not awaited.
						if(conn.getStreamType()==IoStream.STREAM_TYPE_WIFI && p.first.equals("reboot")){
							continue;
						}
						boolean response = waitForConfigResponse(receivedCmds, p.second);
						// A failed command does not stop the loop. Every command is still sent,
						// and each failure is listed in failedCmds with ERROR_NO_CMD_RESPONSE.
						if(!response){
							wifi.failedCmds.add(p.first);
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_NO_CMD_RESPONSE;	
						}
					}
					
					// These values are assigned to mirror the reset state; nothing is read back
					// from the module after the reboot, and success keeps whatever the loop left.
					wifi.securityMode = WifiParameters.OPEN;
					wifi.port = "2000";
					wifi.joinMode = 7;
					wifi.dhcp = true;
					wifi.serverSsid = wifi.deviceId;
					wifi.baud = 38400;
					wifi.serial = "";
					return wifi;
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					wifi.success = false;
					wifi.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				return wifi;
			}
			
		};
	}

	/**
	 * Sends the built commands. On a SerialConnection it then reopens at the requested baud if
	 * that changed, re-enters command mode, reads everything back and compares it with dp. Any
	 * exception other than an interruption ends with ERROR_COMM_ISSUE.
	 */
	@Override
	public Callable<DeviceParameters> getConfigTask(final DeviceParameters dp, final ConcurrentArrayList<String> receivedCmds, final Connection conn) {
		return new Callable<DeviceParameters>(){

			@Override
			public DeviceParameters call() throws Exception {
				receivedCmds.clear();
				WifiParameters wifi = new WifiParameters();
				try{
					establishCommunication(wifi, conn, receivedCmds);
					if(!wifi.success){
						if(conn.getStreamType()!=IoStream.STREAM_TYPE_SERIAL){
							return wifi;
						} else {
							conn.setBaud(conn.getbaud()==9600?38400:9600);
							establishCommunication(wifi, conn, receivedCmds);
							if(!wifi.success)
								return wifi;
						}
					}
					if(conn.getStreamType()==IoStream.STREAM_TYPE_SERIAL){
						Globals.getInstance().baud = conn.getbaud();
					}
					
					// A ClassCastException from buildCommands is caught below as ERROR_COMM_ISSUE.
					List<Pair<String, String>> cmds = buildCommands(dp);
					for (Pair<String, String> p : cmds) {
						if(Thread.interrupted()){
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return wifi;
						}
						receivedCmds.clear();
						conn.sendString(p.first+"\r");
						
						if(conn.getStreamType()==IoStream.STREAM_TYPE_WIFI && p.first.equals("reboot")){
							continue;
						}
						boolean response = waitForConfigResponse(receivedCmds, p.second);
						if(!response){
							wifi.failedCmds.add(p.first);
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_NO_CMD_RESPONSE;	
						}
					}
					// Read-back verification runs only for a SerialConnection. Other connections
					// return after the command loop, with success from establishCommunication
					// unless a command failed.
					if(conn instanceof SerialConnection){
						SerialConnection sc = (SerialConnection)conn;
						// dp.baud is the rate just sent with set u b, so the port is reopened at
						// that rate to keep talking to the rebooted module.
						if(dp.baud != sc.getSetting().baudRate){//changing baud rate
							sc.disconnect();
							SerialPortSetting sp = sc.getSetting();
							sp.baudRate = dp.baud;
							sc.setSetting(sp);
							conn.connect();
							// Fails only when an error message exists and the link is down. A
							// message alone, with the link up, continues.
							if(conn.getErrorMsg()!=null && !conn.isConnected()){
								wifi.success=false;
								wifi.errorCode=DeviceParameters.ERROR_COMM_ISSUE;		
								wifi.errMsg = conn.getErrorMsg();
								return wifi;
							}							
						}
						if(Thread.interrupted()){
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return wifi;
						}
						
						// The module was just sent reboot; this pause comes before trying to
						// re-enter command mode.
						Thread.sleep(1000);
												
						receivedCmds.clear();
						// No carriage return follows $$$, unlike every other command.
						conn.sendString("$$$");
						
						if(Thread.interrupted()){
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return wifi;
						}
						
						boolean response = waitForConfigResponse(receivedCmds, "CMD");
						if(!response){
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_CONFG_MODE;		
							return wifi;
						}
						
						receivedCmds.clear();
						conn.sendString("get everything\r");
						
						if(Thread.interrupted()){
							wifi.success=false;
							wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return wifi;
						}						
						
						// The result is not checked; parsing runs on whatever has arrived.
						response = waitForConfigResponse(receivedCmds, "<");
						parseReceivedData(wifi, receivedCmds);
						// equals checks only type and the inherited fields; compare then records
						// which Wi-Fi fields differ in inequalities.
						if(!wifi.equals(dp)){
							wifi.compare(dp);
							wifi.errorCode = DeviceParameters.ERROR_INTEGRITY_FAILURE;
							wifi.success=false;
						}						
						
						// Sent without waiting for a reply.
						conn.sendString("reboot\r");
					}				
					
				} catch (InterruptedException e) {					
					wifi.success = false;
					wifi.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				} catch (Exception e){
					wifi.success = false;
					wifi.errorCode = DeviceParameters.ERROR_COMM_ISSUE;
				}
				return wifi;
			}
			
		};
	}
	@Override
	public Callable<DeviceParameters> getReadTask(final ConcurrentArrayList<String> receivedCmds, final Connection conn) {
		return new Callable<DeviceParameters>(){

			@Override
			public DeviceParameters call() throws Exception {
				receivedCmds.clear();
				WifiParameters wifi = new WifiParameters();
				try{
					establishCommunication(wifi, conn, receivedCmds);
					if(!wifi.success){
						if(conn.getStreamType()!=IoStream.STREAM_TYPE_SERIAL){
							return wifi;
						} else {
							conn.setBaud(conn.getbaud()==9600?38400:9600);
							establishCommunication(wifi, conn, receivedCmds);
							if(!wifi.success)
								return wifi;
						}
					}
					if(conn.getStreamType()==IoStream.STREAM_TYPE_SERIAL){
						Globals.getInstance().baud = conn.getbaud();
					}
										
					parseReceivedData(wifi, receivedCmds);
					
				} catch (InterruptedException e) {
					wifi.success = false;
					wifi.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				} catch (Exception e){
					wifi.success = false;
					wifi.errorCode = DeviceParameters.ERROR_COMM_ISSUE;
				}
				return wifi;
			}
			
		};
	}
	@Override
	public Callable<DeviceParameters> getWebappTask(final ConcurrentArrayList<String> receivedCmds, final Connection conn) {
		return new Callable<DeviceParameters>(){
			
			@Override
			public DeviceParameters call() throws Exception {
				receivedCmds.clear();
				WifiParameters wifi = new WifiParameters();
				try{
					establishCommunication(wifi, conn, receivedCmds);
					if(!wifi.success){
						if(conn.getStreamType()!=IoStream.STREAM_TYPE_SERIAL){
							return wifi;
						} else {
							conn.setBaud(conn.getbaud()==9600?38400:9600);
							establishCommunication(wifi, conn, receivedCmds);
							if(!wifi.success)
								return wifi;
						}
					}
					if(conn.getStreamType()==IoStream.STREAM_TYPE_SERIAL){
						Globals.getInstance().baud = conn.getbaud();
					}
										
					parseReceivedData(wifi, receivedCmds);
					
					// The buffer is cleared once here, not before each of the three commands that
					// follow.
					receivedCmds.clear();
					conn.sendString("set c i 0\r");
					waitForConfigResponse(receivedCmds, "AOK");
					conn.sendString("save\r");
					waitForConfigResponse(receivedCmds, "Storing");
					conn.sendString("run web_app\r");
					waitForConfigResponse(receivedCmds, "*READY*");
					
				} catch (InterruptedException e) {
					wifi.success = false;
					wifi.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				return wifi;
			}
			
		};
	}
	
	@Override
	protected long getTimeout(){
		return 2000000000l;
	}
	
	/**
	 * Splits the buffer on '\n'. For each line, value is the text after the first '=', or the
	 * whole line if there is none. The first matching key in the chain wins. Lines that match no
	 * key are ignored.
	 */
	private void parseReceivedData(WifiParameters wifi, ConcurrentArrayList<String> receivedCmds){
		String[] spl = receivedCmds.get().split("\n");
		// The first SSID= line fills serverSsid; every later one overwrites clientSsid.
		boolean isClientSSID = false;
		// Only the first Pass= line is kept, as serverPass.
		boolean isServerPw = true;
		for (String s : spl) {
			try {
				String value = s.substring(s.indexOf('=')+1);
				if(s.contains("Baudrate=")){
					wifi.baud = Integer.parseInt(value);
				} else if(s.contains("IP=")){	
					wifi.address = s.substring(s.indexOf('=')+1, s.indexOf(':'));						
				}  else if(s.contains("NM=")){				
					wifi.netmask = value;						
				} else if(s.contains("GW=")){
					wifi.gateway = value;						
				} else if(s.contains("Passphrase=")){
					wifi.clientPass = value;
				} else if(s.contains("Pass=")){
					if(isServerPw){
						wifi.serverPass = value;
						isServerPw = false;
					}						
				} else if(s.contains("Auth=")){
					// Auth values other than WPA2 and OPEN leave securityMode unchanged.
					if(value.equals("WPA2"))
						wifi.securityMode = WifiParameters.WPA2;
					else if(value.equals("OPEN"))
						wifi.securityMode = WifiParameters.OPEN;
				} else if(s.contains("DHCP=")){
					// DHCP values other than these four and OFF leave dhcp unchanged.
					if(value.equals("SERVER") || value.equals("ON") || value.equals("CACHE") || value.equals("AUTOIP")){
						wifi.dhcp = true;					
					} else if(value.equals("OFF")){
						wifi.dhcp = false;
					}
				} else if(s.contains("REMOTE=")){
					wifi.commRemote = value;
				} else if(s.contains("DeviceId=")){
					wifi.deviceId = value;
					// The serial is cut from the whole line after its last '-': "DeviceId=ABC-123"
					// gives "123".
					if(s.contains("-"))
						wifi.serial = s.substring(s.lastIndexOf('-')+1);					
				} else if(s.contains("Join=")){
					wifi.joinMode = Integer.parseInt(value);
				} else if(s.contains("SSID=")){
					if(isClientSSID)
						wifi.clientSsid = value.replace("$", " ");
					else{
						wifi.serverSsid = value.replace("$", " ");
						isClientSSID = true;
					}					
				}					
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * First asks for the settings dump in case the module is already in command mode. If no '<'
	 * reply arrives, it sends $$$ to enter command mode and asks again. Failure is recorded in
	 * wifi rather than thrown; only an interruption throws.
	 */
	private void establishCommunication(WifiParameters wifi, Connection conn, ConcurrentArrayList<String> receivedCmds) throws InterruptedException {
		// The buffer is not cleared here, because every caller clears it just before calling.
		conn.sendString("get everything\r");		
		
			boolean response = waitForConfigResponse(receivedCmds, "<");
			if(!response){
				conn.sendString("$$$");
				
				if(Thread.interrupted()){
					wifi.success=false;
					wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
					throw new InterruptedException();
				}
				
				response = waitForConfigResponse(receivedCmds, "CMD");
				if(!response){
					wifi.success=false;
					wifi.errorCode=DeviceParameters.ERROR_CONFG_MODE;		
				} else {
					// Clearing drops the CMD reply, so the buffer holds only the settings dump for
					// parseReceivedData.
					receivedCmds.clear();
					conn.sendString("get everything\r");
					
					if(Thread.interrupted()){
						wifi.success=false;
						wifi.errorCode=DeviceParameters.ERROR_THREAD_INTERRUPTED;
						throw new InterruptedException();
					}						
					
					response = waitForConfigResponse(receivedCmds, "<");
					if(!response){
						wifi.success=false;
						wifi.errorCode=DeviceParameters.ERROR_CONFG_MODE;
					} else {
						wifi.success = true;
						wifi.errorCode = DeviceParameters.NO_ERROR;
					}
				}			
				
			} else {
				wifi.success = true;
				wifi.errorCode = DeviceParameters.NO_ERROR;
			}	
	}

}
