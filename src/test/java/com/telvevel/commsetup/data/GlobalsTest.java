/*
 * Checks Globals.writeSettings and loadSettings against settings.txt under user.home. @Before
 * deletes the file, so each test starts without one. The Globals singleton is shared by all tests
 * and its fields are not reset between them, so each test sets the fields its assertions rely on.
 */
package com.telvevel.commsetup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/**
 * The settings file under user.home, which the build points at a folder of its own.
 */
public class GlobalsTest {
	/**
	 * The same path the settings are read from and written to, so the tests can delete the file or
	 * write into it.
	 */
	private final File file = new File(System.getProperty("user.home") + "/MSI Wifi Connect/settings.txt");
	private final Globals g = Globals.getInstance();

	@Before
	public void removeFile() {
		// delete returns false when there is no file; the result is ignored.
		file.delete();
	}

	@Test
	public void writtenSettingsLoadBack() {
		// With no file, loadSettings still returns true, and it creates the file.
		assertTrue(g.loadSettings());
		assertTrue("first run creates the file", file.exists());

		g.connType = Globals.CONN_SERIAL;
		g.commPort = "ttyUSB9";
		g.baud = 9600;
		g.wifiIp = "127.0.0.1";
		g.wifiPort = 2001;
		assertTrue(g.writeSettings());
		// Each field is overwritten with another value so that the asserts after the load can pass
		// only if loadSettings read the values from the file.
		g.connType = Globals.CONN_WIFI;
		g.commPort = null;
		g.baud = 0;
		g.wifiIp = null;
		g.wifiPort = 0;

		assertTrue(g.loadSettings());
		assertEquals(Globals.CONN_SERIAL, g.connType);
		assertEquals("ttyUSB9", g.commPort);
		assertEquals(9600, g.baud);
		assertEquals("127.0.0.1", g.wifiIp);
		assertEquals(2001, g.wifiPort);
	}

	@Test
	public void settingsWithNoPortChosenLoadBack() {
		// A null serial port is written, and the load must still succeed and restore the other
		// fields.
		g.commPort = null;
		g.wifiIp = "127.0.0.1";
		assertTrue(g.writeSettings());
		g.wifiIp = null;

		assertTrue(g.getErrorMessage(), g.loadSettings());
		assertEquals("127.0.0.1", g.wifiIp);
	}

	@Test
	public void corruptedFileRevertsAndIsRewritten() throws IOException {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write("{not json");
		w.close();
		g.commPort = "ttyS0";

		// Content that cannot be parsed makes loadSettings return false with this message. The
		// next load succeeds, so the failed load wrote default settings back to the file.
		assertFalse(g.loadSettings());
		assertEquals("Settings data corrupted - reverting to default settings.", g.getErrorMessage());
		assertTrue("the rewritten file loads", g.loadSettings());
	}
}
