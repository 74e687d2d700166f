package com.telvevel.model.comm;

/**
 * Holds the name, line parameters and status of one serial port.
 */
public class SerialPortSetting {
	public String comportName;
	public int baudRate;
	public int dataBits;
	public int stopBits;
	public int parity;
	public int flowControl;

	public int status; // 1 - connected , 0 - disconnected
}
