/*
 * Drives an RF radio module through AT commands over a Connection, handing back RfParameters from
 * three Callable tasks: read, configure, and wizard configure. Each task first enters command mode
 * through establishCommunication, retrying once at the other of 9600 and 38400 baud, then stores
 * the baud that answered in Globals. The configure tasks send the list from buildCommands and
 * expect OK for each one. All three tasks then send the sixteen queries and parse the replies by
 * position, and the configure tasks compare the result with the requested parameters. The
 * receivedCmds list is cleared before every send, so each wait only sees entries added after that
 * command.
 */
package com.telvevel.commsetup.rf;

import com.telvevel.commsetup.data.DeviceParameters;
import com.telvevel.commsetup.data.Globals;
import com.telvevel.commsetup.parser.CommandParser;
import com.telvevel.commsetup.utils.ConcurrentArrayList;
import com.telvevel.core.comm.Connection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class RfCommandParser extends CommandParser {
	
	/**
	 * Number of "+++" attempts per establishCommunication call; with the baud fallback a task
	 * makes at most six attempts in all.
	 */
	private final static int NUM_RETRIES = 3;
	
	/**
	 * buildCommands appends this list last for every rfType, so ATWR (Write) is always the final
	 * command, after all other settings.
	 */
	private static final List<String> commonCmds = new ArrayList<String>();
	/**
	 * Appended by buildCommands only for RF_REMOTE, after the ATMY command carrying deviceId.
	 */
	private static final List<String> remoteCmds = new ArrayList<String>();
	/**
	 * Appended by buildCommands only for RF_RECEIVER, after ATIA with inputAddress and ATMY0.
	 */
	private static final List<String> scaleCmds = new ArrayList<String>();
	/**
	 * Appended by buildCommands only for RF_DEFAULTS, before commonCmds.
	 */
	private static final List<String> defaultCmds = new ArrayList<String>();
	/**
	 * The order fixes the index each reply gets in the three parsing blocks: 0 is baud, 7 is dio0,
	 * and 14 and 15 are joined into rfSerial. Reordering this list needs the same change in every
	 * parsing block.
	 */
	private static final List<String> queries = new ArrayList<String>();
	/**
	 * Reads only the two serial halves, which the wizard task checks before it writes anything.
	 */
	private static final List<String> simpleQueries = new ArrayList<String>();
	
	static {
		commonCmds.add("ATPL4"); //Power Level 
		commonCmds.add("ATSM1"); //Sleep Mode
		commonCmds.add("ATCE0"); //Coordinator Enable
		commonCmds.add("ATA10"); //End Device Association
		commonCmds.add("ATWR"); //Write
		
		remoteCmds.add("ATD33");
		remoteCmds.add("ATD23");
		remoteCmds.add("ATD13");
		remoteCmds.add("ATD03");
		
		remoteCmds.add("ATIAFFFFFFFFFFFFFFFF");
		remoteCmds.add("ATICF");
		
		scaleCmds.add("ATD35");
		scaleCmds.add("ATD25");
		scaleCmds.add("ATD15");
		scaleCmds.add("ATD05");
		
		scaleCmds.add("ATIC0");
		
		scaleCmds.add("ATT35"); 
		scaleCmds.add("ATT25"); 
		scaleCmds.add("ATT15"); 
		scaleCmds.add("ATT05"); 
		
		defaultCmds.add("ATD30");
		defaultCmds.add("ATD20");
		defaultCmds.add("ATD10");
		defaultCmds.add("ATD00");
		
		defaultCmds.add("ATIC0");
		defaultCmds.add("ATIAFFFFFFFFFFFFFFFF");
		defaultCmds.add("ATMY0");
		
		
		queries.add("ATBD");
		queries.add("ATCH");
		queries.add("ATID");
		queries.add("ATPL");
		queries.add("ATD3");
		queries.add("ATD2");
		queries.add("ATD1");
		queries.add("ATD0");
		queries.add("ATIA");
		queries.add("ATIC");
		queries.add("ATSM");
		queries.add("ATCE");
		queries.add("ATA1");
		queries.add("ATMY");
		queries.add("ATSH");
		queries.add("ATSL");
		
		simpleQueries.add("ATSH");
		simpleQueries.add("ATSL");

	}
	

	/**
	 * Reads the module without writing to it. The steps are command mode, the sixteen queries,
	 * then parsing into a blank RfParameters whose success and errorCode report the outcome.
	 */
	@Override 
	public Callable<DeviceParameters> getReadTask(ConcurrentArrayList<String> receivedCmds, 
			Connection conn) {
			
		
		return new Callable<DeviceParameters>() {
			public DeviceParameters call() {
				RfParameters rf = RfParameters.getBlankParameters();
				List<String> responses = new ArrayList<String>();
				receivedCmds.clear();
				int i = 0;
				try {
					establishCommunication(rf, conn, receivedCmds);
					
					// After three failed attempts the baud switches once, with 9600 becoming 38400
					// and any other rate 9600. Three more attempts follow, and a second failure
					// returns rf carrying ERROR_CONFG_MODE from establishCommunication.
					if(!rf.success)
					{
						conn.setBaud(conn.getbaud() == 9600 ? 38400 : 9600);
						establishCommunication(rf, conn, receivedCmds);
						if(!rf.success) //you tried.
							return rf;
					}
					
					Globals.getInstance().baud = conn.getbaud();	
					for(i = 0; i < queries.size(); i++) {
						
						// Thread.interrupted clears the flag, and checking it before each query
						// lets a cancelled task stop between commands instead of waiting out every
						// timeout.
						if(Thread.interrupted()) {
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return rf;
						}
						
						receivedCmds.clear();
						conn.sendString(queries.get(i) + "\r");
						boolean response = waitForResponse(receivedCmds);
						
						// A missed reply records the command and adds "" so later replies keep
						// their indices; the loop goes on with the remaining queries.
						if(!response)
						{
							rf.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
							rf.failedCmds.add(queries.get(i));
							rf.success = false;
							responses.add("");
						}
						else
							responses.add(receivedCmds.get(1).replace("\r", ""));
					}
					
					try
					{
						// A "" placeholder makes Integer.parseInt throw on any numeric field, so
						// one missed numeric query ends the task with ERROR_BAD_RESPONSE_FORMAT.
						// String fields keep "" instead.
						rf.baud = Integer.parseInt(responses.get(0));
						rf.channel = responses.get(1);
						rf.netId = responses.get(2);
						rf.powerLevel = Integer.parseInt(responses.get(3));
						rf.dio3 = Integer.parseInt(responses.get(4));
						rf.dio2 = Integer.parseInt(responses.get(5));
						rf.dio1 = Integer.parseInt(responses.get(6));
						rf.dio0 = Integer.parseInt(responses.get(7));
						rf.inputAddress = responses.get(8);
						rf.dioChangeDetect = responses.get(9);
						rf.sleepMode = Integer.parseInt(responses.get(10));
						rf.coordinatorEnable = Integer.parseInt(responses.get(11));
						rf.endDeviceAssociation = Integer.parseInt(responses.get(12));
						rf.deviceId = responses.get(13);
						rf.rfSerial = responses.get(14) + responses.get(15);
						
						// Any dio0 other than 0, 3 or 5 leaves rfType at the blank value 0, which
						// equals RF_REMOTE.
						if(rf.dio0 == 0)
							rf.rfType = RfParameters.RF_DEFAULTS;
						else if(rf.dio0 == 3)
							rf.rfType = RfParameters.RF_REMOTE;
						else if(rf.dio0 == 5)
							rf.rfType = RfParameters.RF_RECEIVER;
						
					}catch(NumberFormatException e)
					{
						e.printStackTrace();
						rf.errorCode = DeviceParameters.ERROR_BAD_RESPONSE_FORMAT;
						rf.success = false;
						return rf;
					}
					
				}catch(InterruptedException e) {
					// Reached from Thread.sleep in the waits or from establishCommunication. The
					// interruption is reported in rf rather than rethrown, so the Callable always
					// returns a result.
					rf.success = false;
					rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				
				return rf;
				
			}
		};
	
	}
	
	/**
	 * Before writing, it reads the serial through simpleQueries and rejects a module whose serial
	 * equals params.rfSerial. Otherwise it runs the same write, read-back and integrity check as
	 * getConfigTask.
	 */
	@Override
	public Callable<DeviceParameters> getWizardTask(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, Connection conn) {

		return new Callable<DeviceParameters>() {
			public DeviceParameters call() {
				RfParameters rf = RfParameters.getBlankParameters();
				// dp must be an RfParameters; anything else fails with ClassCastException when
				// call runs, not when the task is built.
				RfParameters params = (RfParameters)dp;
				List<String> responses = new ArrayList<String>();
				receivedCmds.clear();
				
				int i = 0;
				boolean response = false;
				
				try {

					establishCommunication(rf, conn, receivedCmds);
					
					
					if(!rf.success)
					{
						conn.setBaud(conn.getbaud() == 9600 ? 38400 : 9600);
						establishCommunication(rf, conn, receivedCmds);
						if(!rf.success) //you tried.
							return rf;
					}
					
					Globals.getInstance().baud = conn.getbaud();
					
					for(i = 0; i < simpleQueries.size(); i++) {

						if(Thread.interrupted()){
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return rf;
						}
						
						receivedCmds.clear();
						conn.sendString(simpleQueries.get(i) + "\r");
						boolean foundResponse = waitForResponse(receivedCmds);
						
						if(!foundResponse)
						{
							rf.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
							rf.failedCmds.add(simpleQueries.get(i));
							rf.success = false;
							responses.add("");
						}
						else
							responses.add(receivedCmds.get(1).replace("\r", ""));
					}
					
					// A missed half adds "", so for example a missing ATSL reply leaves the ATSH
					// reply alone as the serial.
					rf.rfSerial = responses.get(0) + responses.get(1);
					
					// ERROR_SERIALS_MATCH is returned before any configuration command is sent.
					if(rf.rfSerial.equals(params.rfSerial))
					{
						rf.success = false;
						rf.errorCode = DeviceParameters.ERROR_SERIALS_MATCH;
						return rf;
					}
					
					List<String> cmds = buildCommands(dp);
					
					for(String s: cmds)
					{
						if(Thread.interrupted())
						{
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return rf;
						}
						
						receivedCmds.clear();
						conn.sendString(s + "\r");
						// A command without OK is recorded, but the loop keeps going, so later
						// commands including ATWR are still sent.
						response = waitForConfigResponse(receivedCmds, "OK");
						
						if(!response)
						{
							rf.failedCmds.add(s);
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
						}
					}
					
					// Emptied so the query replies start again at index 0, matching the parsing
					// block.
					responses.clear();
					
					for(i = 0; i < queries.size(); i++) {
						
						if(Thread.interrupted()) {
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return rf;
						}
						
						receivedCmds.clear();
						conn.sendString(queries.get(i) + "\r");
						boolean foundResponse = waitForResponse(receivedCmds);
						
						if(!foundResponse)
						{
							rf.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
							rf.failedCmds.add(queries.get(i));
							rf.success = false;
							responses.add("");
						}
						else
							responses.add(receivedCmds.get(1).replace("\r", ""));
					}
					
					try
					{
						rf.baud = Integer.parseInt(responses.get(0));
						rf.channel = responses.get(1);
						rf.netId = responses.get(2);
						rf.powerLevel = Integer.parseInt(responses.get(3));
						rf.dio3 = Integer.parseInt(responses.get(4));
						rf.dio2 = Integer.parseInt(responses.get(5));
						rf.dio1 = Integer.parseInt(responses.get(6));
						rf.dio0 = Integer.parseInt(responses.get(7));
						rf.inputAddress = responses.get(8);
						rf.dioChangeDetect = responses.get(9);
						rf.sleepMode = Integer.parseInt(responses.get(10));
						rf.coordinatorEnable = Integer.parseInt(responses.get(11));
						rf.endDeviceAssociation = Integer.parseInt(responses.get(12));
						rf.deviceId = responses.get(13);
						rf.rfSerial = responses.get(14) + responses.get(15);
						
						if(rf.dio0 == 0)
							rf.rfType = RfParameters.RF_DEFAULTS;
						else if(rf.dio0 == 3)
							rf.rfType = RfParameters.RF_REMOTE;
						else if(rf.dio0 == 5)
							rf.rfType = RfParameters.RF_RECEIVER;
						
					}catch(NumberFormatException e)
					{
						e.printStackTrace();
						rf.errorCode = DeviceParameters.ERROR_BAD_RESPONSE_FORMAT;
						rf.success = false;
						return rf;
					}
					
					// The requested set is compared with what the module now reports. On a
					// mismatch, rf.compare fills rf.inequalities with the names of the differing
					// fields.
					if(!dp.equals(rf))
					{
						rf.compare(dp);
						rf.errorCode = DeviceParameters.ERROR_INTEGRITY_FAILURE;
						rf.success = false;
					}
						
				} catch(InterruptedException e) {
					rf.success = false;
					rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				
				return rf;

			}
		};

	}
	
	/**
	 * Same sequence as getWizardTask without the serial step: command mode, write every
	 * buildCommands entry, read back all queries, then the integrity check against dp.
	 */
	@Override 
	public Callable<DeviceParameters> getConfigTask(DeviceParameters dp, ConcurrentArrayList<String> receivedCmds, 
			Connection conn) {
		
		return new Callable<DeviceParameters>() {
			public DeviceParameters call() {
				receivedCmds.clear();
				RfParameters rf = RfParameters.getBlankParameters();
				List<String> responses = new ArrayList<String>();
				int i = 0;
				boolean response = false;
				
				try {
					
					establishCommunication(rf, conn, receivedCmds);
					
					
					if(!rf.success)
					{
						conn.setBaud(conn.getbaud() == 9600 ? 38400 : 9600);
						establishCommunication(rf, conn, receivedCmds);
						if(!rf.success) //you tried.
							return rf;
					}
					
					Globals.getInstance().baud = conn.getbaud();
					
					List<String> cmds = buildCommands(dp);
					
					for(String s: cmds)
					{
						if(Thread.interrupted())
						{
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return rf;
						}
						
						receivedCmds.clear();
						conn.sendString(s + "\r");
						response = waitForConfigResponse(receivedCmds, "OK");
						
						if(!response)
						{
							rf.failedCmds.add(s);
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
						}
					}
					
					for(i = 0; i < queries.size(); i++) {
						
						if(Thread.interrupted()) {
							rf.success = false;
							rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
							return rf;
						}
						
						receivedCmds.clear();
						conn.sendString(queries.get(i) + "\r");
						boolean foundResponse = waitForResponse(receivedCmds);
						
						if(!foundResponse)
						{
							rf.errorCode = DeviceParameters.ERROR_NO_CMD_RESPONSE;
							rf.failedCmds.add(queries.get(i));
							rf.success = false;
							responses.add("");
						}
						else
							responses.add(receivedCmds.get(1).replace("\r", ""));
					}
					
					try
					{
						rf.baud = Integer.parseInt(responses.get(0));
						rf.channel = responses.get(1);
						rf.netId = responses.get(2);
						rf.powerLevel = Integer.parseInt(responses.get(3));
						rf.dio3 = Integer.parseInt(responses.get(4));
						rf.dio2 = Integer.parseInt(responses.get(5));
						rf.dio1 = Integer.parseInt(responses.get(6));
						rf.dio0 = Integer.parseInt(responses.get(7));
						rf.inputAddress = responses.get(8);
						rf.dioChangeDetect = responses.get(9);
						rf.sleepMode = Integer.parseInt(responses.get(10));
						rf.coordinatorEnable = Integer.parseInt(responses.get(11));
						rf.endDeviceAssociation = Integer.parseInt(responses.get(12));
						rf.deviceId = responses.get(13);
						rf.rfSerial = responses.get(14) + responses.get(15);
						
						if(rf.dio0 == 0)
							rf.rfType = RfParameters.RF_DEFAULTS;
						else if(rf.dio0 == 3)
							rf.rfType = RfParameters.RF_REMOTE;
						else if(rf.dio0 == 5)
							rf.rfType = RfParameters.RF_RECEIVER;
						
					}catch(NumberFormatException e)
					{
						rf.errorCode = DeviceParameters.ERROR_BAD_RESPONSE_FORMAT;
						rf.success = false;
						return rf;
					}
					
					if(!dp.equals(rf))
					{
						rf.compare(dp);
						rf.errorCode = DeviceParameters.ERROR_INTEGRITY_FAILURE;
						rf.success = false;
					}
					
				}catch(InterruptedException e) {
					rf.success = false;
					rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				}
				
				return rf;
				
			}
		};
		
	}
	
	/**
	 * Builds the commands in a fixed order: baud, channel and network id first, then the type
	 * block, then commonCmds. A remote yields 3 + 1 + 6 + 5 = 15 commands. An rfType outside the
	 * three constants gets only the first three and commonCmds.
	 */
	private List<String> buildCommands(DeviceParameters dp) {

		RfParameters rf = (RfParameters)dp;
		List<String> cmds = new ArrayList<String>();
		
		cmds.add("ATBD" + rf.baud);
		cmds.add("ATCH" + rf.channel);
		cmds.add("ATID" + rf.netId);
		
		if(rf.rfType == RfParameters.RF_REMOTE)
		{
			// For remotes, getDefaultParameters sets deviceId to "0", so this is ATMY0 unless the
			// presenter supplied an id.
			cmds.add("ATMY" + rf.deviceId);
			cmds.addAll(remoteCmds);
		}
		else if(rf.rfType == RfParameters.RF_RECEIVER)
		{
			cmds.add("ATIA" + rf.inputAddress);
			cmds.add("ATMY0");
			cmds.addAll(scaleCmds);
		}
		else if(rf.rfType == RfParameters.RF_DEFAULTS)
		{
			cmds.addAll(defaultCmds);
		}
		
		cmds.addAll(commonCmds);
		
		return cmds;
	}
	
	/**
	 * Leaves the outcome in rf.success and rf.errorCode instead of returning it, so callers check
	 * rf.success after each call.
	 */
	private void establishCommunication(RfParameters rf, Connection conn, 
			ConcurrentArrayList<String> receivedCmds)
		throws InterruptedException {
		
		int i = 0;
		boolean response = false;
		
		do {
			if(Thread.interrupted()) {
				rf.success = false;
				rf.errorCode = DeviceParameters.ERROR_THREAD_INTERRUPTED;
				throw new InterruptedException();
			}
			//Enter AT command mode
			conn.sendString("+++");	
			// Uses the inherited waitForConfigResponse with "OK", the same check used for each
			// configuration command.
			response = waitForConfigResponse(receivedCmds, "OK");
			
		}while(++i < NUM_RETRIES && !response);
		
		if(!response)
		{
			rf.success = false;
			rf.errorCode = DeviceParameters.ERROR_CONFG_MODE;
		}
		else {
			rf.success = true;
			rf.errorCode = DeviceParameters.NO_ERROR;
		}
	}
	
	/**
	 * Polls every 50 ms until at least two entries are present or getTimeout nanoseconds pass.
	 * Callers read entry 1 as the reply, which this guarantees exists whenever it returns true.
	 */
	protected boolean waitForResponse(ConcurrentArrayList<String> receivedCmds) throws InterruptedException {
		long time = System.nanoTime();
		
		while(receivedCmds.size() < 2 && System.nanoTime() - time < getTimeout()) {
			Thread.sleep(50);
		}
		
		if(receivedCmds.size() > 1)
			return true;
		else
			return false;
	}
	
	@Override
	protected long getTimeout() {
		// 5,000,000,000 ns is 5 s, compared against System.nanoTime differences; the 50 ms sleep
		// can push the actual wait slightly past it.
		return 5000000000L;
	}

}
