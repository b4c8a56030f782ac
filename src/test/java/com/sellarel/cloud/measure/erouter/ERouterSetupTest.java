package com.sellarel.cloud.measure.erouter;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.next;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import devicesim.erouter.ERouterBox;
import devicesim.erouter.ShadowERouterWifi;
import devicesim.erouter.ShadowNativeDlna;

/**
 * The ECG data centre's configure button opens the eRouter setup. It finds the box's own
 * network, refuses to go on without the home network's password, joins the box and gives it the
 * home network over SOAP, goes back to the home network and finds the box there through DLNA;
 * the upload screen then shows the box's firmware state and follows a recorder's upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowERouterWifi.class, ShadowNativeDlna.class },
		instrumentedPackages = "com.sellarel.cloud.measure.erouter.dlna")
public class ERouterSetupTest {

	@BeforeClass
	public static void startServer() {
		TestBackend.get();
	}

	@Test
	public void boxIsGivenTheHomeNetworkAndFoundOnIt() throws Exception {
		String host = "127.0.0." + (2 + new java.util.Random().nextInt(250)); // the box's port is fixed: a loopback address of its own
		System.setProperty("mcloud.erouter.host", host);
		ERouterBox box = ERouterBox.start(host);
		try {
			MeasureGroupsFixture.signIn("13900000614");
			ShadowERouterWifi.home("HomeNet", "p&ss<1>");
			MeasureFactory.getModuleByType(DeviceType2.ECG).toDataCenter(Robolectric.setupActivity(Activity.class));
			MeasureDataActivity centre = next(MeasureDataActivity.class);
			centre.getSupportActionBar().getCustomView().findViewById(com.sellarel.mchat.R.id.actionbar_configure)
					.performClick();
			ERouterActivity screen = next(ERouterActivity.class);

			View connect = screen.findViewById(R.id.connect);
			assertTrue(within(12000, () -> connect.isShown() && connect.isEnabled()));
			assertEquals("HomeNet", ((TextView) screen.findViewById(R.id.network)).getText().toString());
			connect.performClick();
			assertEquals(screen.getString(R.string.wifi_psw_hint), ShadowToast.getTextOfLatestToast());
			((EditText) screen.findViewById(R.id.password)).setText("p&ss<1>");
			connect.performClick();

			assertTrue(within(20000, () -> screen.getSupportFragmentManager().findFragmentById(
					com.sellarel.subscribe.R.id.measure_data_container) instanceof ErouterUploadFragment));
			assertEquals("HomeNet", box.getSsid());
			assertEquals("p&ss<1>", box.getKey());
			assertEquals("HomeNet", screen.getSharedPreferences("erouter_config", Context.MODE_PRIVATE)
					.getString("default_wifi", ""));
			TextView firmware = screen.findViewById(R.id.upgrade_status);
			assertTrue(within(5000, () -> "已最新".equals(firmware.getText().toString())));

			box.uploadRecorder(2, 4096, 1024);
			assertTrue(within(5000, () -> screen.findViewById(R.id.upload_finished).isShown()));
		} finally {
			box.close();
		}
	}
}
