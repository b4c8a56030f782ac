package devicesim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.MeasureDevice;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;

/**
 * The radio link of a device stand-in: it takes the place of the Bluetooth channel and discovery
 * of one device in BFactory. open() pipes what the device end writes to the app and hands the
 * bytes the app writes to fromApp; the link reports to MMeasureService's handler as the Bluetooth
 * helpers do: 1011 opening, 1012 opened (once the app's worker listens to it), 1014 closed, with the
 * device number over its parent type in arg1. Each stand-in adds its search and its device end.
 */
public abstract class SimulatedLink implements IChannel, IDiscovery {

	/** The device number the link reports. */
	protected final int deviceNumber;
	/** The size of the pipe to the app, bytes. */
	private final int pipeSize;

	protected String address;
	private PipedOutputStream toApp;
	private PipedInputStream appInput;
	private OutputStream appOutput;
	protected volatile boolean open;

	protected SimulatedLink(int deviceNumber, int pipeSize) {
		this.deviceNumber = deviceNumber;
		this.pipeSize = pipeSize;
	}

	/**
	 * Registers the device (this link's number, no other children) with this link in BFactory; it
	 * also answers to the numbers given (those of other tags the app names it by).
	 */
	protected final void register(DeviceType type, BFactory.ChannelType channel, boolean autoOpen, Class<?> worker,
			int... alsoNumbers) {
		MeasureDevice device = new MeasureDevice();
		device.type = type;
		device.childDeviceIds = new int[] { deviceNumber };
		device.channelType = channel;
		device.isAutoOpen = autoOpen;
		device.workerClass = worker;
		device.discovery = this;
		for (int number : alsoNumbers) {
			device.deviceId = number;
			BFactory.registerMeasureDevice(device);
		}
		device.deviceId = deviceNumber;
		BFactory.registerMeasureDevice(device);
	}

	public boolean isOpen() {
		return open;
	}

	/** The device goes out of range: the link closes and the service hears of it. */
	public void drop() {
		close();
		report(1014, 0, address);
	}

	/** The bytes the app writes to the open device; by default the device takes them silently. */
	protected void fromApp(byte[] b, int off, int len) {
	}

	/** The link is open, just before it reports that it is opening. */
	protected void opened() {
	}

	/** Calls tick every period (ms) on a thread of its own while the link stays open. */
	protected void whileOpen(String name, final long periodMillis, final Runnable tick) {
		Thread stream = new Thread(new Runnable() {
			@Override
			public void run() {
				while (open) {
					tick.run();
					try {
						Thread.sleep(periodMillis);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, name);
		stream.setDaemon(true);
		stream.start();
	}

	/** The link closes: after it is marked closed, before the pipe to the app is closed. */
	protected void closing() {
	}

	// ---- IChannel ----

	@Override
	public int open(DeviceType type, String addr) {
		address = addr;
		try {
			appInput = new PipedInputStream(pipeSize) {
				private boolean listened;

				/**
				 * The app's worker polls the link once its threads run: only then is the link reported
				 * open, as a Bluetooth helper reports it after the worker has its streams.
				 */
				@Override
				public synchronized int available() throws IOException {
					if (!listened) {
						listened = true;
						report(1012, 0, addr);
					}
					return super.available();
				}
			};
			toApp = new PipedOutputStream(appInput);
		} catch (IOException e) {
			return -1;
		}
		appOutput = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (!open) {
					throw new IOException("device gone");
				}
				fromApp(b, off, len);
			}
		};
		open = true;
		opened();
		report(1011, 0, addr);
		return 0;
	}

	@Override
	public int close() {
		open = false;
		closing();
		closeStreams();
		return 0;
	}

	@Override
	public InputStream getInputStream() {
		return appInput;
	}

	@Override
	public OutputStream getOutputStream() {
		return appOutput;
	}

	// ---- IDiscovery ----

	@Override
	public int init(Context context) {
		return 0;
	}

	@Override
	public int uninit(Context context) {
		return 0;
	}

	@Override
	public int research(DeviceType type, String filter) {
		return search(type, filter);
	}

	@Override
	public int cancel() {
		return 0;
	}

	@Override
	public boolean isProbable(String filter) {
		// the BLE link always searches first
		return false;
	}

	/**
	 * Searches as the BLE helper: 1002 when the scan starts, then 12288 for a device whose name
	 * makes it a child of the searched type, with the child in the upper bits.
	 */
	protected final int searchAsBle(DeviceType type, String name, String addr) {
		int searched = BFactory.getDeviceNum(type);
		post(1002, searched | BFactory.getChild(searched) << 16, 0, null);
		int child = BFactory.getChildType(type, name);
		if (child > 0) {
			post(12288, searched | child << 16, 0, name + "|" + addr);
		}
		return 0;
	}

	// ---- to the app ----

	/** Sends bytes to the app while the link is open; a broken pipe closes it. */
	protected final void write(byte[] bytes) {
		if (!open || toApp == null) {
			return;
		}
		try {
			toApp.write(bytes);
			toApp.flush();
		} catch (IOException e) {
			open = false;
		}
	}

	private void closeStreams() {
		try {
			if (toApp != null) {
				toApp.close();
			}
		} catch (IOException ignored) {
		}
	}

	/** Posts a link event to MMeasureService's handler, as the Bluetooth helpers do. */
	protected final void report(int what, int arg2, String obj) {
		post(what, deviceNumber << 16 | BFactory.getParentType(deviceNumber), arg2, obj);
	}

	private static void post(int what, int arg1, int arg2, String obj) {
		Handler handler;
		try {
			Field f = BFactory.class.getDeclaredField("mCallback");
			f.setAccessible(true);
			handler = (Handler) f.get(null);
		} catch (Exception e) {
			return;
		}
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
}
