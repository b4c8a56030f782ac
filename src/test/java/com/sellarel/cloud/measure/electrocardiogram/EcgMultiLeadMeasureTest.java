package com.sellarel.cloud.measure.electrocardiogram;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.within;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.laidOut;
import static com.sellarel.cloud.measure.MeasureGroupsFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import devicesim.ShadowDecode;
import devicesim.ecg.HolterSimulator;
import devicesim.erouter.ShadowNativeDlna;

/**
 * Job 12: the multi-lead ECG opened as the home tab opens it, the Holter stand-in answering the
 * app's worker behind the measuring service. The recorder (number 42) runs no record, so the
 * connect step asks for the electrodes; the wearer steps on and agrees, the recorder starts record
 * 7, whose state makes the app's record (first report, "ecg"). A mark before half a minute of
 * monitoring is refused. The minute reports carry the recorder's heart rate, the stop the record's
 * length; the record takes the server's id, the history lists it and its detail opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowNativeDlna.class, ShadowDecode.class },
		instrumentedPackages = { "com.sellarel.cloud.measure.erouter.dlna", "com.sellarel.mcloud.background.abHelper" })
public class EcgMultiLeadMeasureTest {

	@BeforeClass
	public static void startServer() {
		TestBackend.get();
	}

	@Test
	public void holterRecordIsMadeSyncedListedAndShown() throws Exception {
		Account me = MeasureGroupsFixture.signIn("13900000612");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MeasureGroupsFixture.measureService();
		me.setTall(172f);
		HolterSimulator holter = HolterSimulator.holter();
		holter.setNumber(42, 6);
		holter.setHeartRate(72);
		ModuleController<?> module = MeasureFactory.getModuleByType(DeviceType2.ECG);
		MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(), module.getMeasureFragmentProxy(), false,
				true, false);
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		View next = measure.findViewById(R.id.btn_measure);
		assertTrue(within(10000, () -> next.isEnabled() && EcgMeasureController.getInstance().getStateCode() == 4));
		next.performClick();
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((android.app.DialogFragment) measure.getFragmentManager().findFragmentByTag("dialog")).getView()
				.findViewById(R.id.right_btn).performClick();
		assertTrue(within(10000, () -> step(measure) instanceof EcgMeasureFragment));
		assertTrue(within(10000, () -> MeasureGroupsFixture.synced("ecg", me).size() == 1));
		JsonObject first = MeasureGroupsFixture.synced("ecg", me).get(0);
		String uid = new SimpleDateFormat("yyyyMMddHHmmss").format(holter.recordStart()) + "000042";
		assertEquals(uid, first.get("measureuid").getAsString());
		assertEquals("7", first.get("readme").getAsString());

		GridView marks = measure.findViewById(com.sellarel.mchat.R.id.gridview);
		marks.performItemClick(null, 1, 1);
		assertEquals("监测时间小于30秒,无法标记异常", ShadowToast.getTextOfLatestToast());
		assertTrue(within(240000, () -> MeasureGroupsFixture.synced("ecg", me).get(0).has("value1")
				&& MeasureGroupsFixture.synced("ecg", me).get(0).get("value1").getAsString().length() > 1));
		byte[] minutes = Base64.decode(MeasureGroupsFixture.synced("ecg", me).get(0).get("value1").getAsString(), 0);
		assertEquals(72, minutes[minutes.length - 1]);

		measure.findViewById(R.id.text_stop).performClick();
		assertTrue(within(20000, () -> step(measure) instanceof EcgResultDetectFragment));
		assertEquals(4, EcgMeasureController.getInstance().getStateCode());
		assertTrue(within(10000, () -> MeasureGroupsFixture.synced("ecg", me).get(0).has("value_duration")));
		long end = holter.recordStart().getTime()
				+ 1000L * MeasureGroupsFixture.synced("ecg", me).get(0).get("value_duration").getAsInt();
		EcgRecordController records = (EcgRecordController) module.getCacheController();
		assertEquals(Integer.valueOf(first.get("recordid").getAsInt()), records.readRecord(uid).getRecordID());

		module.toDataCenter(measure);
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
		String time = clock.format(holter.recordStart()) + "-" + clock.format(end);
		assertTrue(TestBackend.waitFor(() -> laidOut(centre, time) != null));
		ExpandableListView list = centre.findViewById(R.id.expandableListView_list);
		TextView row = find(list, time);
		list.performItemClick(row, list.getPositionForView(row), 0);
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(holter.recordStart());
		assertTrue(TestBackend.waitFor(() -> laidOut(centre, when) != null));
	}
}
