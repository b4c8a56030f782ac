package com.sellarel.cloud.measure.bloodoxygenlong;

import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenMeasureTest.await;
import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import devicesim.DeviceSimulator;
import devicesim.ShadowDecode;

/**
 * Two long measurements on the simulated
 * oximeter sample SpO2 and pulse every 2 s; each may be completed only after 30 s, is saved with
 * its averages, reaches the backend stand-in, opens on its detail and is listed in the data
 * centre. A finger taken out of the probe is refused: the abnormal-measure dialog, completing barred.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDecode.class, instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class BloodOxygenLongMeasureTest {

	@Test
	public void measureTwiceShowInDataCentreAndRefuseFingerOut() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = MeasureGroupsFixture.signIn("13900001616");
		MeasureGroupsFixture.measureService();
		ModuleController<?> module = DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.OXYL);
		MeasureDataActivity detail = null;
		for (int[] reading : new int[][] { { 96, 70 }, { 92, 81 } }) {
			DeviceSimulator oximeter = DeviceSimulator.oximeter();
			ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class,
					MeasureActivity.createIntent(app, module.getMeasureFragmentProxy(), null, 0)).setup();
			MeasureActivity activity = flow.get();
			assertTrue(await(() -> activity.findViewById(R.id.oxygen_connect_start_btn).isEnabled()));
			activity.findViewById(R.id.oxygen_connect_start_btn).performClick();
			assertTrue(await(() -> activity.findViewById(R.id.oxygen_measure_complete) != null));
			if (detail == null) { // the first time the finger is not yet in the probe
				oximeter.sendNoFinger();
				assertTrue(await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
				assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.measure_abnormal)));
				assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.insert_spo2)));
				assertFalse(activity.findViewById(R.id.oxygen_measure_complete).isEnabled());
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			// completing is allowed after 30 s of the wall clock, while the samples are taken every 2 s
			long end = System.currentTimeMillis() + 45000;
			while (!activity.findViewById(R.id.oxygen_measure_complete).isEnabled() && System.currentTimeMillis() < end) {
				oximeter.send(reading[0], reading[1]);
				Thread.sleep(400);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			}
			activity.findViewById(R.id.oxygen_measure_complete).performClick();
			int count = detail == null ? 1 : 2;
			assertTrue(await(() -> MeasureGroupsFixture.synced("oxyl", account).size() == count));
			JsonObject record = MeasureGroupsFixture.synced("oxyl", account).get(count - 1);
			assertEquals(2, record.get("value_period").getAsInt());
			// the completed measurement opens on its detail, which shows its averages
			detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
			assertEquals(reading[0], record.get("value1_avg").getAsInt());
			assertEquals(app.getString(R.string.measurea_oxyl_detail_values, reading[0], reading[0], reading[0]),
					((TextView) detail.findViewById(R.id.measurea_oxyl_detail_oxygen)).getText().toString());
			flow.destroy();
			assertTrue(await(() -> !oximeter.isOpen()));
		}

		module.toDataCenter(detail);
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		ExpandableListView list = MeasureGroupsFixture.firstMonth(centre);
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(await(() -> shows(list, "92%")));
		// a record of the list opens on its detail (the newest first; flat position 0 is the list's header)
		list.performItemClick(null, 2, 0);
		assertTrue(await(() -> centre.findViewById(R.id.measurea_oxyl_detail_oxygen) != null));
		assertEquals(app.getString(R.string.measurea_oxyl_detail_values, 92, 92, 92),
				((TextView) centre.findViewById(R.id.measurea_oxyl_detail_oxygen)).getText().toString());
	}
}
