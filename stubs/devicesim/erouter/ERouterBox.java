package devicesim.erouter;

import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the eRouter Wi-Fi box and for the native DLNA control-point library clinkc that
 * NativeDlna binds (libclinkc.so, not in the tree). Until it is given a home network the box shows
 * its own access point ({@link #AP_SSID}, WPA2, key {@link #AP_KEY}); the test side's
 * ShadowERouterWifi puts that in the phone's air under Robolectric. The box listens on loopback at
 * the port the app calls (8200) and answers the SOAP actions the app posts to /ctl/ContentDir:
 * WifiSsidAndKey (it keeps the home network's name and key and acknowledges with ReceivedFlag)
 * and ECGVersionUpdate (NeedToUpdate 0: its firmware is current). Its DLNA side plays the
 * library's part for NativeDlna: once the box was given a home network and the service runs, a
 * search finds its DLNA server
 * ({@link #DEVICE_NAME}), and a Holter recorder plugged into it exports its files with the item
 * and status callbacks the library makes (onDlnaDevice, onStatusProgress 0x1103/0x1104).
 * Under Robolectric a shadow of NativeDlna (in the tests) hands its native methods to this box.
 *
 * <pre>
 *   System.setProperty("mcloud.erouter.host", "127.0.0.1");
 *   ERouterBox box = ERouterBox.start("127.0.0.1");
 *   ...                                   // the app configures the box and finds it
 *   box.uploadRecorder(3, 4096, 1024);    // a recorder with 3 files of 4 KiB, sent in 1 KiB steps
 *   box.close();
 * </pre>
 */
public class ERouterBox {

	/** The port of the box's SOAP and DLNA services. */
	public static final int PORT = 8200;
	/** The DLNA server name the box announces: the library the app's upload screen chooses. */
	public static final String DEVICE_NAME = "OpenWrt DLNA Server";
	/** The box's own access point, shown until it is given a home network, and its key. */
	public static final String AP_SSID = "mCloud-ER";
	public static final String AP_KEY = "12345678";

	static final int DLNA_START_SERVICE = 0x1001;
	static final int DLNA_STOP_SERVICE = 0x1002;
	static final int DLNA_SEARCH = 0x1003;
	static final int DLNA_SET_LIBRARY = 0x1100;
	static final int DLNA_GET_EXPORT_STATUS = 0x1103;
	static final int DLNA_GET_EXPORT_ITEM = 0x1104;

	private static volatile ERouterBox current;

	private final String host;
	private final HttpServer server;

	private volatile String ssid;
	private volatile String key;

	private volatile NativeDlna engine;
	private volatile boolean serviceRunning;
	private volatile boolean announced;

	private ERouterBox(String host) throws IOException {
		this.host = host;
		server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
		server.createContext("/ctl/ContentDir", this::handle);
		server.start();
	}

	/** Starts the box on the given loopback address. */
	public static ERouterBox start(String host) throws IOException {
		current = new ERouterBox(host);
		return current;
	}

	/** The box that runs now, or null. */
	public static ERouterBox current() {
		return current;
	}

	public void close() {
		server.stop(0);
		if (current == this) {
			current = null;
		}
	}

	/** The home network the app gave the box, or null. */
	public String getSsid() {
		return ssid;
	}

	public String getKey() {
		return key;
	}

	// ---- SOAP ----

	private void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestHeaders().getFirst("SOAPACTION");
		String body = read(exchange.getRequestBody());
		String answer;
		int status = 200;
		if (action != null && action.endsWith("#WifiSsidAndKey")) {
			String s = unescape(element(body, "Ssid"));
			if (s == null || s.isEmpty()) {
				status = 500;
				answer = envelope("<s:Fault><faultstring>Invalid Args</faultstring></s:Fault>");
			} else {
				ssid = s;
				key = unescape(element(body, "Key"));
				answer = envelope("<u:WifiSsidAndKeyResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
						+ "<ReceivedFlag>1</ReceivedFlag></u:WifiSsidAndKeyResponse>");
			}
		} else if (action != null && action.endsWith("#ECGVersionUpdate")) {
			answer = envelope("<u:ECGVersionUpdateResponse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\">"
					+ "<NeedToUpdate>0</NeedToUpdate></u:ECGVersionUpdateResponse>");
		} else {
			status = 401;
			answer = envelope("<s:Fault><faultstring>Invalid Action</faultstring></s:Fault>");
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\r\n<s:Body>" + body
				+ "</s:Body>\r\n</s:Envelope>\r\n";
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static String unescape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	// ---- the native library clinkc, as NativeDlna calls it ----

	public int initEngine(NativeDlna dlna) {
		engine = dlna;
		return 0;
	}

	public int uninitEngine() {
		serviceRunning = false;
		announced = false;
		engine = null;
		return 0;
	}

	public int runOp(int op, int arg1, int arg2, String param) {
		NativeDlna dlna = engine;
		if (dlna == null) {
			return -1;
		}
		switch (op) {
		case DLNA_START_SERVICE:
			serviceRunning = true;
			return 0;
		case DLNA_STOP_SERVICE:
			serviceRunning = false;
			announced = false;
			return 0;
		case DLNA_SEARCH:
			// The box is on the phone's network only after it was given the home network.
			if (serviceRunning && ssid != null && !announced) {
				announced = true;
				dlna.onDlnaDevice(0, DEVICE_NAME, host, "");
			}
			return 0;
		case DLNA_SET_LIBRARY:
			return 0;
		default:
			return -1;
		}
	}

	// ---- the recorder plugged into the box ----

	/**
	 * A Holter recorder holding {@code files} files of {@code size} bytes is plugged in and the box
	 * exports them, reporting as the library does: the item range (disk on), reading, compressing,
	 * each item's bytes in steps of {@code step}, then done (5).
	 */
	public void uploadRecorder(int files, int size, int step) {
		NativeDlna dlna = engine;
		String range = String.format("%04x-%04x", 1, files);
		dlna.onStatusProgress(DLNA_GET_EXPORT_ITEM, "0001", range);
		state(dlna, 7);
		state(dlna, 3);
		for (int item = 1; item <= files; item++) {
			dlna.onStatusProgress(DLNA_GET_EXPORT_ITEM, String.format("%04x", item), range);
			for (int sent = step; sent < size; sent += step) {
				dlna.onStatusProgress(DLNA_GET_EXPORT_STATUS, "" + sent, "" + size);
			}
			dlna.onStatusProgress(DLNA_GET_EXPORT_STATUS, "" + size, "" + size);
		}
		state(dlna, 5);
	}

	private static void state(NativeDlna dlna, int state) {
		dlna.onStatusProgress(DLNA_GET_EXPORT_STATUS, "" + state, "" + state);
	}
}
