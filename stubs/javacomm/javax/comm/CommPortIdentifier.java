/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves.
 * Lists and opens the machine's serial ports through jSerialComm.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;

	private final String name;
	private final String path;

	private CommPortIdentifier(com.fazecast.jSerialComm.SerialPort port) {
		name = port.getSystemPortName();
		path = port.getSystemPortPath();
	}

	/**
	 * One identifier for each serial port jSerialComm finds, named as it names them (ttyS0,
	 * ttyUSB9).
	 */
	public static Enumeration getPortIdentifiers() {
		Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
		for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			ids.add(new CommPortIdentifier(port));
		return ids.elements();
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return PORT_SERIAL;
	}

	/**
	 * Opens the port, trying again until timeout milliseconds have passed; a port that has gone
	 * away counts as one that cannot be opened.
	 */
	public SerialPort open(String owner, int timeout) throws PortInUseException {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			try {
				com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(path);
				if (port.openPort())
					return new SerialPort(port);
			} catch (com.fazecast.jSerialComm.SerialPortInvalidPortException e) {
			}
			if (System.currentTimeMillis() >= end)
				throw new PortInUseException();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new PortInUseException();
			}
		}
	}
}
