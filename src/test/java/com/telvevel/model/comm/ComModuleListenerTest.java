/*
 * Feeds text to ComModuleListener as a connection would and collects what it posts on an MBassador
 * bus. The test itself is the subscriber: its @Handler appends each message to receivedCmds, as
 * MainPresenter does. The tests check that carriage returns are dropped, that lines arrive whole
 * and in order, and that text without a line end is still posted.
 */
package com.telvevel.model.comm;

import static org.junit.Assert.assertEquals;

import com.telvevel.commsetup.utils.ConcurrentArrayList;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.listener.Handler;

import org.junit.Test;

public class ComModuleListenerTest {
	private final ConcurrentArrayList<String> receivedCmds = new ConcurrentArrayList<String>();

	/**
	 * Appends each line as MainPresenter.onCommReceived does.
	 */
	@Handler
	public void onCommReceived(String msg) {
		receivedCmds.add(msg);
	}

	@Test
	public void linesOfOneChunkArriveWholeAndInOrder() {
		MBassador<String> commBus = new MBassador<String>();
		commBus.subscribe(this);
		ComModuleListener listener = new ComModuleListener("test", commBus);
		// Six lines, each ending in CRLF. Joined, the posts must equal this text without its
		// carriage returns, and their count must be seven.
		String reply = "Baudrate=38400\r\nIP=192.168.1.1:2000\r\nAP SSID=A\r\nSSID=B\r\nDeviceId=MSI7000-1\r\n<1.0>\r\n";

		// Repeated 100 times, because a wrong order would not necessarily show on every run.
		for (int i = 0; i < 100; i++) {
			receivedCmds.clear();
			listener.onReceivedData(reply);
			assertEquals(reply.replace("\r", ""), receivedCmds.get());
			assertEquals(7, receivedCmds.size());
		}
	}

	@Test
	public void textWithoutCarriageReturnIsPosted() {
		MBassador<String> commBus = new MBassador<String>();
		commBus.subscribe(this);
		ComModuleListener listener = new ComModuleListener("test", commBus);

		// The first chunk ends mid-word and the second ends with a prompt and no line end. The
		// joined text shows the two chunks in order, and the trailing prompt is posted as well.
		listener.onReceivedData("Baudr");
		listener.onReceivedData("ate=38400\r\n<1.0> ");
		assertEquals("Baudrate=38400\n<1.0> ", receivedCmds.get());
	}
}
