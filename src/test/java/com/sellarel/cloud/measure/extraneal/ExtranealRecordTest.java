/*
 * Runs the peritoneal dialysis screens against the shared TestBackend server, which is started
 * once for the class and reached through the same singleton in every test. The main test goes from
 * the records tab to the prescription screen, which is started for a result. It hands that result
 * back by hand, enters and saves two exchanges, then checks the synced "df" records, the data
 * centre's table and a delete. The other tests each sign in their own account and check one piece
 * in isolation: resending a prescription after a failed upload, the day query, and the drainage
 * input filter.
 */
package com.sellarel.cloud.measure.extraneal;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.cloud.measure.extraneal.cache.ExtranealCache;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealListController;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSaveController;
import com.sellarel.cloud.measure.extraneal.util.FluidNames;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Peritoneal dialysis from the records tab: with no prescription yet its page asks for
 * one, which is saved with the PD recipe request; then the day's exchanges are entered (a drainage
 * is required), saved, synced as "df" and summed in the data centre's table; one deleted from its
 * detail is deleted on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtranealRecordTest {

	/**
	 * Getting the singleton before any test brings the server up; the retry test later stops it
	 * and starts it again on the same port, so the tests after it still find it.
	 */
	@BeforeClass
	public static void startServer() {
		TestBackend.get();
	}

	@Test
	public void prescriptionThenExchangesAreSavedSyncedAndTabled() throws Exception {
		// Each test signs in with its own number, so the per-account synced counts below see only
		// this test's records.
		Account account = MeasureGroupsFixture.signIn("13900002101");
		Fragment records = HomeSettingsFixture.openTab(1);
		Activity main = records.getActivity();
		records.getView().findViewById(R.id.iv_extraneal).performClick();

		// A one-element array lets the lambda keep the intent it found, since a lambda can only
		// capture effectively final locals; the same intent is used afterwards to hand the
		// prescription screen's result back.
		final ShadowActivity.IntentForResult[] asked = { null };
		// getNextStartedActivityForResult takes the next started intent on each poll, so the wait
		// passes over other started screens and intents without a component until the prescription
		// screen's intent appears.
		assertTrue(TestBackend.waitFor(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null
				&& asked[0].intent.getComponent() != null
				&& ExtranealRecipeActivity.class.getName().equals(asked[0].intent.getComponent().getClassName())));
		ExtranealRecipeActivity recipe = MeasureGroupsFixture.next(ExtranealRecipeActivity.class);
		EditText count = (EditText) recipe.findViewById(R.id.et_recipe_count);
		// The count is typed between gaining and losing focus, as a user would, so any handling
		// tied to the field's focus runs too.
		count.requestFocus();
		count.setText("2");
		count.clearFocus();
		// each exchange's fluid picked from the list
		RecyclerView rows = (RecyclerView) recipe.findViewById(R.id.rv_recipe);
		// findViewHolderForAdapterPosition gives null for rows not yet laid out, so the loop
		// starts only once the second row (position 1) exists.
		assertTrue(TestBackend.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null));
		for (int i = 0; i < 2; i++) {
			rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.fluid_layout).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper applies each pick before the next row's fluid is opened.
			shadowOf(Looper.getMainLooper()).idle();
		}
		recipe.findViewById(R.id.actionbar_right_text).performClick();
		assertTrue(TestBackend.waitFor(recipe::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(recipe).getResultCode());
		// The result has to be delivered to the main activity by hand with receiveResult; it is
		// what moves the flow on to the exchange input.
		shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_OK, null);

		// the morning exchange lets out the night's fluid, the next one the morning's
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		assertTrue(TestBackend.waitFor(() -> step(measure) instanceof ExtranealInputFragment));
		assertEquals(FluidNames.getFluidName(1),
				((TextView) step(measure).getView().findViewById(R.id.tv_extraneal_type)).getText().toString());
		// Committing while the drainage field is still empty gives the toast below and leaves the
		// input page in place.
		step(measure).getView().findViewById(R.id.tv_commit).performClick();
		assertEquals("引流量不能为空", ShadowToast.getTextOfLatestToast());
		exchange(measure, "2350");
		// The same entry is used again; this time no prescription request is waited for, and the
		// input page is expected at once.
		records.getView().findViewById(R.id.iv_extraneal).performClick();
		MeasureActivity second = MeasureGroupsFixture.next(MeasureActivity.class);
		assertTrue(TestBackend.waitFor(() -> step(second) instanceof ExtranealInputFragment));
		exchange(second, "2400");

		// the day's page reads the day under a hidden date pattern: its sums stay empty
		View day = step(second).getView();
		// Both exchanges must reach the server before the second record (index 1) is read.
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("df", account).size() == 2));
		JsonObject synced = MeasureGroupsFixture.synced("df", account).get(1);
		assertEquals(2400, synced.get("value1").getAsInt());
		// value2 is not typed by the test; 2200 is the value the app stores for this second
		// exchange.
		assertEquals(2200, synced.get("value2").getAsInt());

		day.findViewById(R.id.tv_more).performClick();
		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> {
			RecyclerView table = (RecyclerView) centre.findViewById(R.id.rv_table);
			// The table may not exist yet while polling, and its last adapter position is taken as
			// today's row.
			RecyclerView.ViewHolder today = table == null ? null
					: table.findViewHolderForAdapterPosition(table.getAdapter().getItemCount() - 1);
			return today != null && "200".equals(((TextView) today.itemView.findViewById(R.id.tv_outflow)).getText().toString());
		}));

		// deleted from its detail: synced, it is only marked, and the next sync has the server delete it
		MeasureFactory.getModuleByType(DeviceType2.DF).toSingleDetail(centre, synced.get("measureuid").getAsString(), true);
		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		detail.findViewById(R.id.ib_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two synced records minus the deleted one leaves one on the server, and the server has
		// logged one deletion under "del:df".
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("df", account).size() == 1));
		assertEquals(1, TestBackend.get().records("del:df").size());
		// Locally, today's query returns only the exchange that was not deleted.
		assertEquals(1, new ExtranealListController().readOneDay(new SimpleDateFormat("yyyyMMdd").format(new Date())).size());
	}

	@Test
	public void aPrescriptionCanBeSentAgainAfterAFailedUpload() throws Exception {
		MeasureGroupsFixture.signIn("13900002102");
		ExtranealRecipeActivity recipe = Robolectric.setupActivity(ExtranealRecipeActivity.class);
		// The prescription already stored for the account has to be loaded before the count is
		// changed.
		assertTrue(TestBackend.waitFor(() -> AccountPreferences.getInstance().getExtranealPrescription() != null));
		EditText count = (EditText) recipe.findViewById(R.id.et_recipe_count);
		count.requestFocus();
		count.setText("1");
		count.clearFocus();
		// the server out of reach: the upload fails, and the user may send it again
		int port = java.net.URI.create(TestBackend.get().getBaseUrl()).getPort();
		TestBackend.get().stop();
		View submit = recipe.findViewById(R.id.actionbar_right_text);
		submit.performClick();
		// While the upload is pending, the submit button is not clickable; it becomes clickable
		// again only once the upload has failed.
		assertFalse(submit.isClickable());
		boolean again = TestBackend.waitFor(submit::isClickable);
		// The server is restarted before the assertion, so a failed check still leaves the server
		// running for the tests after this one.
		TestBackend.get().start(port);
		assertTrue(again);
	}

	@Test
	public void daysUpToNowIncludeToday() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900002104");
		ExtranealSaveController save = new ExtranealSaveController();
		save.saveForAccount(account, save.createRecord(System.currentTimeMillis(), "08:00", 1, 2000, 4.0, 2100), null);
		ExtranealCache cache = new ExtranealCache();
		cache.setAccountAttached(account);
		// The range runs from time zero up to now, so a record saved at the current time must fall
		// inside it.
		List<Extraneal> days = cache.read(0, System.currentTimeMillis());
		assertEquals(1, days.size());
		// Day rows are keyed by the date and six zeros; for example, a record made any time today
		// gives the key formed from today's yyyyMMdd followed by "000000".
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()) + "000000", days.get(0).getMeasureUID());
	}

	@Test
	public void aFullDrainageCanBeRetypedOverItsSelection() {
		// five digits in the drainage field, all selected and replaced by one digit
		EditText drainage = new EditText(RuntimeEnvironment.getApplication());
		// The filter is an inner class, so it needs a fragment instance to create it; that
		// fragment is never attached, and the filter is tested alone on a bare EditText.
		drainage.setFilters(new InputFilter[] { new ExtranealInputFragment().new DrainageLengthFilter() });
		drainage.setText("23500");
		// All five characters are selected and replaced by one; the filter has to accept the
		// replacement so the field ends up as "2".
		drainage.getText().replace(0, 5, "2");
		assertEquals("2", drainage.getText().toString());
	}

	/** Enters the drainage of an exchange and saves it: the day's page follows. */
	private static void exchange(MeasureActivity measure, String drainage) throws InterruptedException {
		((EditText) step(measure).getView().findViewById(R.id.et_drainage)).setText(drainage);
		step(measure).getView().findViewById(R.id.tv_commit).performClick();
		// The helper waits both for the record page and for its view, because callers read the
		// day's page through getView right after it returns.
		assertTrue(TestBackend.waitFor(() -> step(measure) instanceof ExtranealRecordFragment
				&& step(measure).getView() != null));
	}
}
