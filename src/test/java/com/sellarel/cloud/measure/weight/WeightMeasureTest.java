package com.sellarel.cloud.measure.weight;

import static com.sellarel.cloud.measure.bloodoxygen.BloodOxygenMeasureTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.ClickDebouncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;

import devicesim.ScaleSimulator;

/**
 * Two weighings on the simulated body-fat scale and a weight typed by hand are saved from
 * the measuring flow the records tab opens and reach the backend stand-in; a weighing's save opens
 * its detail; the data centre's curve shows the typed weight last, graded, and its list the three;
 * a typed weight out of the scale's range is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.sellarel.mcloud.background.abHelper")
public class WeightMeasureTest {

	@Test
	public void weighTwiceTypeOnceAndRefuseOutOfRange() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = MeasureGroupsFixture.signIn("13900001111");
		// the profile the body values are computed for, as the profile screen saves it
		account.setMale(true);
		account.setTall(175f);
		account.setBirthday(new GregorianCalendar(1990, 0, 1).getTime());
		account.setAthleteType(1);
		// a phone with Bluetooth LE, which the scale needs
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		MeasureGroupsFixture.measureService();
		MeasureProxy<?> proxy = DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.WEIGHT)
				.getMeasureFragmentProxy();

		for (float kg : new float[] { 70.5f, 69.8f }) {
			ScaleSimulator scale = ScaleSimulator.scale(); // switched on
			ActivityController<MeasureActivity> flow = Robolectric.buildActivity(MeasureActivity.class,
					MeasureActivity.createIntent(app, proxy, null, 0)).setup();
			MeasureActivity activity = flow.get();
			assertTrue(await(() -> activity.findViewById(R.id.iv_weight_measure) != null));
			// the second weighing misses the bare feet (no impedance): no body values, the weight stays
			scale.send(kg, kg == 70.5f ? 500 : 0);
			assertTrue(await(() -> activity.findViewById(R.id.measure_bottom_completeLL) != null));
			ClickDebouncer.isRapidClick(0); // the second weighing's save is no double tap of the first
			activity.findViewById(R.id.measure_bottom_completeLL).performClick();
			assertTrue(await(activity::isFinishing));
			flow.destroy();
			// leaving the flow turns the scale off
			assertTrue(await(() -> !scale.isOpen()));
		}
		// the last weighing's save opened its detail
		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(await(() -> MeasureGroupsFixture.laidOut(detail, "69.8") != null));

		proxy.putExtra("key_measuretype", "input");
		MeasureActivity input = Robolectric.buildActivity(MeasureActivity.class,
				MeasureActivity.createIntent(app, proxy, null, 0)).setup().get();
		((TextView) input.findViewById(R.id.tv_weight)).setText("250");
		input.findViewById(R.id.tv_weight_save).performClick();
		assertEquals(app.getString(R.string.weight_not_pass_max_value), ShadowToast.getTextOfLatestToast());
		((TextView) input.findViewById(R.id.tv_weight)).setText("68");
		input.findViewById(R.id.tv_weight_save).performClick();

		assertTrue(await(() -> MeasureGroupsFixture.synced("weight", account).size() == 3));
		for (JsonObject record : MeasureGroupsFixture.synced("weight", account)) {
			float weight = record.get("value1").getAsFloat();
			assertTrue(record.toString(), weight == 70.5f || weight == 69.8f || weight == 68f);
		}
		// the data centre: its curve shows the latest weight, the typed one; its list this month's three
		MeasureDataActivity centre = dataCentreShowing68(account, detail);
		ExpandableListView list = monthList(centre);
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
	}

	@Test
	public void typedWeightKeepsTheShownSeconds() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900005570");
		MeasureProxy<?> proxy = typedWeightFlow(account);
		MeasureActivity input = open(proxy);
		String shown = ((TextView) input.findViewById(R.id.tv_show_time)).getText().toString();
		Thread.sleep(1100); // saved in a later second than the one the screen shows
		((TextView) input.findViewById(R.id.tv_weight)).setText("68");
		input.findViewById(R.id.tv_weight_save).performClick();

		assertTrue(await(() -> MeasureGroupsFixture.synced("weight", account).size() == 1));
		// the record's uid starts with its measure time, yyyyMMddHHmmss
		String uid = MeasureGroupsFixture.synced("weight", account).get(0).get("measureuid").getAsString();
		assertEquals(shown.replace(":", ""), uid.substring(8, 14));
	}

	@Test
	public void trendRefreshesAfterComingBackFromADetail() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900005571");
		MeasureProxy<?> proxy = typedWeightFlow(account);
		MeasureActivity input = open(proxy);
		((TextView) input.findViewById(R.id.tv_weight)).setText("68");
		input.findViewById(R.id.tv_weight_save).performClick();
		assertTrue(await(() -> MeasureGroupsFixture.synced("weight", account).size() == 1));
		MeasureDataActivity centre = dataCentreShowing68(account, input);
		// the list's record opens its detail in the data centre's place; back brings the data centre again
		ExpandableListView list = monthList(centre);
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
		assertTrue(await(() -> centre.findViewById(R.id.elv_weight_list) == null));
		centre.handleBack();
		assertTrue(await(() -> centre.findViewById(R.id.ll_weight_chart) != null));
		ViewGroup chart = centre.findViewById(R.id.ll_weight_chart);
		View shown = chart.getChildAt(0);

		// a weight typed later: once it is synced the curve is built again
		MeasureActivity again = open(proxy);
		((TextView) again.findViewById(R.id.tv_weight)).setText("67");
		again.findViewById(R.id.tv_weight_save).performClick();
		assertTrue(await(() -> MeasureGroupsFixture.synced("weight", account).size() == 2));
		assertTrue(await(() -> chart.getChildAt(0) != shown));
	}

	/** The flow of a weight typed by hand, as the records tab's input entry opens it, for a user born in 1990. */
	private static MeasureProxy<?> typedWeightFlow(Account account) throws Exception {
		account.setBirthday(new GregorianCalendar(1990, 0, 1).getTime());
		MeasureGroupsFixture.measureService();
		MeasureProxy<?> proxy = DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.WEIGHT)
				.getMeasureFragmentProxy();
		proxy.putExtra("key_measuretype", "input");
		return proxy;
	}

	private static MeasureActivity open(MeasureProxy<?> proxy) {
		return Robolectric.buildActivity(MeasureActivity.class,
				MeasureActivity.createIntent(RuntimeEnvironment.getApplication(), proxy, null, 0)).setup().get();
	}

	/** The data centre, opened from the given screen, once its curve shows the latest weight, 68. */
	private static MeasureDataActivity dataCentreShowing68(Account account, Activity from) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		DefaultModuleManager.getInstance().getModuleByType(account, DeviceType2.WEIGHT).toDataCenter(from);
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(await(() -> centre.findViewById(R.id.tv_weight_value) != null
				&& "68.0".contentEquals(((TextView) centre.findViewById(R.id.tv_weight_value)).getText())));
		return centre;
	}

	/** The data centre's list tab, this month's group opened. */
	private static ExpandableListView monthList(MeasureDataActivity centre) throws Exception {
		((ViewPager) centre.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertTrue(await(() -> centre.findViewById(R.id.elv_weight_list) != null));
		ExpandableListView list = centre.findViewById(R.id.elv_weight_list);
		list.expandGroup(0);
		return list;
	}
}
