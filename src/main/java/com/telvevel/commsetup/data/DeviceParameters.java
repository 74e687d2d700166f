/*
 * Holds the result and settings of one device task: a success flag, an error code with its failed
 * commands or message, baud, device and product type, and serial. getErrorMessage turns errorCode
 * into display text. compare fills inequalities with labels for the fields that differ, and equals
 * matches on baud alone. The class is abstract, so instances come from subclasses.
 */
package com.telvevel.commsetup.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceParameters { 
	
	/**
	 * Values for errorCode. getErrorMessage has text for 1 through 6, while 0, 7 and any other
	 * value give an empty string.
	 */
	public static final int NO_ERROR = 0;
	public static final int ERROR_CONFG_MODE = 1;
	public static final int ERROR_NO_CMD_RESPONSE = 2;
	public static final int ERROR_INTEGRITY_FAILURE = 3;
	public static final int ERROR_COMM_ISSUE = 4;
	public static final int ERROR_SERIALS_MATCH = 5;
	public static final int ERROR_BAD_RESPONSE_FORMAT = 6;
	public static final int ERROR_THREAD_INTERRUPTED = 7;

	public static final int TASK_WRITE = 0;
	public static final int TASK_READ = 1;


	
	public boolean success = true;
	public List<String> failedCmds = new ArrayList<>();
	public int errorCode;
	public int baud;
	/**
	 * Starts at -1 rather than the int default 0, so an unset device type never equals type 0.
	 */
	public int deviceType = -1;
	public int productType;
	public boolean updateUi = true;
	public String errMsg;
	public int taskType;
	
	/**
	 * The list object is never replaced; compare clears and refills it in place.
	 */
	public final List<String> inequalities = new ArrayList<>();
	public String serial;
	
	public String getErrorMessage() {
		if (errorCode == ERROR_CONFG_MODE) return "entering config mode.";
		else if (errorCode == ERROR_NO_CMD_RESPONSE) {
			String msg = "reading commands: ";
			// Each command gets a trailing separator, so failed commands A and B give "reading
			// commands: A, B, ", and an empty list leaves just "reading commands: ".
			for (String cmd : failedCmds) msg += cmd + ", ";
			return msg;
		}
		else if (errorCode == ERROR_INTEGRITY_FAILURE) return "Integrity check failure.";
		else if (errorCode == ERROR_COMM_ISSUE) return errMsg;
		else if (errorCode == ERROR_SERIALS_MATCH) return "Please swap out RF modules before proceeding.";
		else if (errorCode == ERROR_BAD_RESPONSE_FORMAT) return "There was an error parsing the module's response.";
		else return "";
	} 
	

	/**
	 * Compares this object against the input and records the names of the
	 * fields that differ in the inequalities list.
	 * @param dp - the DeviceParameters object to compare against 
	 */
	public void compare(DeviceParameters dp) { 
		// Cleared first so labels from an earlier comparison do not pile up.
		inequalities.clear();
		if (success != dp.success) inequalities.add("Success");
		if (!failedCmds.equals(dp.failedCmds)) inequalities.add("Failed Cmds");
		if (errorCode != dp.errorCode) inequalities.add("Error Code");
		if (baud != dp.baud) inequalities.add("Baud Rate");
		if (deviceType != dp.deviceType) inequalities.add("Device Type");
		if (taskType != dp.taskType) inequalities.add("Task Type");
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeviceParameters)) return false;
		if (this == o) return true;
		DeviceParameters dp = (DeviceParameters)o;
		// Only baud decides equality, so two objects with the same baud but different error codes
		// or device types still count as equal.
		if (this.baud == dp.baud) return true;
		else return false;
	}
	
} // class DeviceParameters
