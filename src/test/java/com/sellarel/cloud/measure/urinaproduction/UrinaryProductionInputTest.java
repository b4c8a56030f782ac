/*
 * Drives the urine volume flow under Robolectric against TestBackend. Each test signs in an
 * account through MeasureGroupsFixture and launches MeasureActivity with the UP module's fragment
 * proxy. After every click it reads the current fragment again through step(measure). Fragment
 * switches land asynchronously, so each switch is awaited with TestBackend.waitFor before the next
 * view lookup. The second test sets a supplement extra on the proxy and puts it back to false in
 * finally, whatever its assertions do.
 */
package com.sellarel.cloud.measure.urinaproduction;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A urine volume entered by hand, opened as the home page's message entry opens it: an
 * empty value is refused, one entered can be reset from its result and entered again; the one
 * saved reaches the server as "up" and shows in its detail and in the data centre's history.
 */
@RunWith(RobolectricTestRunner.class)
public class UrinaryProductionInputTest {

	@BeforeClass
	public static void startServer() {
		// Fetching the backend before any test gives sign-in and syncing a server to reach.
		TestBackend.get();
	}

	@Test
	public void enteredVolumeIsSavedSyncedAndListed() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900002001");
		MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(),
				MeasureFactory.getModuleByType(DeviceType2.UP).getMeasureFragmentProxy(), false, true, false);
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		// The input fragment is attached after launch, so the test polls for it rather than
		// checking once.
		assertTrue(TestBackend.waitFor(() -> step(measure) instanceof UrinaryProductionInputFragment));

		// Saving while the field is still empty must show the not-null message and keep the input
		// fragment, so nothing is saved yet.
		step(measure).getView().findViewById(R.id.tv_up_save).performClick();
		assertEquals(measure.getString(R.string.up_value_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(step(measure) instanceof UrinaryProductionInputFragment);

		// entered, reset from the result, entered again
		for (String volume : new String[] { "1530", "1350" }) {
			// On the first pass the input fragment is showing, so this branch is skipped. On the
			// second pass the result of 1530 is showing, and the "again" button brings the input
			// back.
			if (step(measure) instanceof UrinaryProductionResultFragment) {
				step(measure).getView().findViewById(R.id.measure_bottom_againLL).performClick();
				// The view check matters because the fragment can be current before its view
				// exists, and findViewById would then run on a null view.
				assertTrue(TestBackend.waitFor(() -> step(measure) instanceof UrinaryProductionInputFragment
						&& step(measure).getView() != null));
			}
			((EditText) step(measure).getView().findViewById(R.id.tv_input_uv)).setText(volume);
			step(measure).getView().findViewById(R.id.tv_up_save).performClick();
			// Each accepted volume switches to the result fragment; waiting for its view keeps the
			// next pass's lookups from failing.
			assertTrue(TestBackend.waitFor(() -> step(measure) instanceof UrinaryProductionResultFragment
					&& step(measure).getView() != null));
		}
		// Completing keeps only the volume on the current result, 1350; the checks below show the
		// reset dropped 1530.
		step(measure).getView().findViewById(R.id.measure_bottom_completeLL).performClick();

		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertEquals("1350", ((TextView) detail.findViewById(R.id.tv_up_result)).getText().toString());
		// Syncing is asynchronous. Exactly one "up" record must appear for this account, and a
		// count of two would mean the reset entry was kept as well.
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("up", account).size() == 1));
		// The server stores the volume as an integer in value1.
		assertEquals(1350, MeasureGroupsFixture.synced("up", account).get(0).get("value1").getAsInt());

		// The detail's more-data entry opens the data centre, taken as the next started
		// MeasureDataActivity.
		detail.findViewById(R.id.more_data_container).performClick();
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> {
			ExpandableListView history = (ExpandableListView) centre.findViewById(R.id.elv_up_list);
			// One group holding one child means the single saved entry is the whole history.
			return history != null && history.getExpandableListAdapter().getGroupCount() == 1
					&& history.getExpandableListAdapter().getChildrenCount(0) == 1;
		}));
	}

	/**
	 * A supplement entry: a volume past int range, which the field's watcher only flags, is refused
	 * with its message on save instead of stopping the app.
	 */
	@Test
	public void supplementVolumeBeyondIntRangeIsRefused() throws Exception {
		MeasureGroupsFixture.signIn("13900002002");
		// The supplement extra is put on the proxy before launch so the flow opens as a supplement
		// entry.
		MeasureProxy<?> proxy = MeasureFactory.getModuleByType(DeviceType2.UP).getMeasureFragmentProxy();
		proxy.putExtra("key_current_supplement", true);
		try {
			MeasureActivity.launchWithFlags(RuntimeEnvironment.getApplication(), proxy, false, true, false);
			MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
			assertTrue(TestBackend.waitFor(() -> step(measure) instanceof UrinaryProductionInputFragment
					&& step(measure).getView() != null));

			((EditText) step(measure).getView().findViewById(R.id.tv_input_uv)).setText("12345678901");
			// Clearing earlier toasts makes the assertion below read the message from this save
			// only.
			ShadowToast.reset();
			step(measure).getView().findViewById(R.id.tv_up_save).performClick();
			assertEquals(measure.getString(R.string.ille_input), ShadowToast.getTextOfLatestToast());
			assertTrue(step(measure) instanceof UrinaryProductionInputFragment);
			// The input stays and the activity is not finishing, so the refused save neither moved
			// on nor closed the flow.
			assertTrue(!measure.isFinishing());
		} finally {
			// Put back to false whether or not the assertions passed.
			proxy.putExtra("key_current_supplement", false);
		}
	}
}
