package com.telvevel.commsetup.data;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * GLOBALS
 * DESCRIPTION: This class is a thread-safe singleton that contains values that may need to be
 * referenced from numerous other files throughout the entire program.
 * </pre>
 *
 */

public final class Globals {

	/**
	 * Created eagerly when the class loads, so every caller shares this one object.
	 */
	private static final Globals instance = new Globals();

	/**
	 * getInstance() - static method that allows access to the singleton instance.
	 */
	public static final Globals getInstance() {
		return instance;
	}

	/**
	 * Constructor - basic initialization stuff
	 */
	private Globals() {
		// WiFi stays the default unless loadSettings reads another value from the file.
		connType = CONN_WIFI;
	}

	/**
	 * Both paths sit under the user's home directory. SETTINGS_FILE must stay inside
	 * SETTINGS_FOLDER, because mkdirs only creates the folder.
	 */
	private static final String SETTINGS_FILE = System.getProperty("user.home") + "/MSI Wifi Connect/settings.txt";
	private static final String SETTINGS_FOLDER = System.getProperty("user.home") + "/MSI Wifi Connect/";
	
	public static final boolean PUBLIC_RELEASE = true;

	// general constants
	public static final String APP_NAME = "MSI WiFi Connect";
	public static final String VERSION = "1.0";
	
	public static final int CONN_SERIAL = 0;
	public static final int CONN_WIFI = 1;
	public static final String DEFAULT_ADDRESS = "192.168.1.1";
	public static final String DEFAULT_PORT = "2000";
	
	// All of these settings get saved to the settings file.
	public int connType;
	public String commPort;
	public int baud;
	public String wifiIp = DEFAULT_ADDRESS;
	public int wifiPort = Integer.parseInt(DEFAULT_PORT);
	
	/**
	 * loadSettings() - loads the saved settings from the settings.txt file.
	 * If the file doesn't exist yet, an empty one is created.
	 * @return boolean - true on success, false on error.
	 */
	public boolean loadSettings() {
		System.out.println("Loading settings from " + SETTINGS_FILE);
		try {
			FileReader fr = new FileReader(SETTINGS_FILE);
			BufferedReader br = new BufferedReader(fr);
			String line, content = "";
			while ((line = br.readLine()) != null) content += line + "\n";
			br.close();
			
			// An empty file leaves every field at its default and counts as success. The file
			// created below on first run is empty.
			if (content == null || content.equals("")) return true;
			
			JSONObject o = new JSONObject(content);
			// Keys are read one at a time. If a later key is missing, the fields already read keep
			// their loaded values, and the JSONException branch writes those values back.
			connType = o.getInt("connType");
			commPort = o.getString("commPort");
			baud = o.getInt("baud");
			wifiIp = o.getString("wifiIp");
			wifiPort = o.getInt("wifiPort");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			try {
				// The folder may not exist on first run. Creating an empty file sends the next
				// load down the empty-content path.
				File f = new File(SETTINGS_FOLDER);
				f.mkdirs();
				FileOutputStream fos = new FileOutputStream(new File(SETTINGS_FILE));
				fos.flush();
				fos.close();
			} catch (IOException e1) {
				setErrorMessage(e1.getMessage());
				e1.printStackTrace();
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			setErrorMessage(e.getMessage());
			return false;
		} catch (JSONException e) {
			e.printStackTrace();
			setErrorMessage("Settings data corrupted - reverting to default settings.");
			// Rewrites the file from the in-memory values so the next load can parse it, but still
			// reports failure so errorMessage can be shown.
			writeSettings();
			return false;
		}
		return true;
	} // loadSettings()
	
	/**
	 * writeSettings() - writes the current settings to the settings file.
	 * @return boolean - true success, false on error.
	 */
	public boolean writeSettings() {
		JSONObject o = new JSONObject();
		o.put("connType", connType);
		// A null value would drop the key and fail every later load, so no port is stored as "".
		o.put("commPort", commPort == null ? "" : commPort);
		o.put("baud", baud);
		o.put("wifiIp", wifiIp);
		o.put("wifiPort", wifiPort);
		
		try {
			File f = new File(SETTINGS_FOLDER);
			f.mkdirs(); // Create the folder and all parent folders if they don't exist.
			// Every write replaces the whole file.
			FileOutputStream fos = new FileOutputStream(new File(SETTINGS_FILE));
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(o.toString().getBytes());
			bos.flush();
			bos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			setErrorMessage(e.getMessage());
			return false;
		}
	} // writeSettings()
	
	private String errorMessage;
	
	private void setErrorMessage(String msg) {
		errorMessage = msg;
	}
	
	/**
	 * Null until a load or write has failed, and holds only the most recent failure.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
