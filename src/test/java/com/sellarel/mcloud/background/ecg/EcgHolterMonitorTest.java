package com.sellarel.mcloud.background.ecg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.sellarel.mcloud.background.MMeasureService;
import com.sellarel.mcloud.data.bean.java.EcgSlice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import devicesim.ecg.HolterSimulator;

/**
 * ECG multi-lead (device 6): the measuring service opens the simulated Holter through the
 * app's EcgWorker and EcgProtocal, starts monitoring, and hands on the live ECG slices the
 * recorder pushes, sample for sample; a request the protocol cannot pack (a 2-byte time for a
 * history slice) is not sent, and the link still answers the next command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EcgHolterMonitorTest {

	private static final int HOLTER = 6 | 6 << 16;

	private final List<Message> replies = new ArrayList<Message>();

	@Test
	public void monitorLiveWave() throws Exception {
		MMeasureService service = Robolectric.buildService(MMeasureService.class).create().get();
		HolterSimulator holter = HolterSimulator.holter();
		short[] wave = new short[2500];
		for (int i = 0; i < wave.length; i++) {
			wave[i] = (short) (i % 200 == 0 ? 1200 : (int) (80 * Math.sin(i * Math.PI / 50)));
		}
		holter.setRecording(wave);

		Messenger serviceMessenger = open(service);

		serviceMessenger.send(command(2, 10, null));
		await(200, 10);
		assertTrue(holter.isMonitoring());

		holter.pushLive(0, 2000);
		short[] received = new short[500];
		int filled = 0;
		for (int i = 0; i < 200 && filled < received.length; i++) {
			idle();
			filled = 0;
			for (Message m : replies) {
				if (m.what == 200 && m.arg2 == 53) {
					byte[] detail = (byte[]) ((Map<?, ?>) m.obj).get("detail");
					EcgSlice slice = EcgSlice.read(detail, 0, detail.length);
					int first = (((slice.timeStamp >> 16) & 0xFFFF) * 30000 + ((slice.timeStamp >> 8) & 0xFF) * 1000
							+ (slice.timeStamp & 0xFF) * 4) / 4;
					System.arraycopy(slice.ecgChanel, 0, received, first, slice.ecgChanel.length);
					filled += slice.ecgChanel.length;
				}
			}
		}
		short[] expected = new short[500];
		System.arraycopy(wave, 0, expected, 0, 500);
		assertArrayEquals(expected, received);

		serviceMessenger.send(command(2, 58, new byte[] { 0, 1 }));
		serviceMessenger.send(command(2, 9, null));
		assertEquals(80, ((byte[]) ((Map<?, ?>) await(200, 9).obj).get("detail"))[0]);
		for (Message m : replies) {
			assertTrue(m.what != 200 || m.arg2 != 58);
		}
	}

	/**
	 * The service ends (its last screen has gone) while the recorder is open: it lets go of the
	 * recorder's link and of the wake lock it took for it.
	 */
	@Test
	public void destroyWhileOpenReleasesTheRecorderAndTheWakeLock() throws Exception {
		ServiceController<MMeasureService> controller = Robolectric.buildService(MMeasureService.class).create();
		HolterSimulator holter = HolterSimulator.holter();

		open(controller.get());
		assertTrue(holter.isOpen());

		controller.destroy();
		assertFalse(holter.isOpen());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	/**
	 * Opens the simulated recorder through the service, as the screens do; returns the service's
	 * messenger.
	 */
	private Messenger open(MMeasureService service) throws Exception {
		Messenger serviceMessenger = new Messenger(service.onBind(new Intent()));
		Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(Message.obtain(msg));
			}
		});
		Message open = Message.obtain(null, 1, HOLTER, 0, "00:11:22:33:44:66");
		open.replyTo = client;
		serviceMessenger.send(open);
		assertEquals("00:11:22:33:44:66", await(100, 1012).obj);
		return serviceMessenger;
	}

	private static Message command(int what, int cmd, byte[] data) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		return Message.obtain(null, what, HOLTER, cmd, params);
	}

	private void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** Waits for the service's reply with this what and arg2. */
	private Message await(int what, int arg2) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			for (Message m : replies) {
				if (m.what == what && m.arg2 == arg2) {
					return m;
				}
			}
		}
		throw new AssertionError("no reply " + what + "/" + arg2 + " in " + replies.size() + " replies");
	}
}
