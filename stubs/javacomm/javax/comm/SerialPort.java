/*
 * Stand-in for the Java Communications API (javax.comm), which no registry serves.
 * An open serial port; the work is done by jSerialComm.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private final com.fazecast.jSerialComm.SerialPort port;
	private int receiveThreshold;

	SerialPort(com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
	}

	/**
	 * Stop bits 1, 2 and 3 (1.5) and parities none, odd, even, mark and space, as javax.comm
	 * numbers them.
	 */
	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws UnsupportedCommOperationException {
		int jscStopBits = stopBits == 2 ? com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS
				: stopBits == 3 ? com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS
				: com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
		if (!port.setComPortParameters(baudrate, dataBits, jscStopBits, parity))
			throw new UnsupportedCommOperationException();
	}

	/**
	 * Only FLOWCONTROL_NONE (0) is supported.
	 */
	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		if (flowcontrol != 0 || !port.setFlowControl(com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED))
			throw new UnsupportedCommOperationException();
	}

	/**
	 * A read then blocks until at least one byte is there.
	 */
	public void enableReceiveThreshold(int thresh) throws UnsupportedCommOperationException {
		if (thresh != 1 || !port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0))
			throw new UnsupportedCommOperationException();
		receiveThreshold = thresh;
	}

	public boolean isReceiveThresholdEnabled() {
		return receiveThreshold > 0;
	}

	/**
	 * The driver's own buffer is used, whatever its size.
	 */
	public void setInputBufferSize(int size) {
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void removeEventListener() {
		port.removeDataListener();
	}

	public void close() {
		port.closePort();
	}
}
