/*
 * Stand-in for the RN-171 Wi-Fi module, a device this machine does not have. It is written from
 * what WifiCommandParser sends and reads, and answers over TCP on 127.0.0.1 as the module does
 * over its Wifi or serial link. Every client shares one set of settings.
 *
 * Start: java stubs/module/Rn171StandIn.java 2000
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Rn171StandIn {

	/**
	 * Settings keyed by the letters of their "set" command, as sent; a module fresh from the
	 * reset sequence.
	 */
	private static final Map<String, String> settings = new LinkedHashMap<String, String>();
	static {
		String deviceId = "MSI7000-1234";
		settings.put("w a", "0");
		settings.put("w p", "");
		settings.put("w j", "7");
		settings.put("w s", "");
		settings.put("i d", "4");
		settings.put("i a", "192.168.1.1");
		settings.put("i g", "192.168.1.1");
		settings.put("i n", "255.255.255.0");
		settings.put("i l", "2000");
		settings.put("i r", "2000");
		settings.put("o d", deviceId);
		settings.put("c r", "");
		settings.put("c i", "10");
		settings.put("a s", deviceId);
		settings.put("a p", "");
		settings.put("u b", "38400");
	}
	private static final Map<String, String> AUTH = Map.of("0", "OPEN", "2", "WPA2");
	private static final Map<String, String> DHCP = Map.of("0", "OFF", "1", "ON", "4", "SERVER");
	private static final Set<String> BAUDS = Set.of("2400", "4800", "9600", "19200", "38400", "57600", "115200", "230400", "460800", "921600");

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
		System.out.println("RN-171 stand-in listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			final Socket client = server.accept();
			new Thread(() -> serve(client)).start();
		}
	}

	/**
	 * Data mode until "$$$", then one command per "\r" until reboot or exit.
	 */
	private static void serve(Socket client) {
		try (Socket s = client) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			boolean commandMode = false;
			int dollars = 0;
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (!commandMode) {
					dollars = c == '$' ? dollars + 1 : 0;
					if (dollars == 3) {
						commandMode = true;
						dollars = 0;
						reply(out, "CMD");
					}
				} else if (c == '\r') {
					String cmd = line.toString().trim();
					line.setLength(0);
					System.out.println("> " + cmd);
					reply(out, answer(cmd));
					commandMode = !cmd.equals("reboot") && !cmd.equals("exit");
				} else if (c != '\n') {
					line.append((char) c);
				}
			}
		} catch (IOException e) {
			System.out.println("client gone: " + e.getMessage());
		}
	}

	private static String answer(String cmd) {
		synchronized (settings) {
			switch (cmd) {
			case "get everything":
				return everything();
			case "save":
				return "Storing in config";
			case "reboot":
				return "*Reboot*";
			case "run web_app":
				return "*READY*";
			case "exit":
				return "EXIT";
			}
			String[] parts = cmd.split(" ", 4);
			if (parts.length < 4 || !parts[0].equals("set") || parts[3].isEmpty())
				return "ERR";
			String key = parts[1] + " " + parts[2], value = parts[3];
			if (!settings.containsKey(key)
					|| (key.equals("w a") && !AUTH.containsKey(value))
					|| (key.equals("i d") && !DHCP.containsKey(value))
					|| (key.equals("u b") && !BAUDS.contains(value))
					|| ((key.equals("w s") || key.equals("a s")) && value.length() > 32))
				return "ERR";
			settings.put(key, value);
			return "AOK";
		}
	}

	/**
	 * One Key=Value line per setting, the access point's SSID before the client's, then the
	 * prompt.
	 */
	private static String everything() {
		return "Baudrate=" + settings.get("u b")
				+ "\r\nIP=" + settings.get("i a") + ":" + settings.get("i l")
				+ "\r\nNM=" + settings.get("i n")
				+ "\r\nGW=" + settings.get("i g")
				+ "\r\nRemotePort=" + settings.get("i r")
				+ "\r\nAuth=" + AUTH.get(settings.get("w a"))
				+ "\r\nDHCP=" + DHCP.get(settings.get("i d"))
				+ "\r\nJoin=" + settings.get("w j")
				+ "\r\nAP SSID=" + settings.get("a s")
				+ "\r\nAP Pass=" + settings.get("a p")
				+ "\r\nSSID=" + settings.get("w s")
				+ "\r\nPassphrase=" + settings.get("w p")
				+ "\r\nREMOTE=" + settings.get("c r")
				+ "\r\nCommIdle=" + settings.get("c i")
				+ "\r\nDeviceId=" + settings.get("o d")
				+ "\r\n<1.0>";
	}

	/**
	 * Sends the whole reply in one write, ended by "\r\n".
	 */
	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}
}
