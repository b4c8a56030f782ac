package devicesim;

import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;

/**
 * Stand-in for the native DLNA control point of the library "clinkc" (NativeDlna's native
 * methods), which is not in the tree: under Robolectric a shadow of NativeDlna (in the tests)
 * hands the native calls here. It plays one eRouter box on the local network: once the service is
 * started, a search finds the box (its name begins with "OpenWrt", as the app expects) through
 * NativeDlna.onDlnaDevice, and a test reports the box's upload with transfer and progress.
 */
public final class DlnaBoxSimulator {

	/** The box's DLNA name. */
	public static final String NAME = "OpenWrt-mCloud-ER";

	/** Where the box answers (this machine, where the test serves the box's SOAP port). */
	public static String address = "127.0.0.1";

	private static NativeDlna engine;

	private static boolean running;

	private static String library;

	private DlnaBoxSimulator() {
	}

	public static int initEngine(NativeDlna dlna) {
		engine = dlna;
		return 0;
	}

	public static int uninitEngine(NativeDlna dlna) {
		running = false;
		engine = null;
		return 0;
	}

	/** The control point's operations: start (0x1001), stop (0x1002), search (0x1003), library (0x1100). */
	public static int runOp(NativeDlna dlna, int op, int arg1, int arg2, String param) {
		engine = dlna;
		switch (op) {
			case 0x1001:
				running = true;
				break;
			case 0x1002:
				running = false;
				break;
			case 0x1003:
				if (running) {
					dlna.onDlnaDevice(0, NAME, address, library);
				}
				break;
			case 0x1100:
				library = param;
				break;
			default:
				break;
		}
		return 0;
	}

	/** The box starts sending one item (its id) of the recorder disk's range (e.g. "1-8"). */
	public static void reportItem(String itemId, String range) {
		if (engine != null) {
			engine.onStatusProgress(0x1104, itemId, range);
		}
	}

	/** The box's upload status: progress and transfer id as the box sends them. */
	public static void reportProgress(String progress, String transferId) {
		if (engine != null) {
			engine.onStatusProgress(0x1103, progress, transferId);
		}
	}

	/** The box leaves the network. */
	public static void disappear() {
		if (engine != null) {
			engine.onDlnaDevice(2, NAME, address, library);
		}
	}
}
