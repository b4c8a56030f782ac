package com.sellarel.cloud.measure.erouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellarel.cloud.measure.erouter.config.RouterConfigurator;
import com.sellarel.cloud.measure.erouter.config.UpgradeChecker;
import com.sellarel.cloud.measure.erouter.dlna.DlnaCallback;
import com.sellarel.cloud.measure.erouter.dlna.DlnaFile;
import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import devicesim.erouter.ERouterBox;
import devicesim.erouter.ShadowNativeDlna;

/**
 * Job 14: the app gives the eRouter box the home network over SOAP, finds the box through DLNA,
 * asks it about a firmware update and follows a recorder's upload to the end; choosing a box that
 * is not in reach is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowNativeDlna.class,
		instrumentedPackages = "com.sellarel.cloud.measure.erouter.dlna")
public class ERouterSetupTest {

	private final List<Integer> configSteps = new CopyOnWriteArrayList<Integer>();
	private final List<String> devices = new CopyOnWriteArrayList<String>();
	private final List<String> progress = new CopyOnWriteArrayList<String>();
	private final List<Boolean> upgrade = new CopyOnWriteArrayList<Boolean>();
	private volatile boolean plugged;

	@Test
	public void configureFindAndFollowUpload() throws Exception {
		System.setProperty("mcloud.erouter.host", "127.0.0.1");
		ERouterBox box = ERouterBox.start("127.0.0.1");
		try {
			RouterConfigurator configurator = new RouterConfigurator(RuntimeEnvironment.getApplication(),
					new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							configSteps.add(msg.what);
						}
					});
			assertEquals(-1, configurator.connectEr(0, "12345678"));

			configurator.configure("HomeNet", "p&ss<1>");
			await(() -> configSteps.contains(4));
			assertEquals("HomeNet", box.getSsid());
			assertEquals("p&ss<1>", box.getKey());

			NativeDlna dlna = NativeDlna.getInstance();
			dlna.addCallback(callback);
			dlna.startDMC("HomeNet", false);
			dlna.init();
			await(() -> devices.contains(ERouterBox.DEVICE_NAME));
			dlna.setLibrary(ERouterBox.DEVICE_NAME);
			assertEquals("127.0.0.1", dlna.getDeviceIp());
			assertEquals(ERouterBox.DEVICE_NAME, box.getLibrary());

			box.setNeedUpdate(true);
			UpgradeChecker.checkUpgradeStatus(dlna.getDeviceIp(), callback);
			await(() -> !upgrade.isEmpty());
			assertTrue(upgrade.get(0));

			box.uploadRecorder(2, 4096, 1024);
			await(() -> plugged && progress.contains("100/4") && progress.get(progress.size() - 1).endsWith("/5"));
			assertTrue(progress.contains("0/7") && progress.contains("25/4"));
			assertTrue(dlna.isFinished());
			dlna.removeCallback(callback);
		} finally {
			box.close();
		}
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue(condition.getAsBoolean());
	}

	private final DlnaCallback callback = new DlnaCallback() {
		@Override
		public void onDeviceAdded(String clientId) {
			devices.add(clientId);
		}

		@Override
		public void onFileAdded(DlnaFile f) {
			plugged = true;
		}

		@Override
		public void onFileRemoved() {
			plugged = false;
		}

		@Override
		public void onProgress(DlnaFile f, String p, String duration) {
			progress.add(p + "/" + duration);
		}

		@Override
		public void onUpgradeStatus(boolean update) {
			upgrade.add(update);
		}

		@Override
		public void onDisconnected() {
		}
	};
}
