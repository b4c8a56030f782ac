/*
 * Follows one hemodialysis entry through the hospital recipe screens, manual input, the sync as
 * "hd", the data centre table and deletion. A seeded recipe must be shown word for word in its
 * detail. The form is filled without the duration to check that the save is refused, then
 * completed and saved. The table fragment may sit inside child fragment managers, so a recursive
 * search finds it before its first row opens the detail where the record is deleted.
 */
package com.sellarel.cloud.measure.hemodialysis;

import static com.sellarel.cloud.measure.MeasureGroupsFixture.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A hemodialysis session from the records tab: the hospital's recipe is read in its list
 * and detail, a session missing its duration is refused, a full one is saved, synced as "hd",
 * listed in the data centre's table, and deleted from its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class HemodialysisInputTest {

	@BeforeClass
	public static void startServer() {
		// Starting the backend once per class means every test talks to a running server from its
		// first request.
		TestBackend.get();
	}

	@Test
	public void sessionIsSavedSyncedTabledAndDeletedWithTheRecipeAtHand() throws Exception {
		Account account = MeasureGroupsFixture.signIn("13900002201");
		// Seeds one recipe owned by the signed-in account, so its content can later be matched
		// exactly in the detail screen.
		TestBackend.get().seed("hdRecipe", "{\"owner\":" + account.getId()
				+ ",\"time\":\"1765843200\",\"content\":\"4h, Fresenius F60, heparin 2000 IU\"}");
		HomeSettingsFixture.openTab(1).getView().findViewById(R.id.iv_hemodialysis).performClick();
		MeasureActivity measure = MeasureGroupsFixture.next(MeasureActivity.class);
		assertTrue(TestBackend.waitFor(() -> step(measure) instanceof HemodialysisInputFragment));

		step(measure).getView().findViewById(R.id.ll_recipe).performClick();
		HemodialysisRecipeActivity recipes = MeasureGroupsFixture.next(HemodialysisRecipeActivity.class);
		RecyclerView list = (RecyclerView) recipes.findViewById(R.id.hd_recipe_list);
		assertTrue(TestBackend.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null));
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		HemodialysisRecipeHistoryDetailActivity recipe = MeasureGroupsFixture.next(HemodialysisRecipeHistoryDetailActivity.class);
		assertTrue(TestBackend.waitFor(() -> "4h, Fresenius F60, heparin 2000 IU".equals(
				((TextView) recipe.findViewById(R.id.hd_recipe_content)).getText().toString())));

		// Pairs each field's view id, held as a string, with its value. The loop parses the id
		// back with Integer.parseInt.
		String[][] fields = { { "" + R.id.et_systolic, "135" }, { "" + R.id.et_diastolic, "85" },
				{ "" + R.id.et_blood_flow_volume, "250" }, { "" + R.id.et_venous_pressure, "120" },
				{ "" + R.id.et_weight, "61.5" }, { "" + R.id.et_dehydration, "2.5" } };
		for (String[] field : fields) {
			((EditText) step(measure).getView().findViewById(Integer.parseInt(field[0]))).setText(field[1]);
		}
		// the first tap takes the focus from the field being edited, the second saves
		step(measure).getView().findViewById(R.id.tv_commit).performClick();
		// This save is meant to fail: every field but the duration is filled, so the fragment
		// shows the duration toast instead.
		step(measure).getView().findViewById(R.id.tv_commit).performClick();
		assertEquals("请输入透析时长", ShadowToast.getTextOfLatestToast());
		((EditText) step(measure).getView().findViewById(R.id.et_duration)).setText("4");
		// With a duration of 4 this tap saves and opens the data centre.
		step(measure).getView().findViewById(R.id.tv_commit).performClick();

		MeasureDataActivity centre = MeasureGroupsFixture.next(MeasureDataActivity.class);
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("hd", account).size() == 1));
		JsonObject synced = MeasureGroupsFixture.synced("hd", account).get(0);
		// value_bp2 carries the systolic value entered above, 135.
		assertEquals(135, synced.get("value_bp2").getAsInt());
		assertEquals(4.0, synced.get("value_duration").getAsDouble(), 0.001);
		final RecyclerView[] rows = { null };
		// The table fragment and its rows appear asynchronously, so the lookup is repeated inside
		// the wait. The found RecyclerView is kept in the array for use after the lambda.
		assertTrue(TestBackend.waitFor(() -> {
			HemodialysisTableFragment table = find(centre.getSupportFragmentManager());
			rows[0] = table == null ? null : table.binding.refreshRecyclerView.getRefreshableView();
			return rows[0] != null && table.adapter.getItemCount() == 1 && rows[0].findViewHolderForAdapterPosition(0) != null;
		}));

		// its detail from the table, deleted there: the server lets it go
		rows[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.detail_button).performClick();
		MeasureDataActivity detail = MeasureGroupsFixture.next(MeasureDataActivity.class);
		detail.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_right).performClick();
		// Confirms the delete dialog. The server must then drop the synced record and log exactly
		// one "del:hd" entry.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.synced("hd", account).isEmpty()));
		assertEquals(1, TestBackend.get().records("del:hd").size());
	}

	/**
	 * Searches depth first through each fragment and then its child fragment manager, and returns
	 * the first HemodialysisTableFragment found. Null entries in the fragment list are skipped,
	 * and it returns null when none is found.
	 */
	private static HemodialysisTableFragment find(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			if (f instanceof HemodialysisTableFragment) {
				return (HemodialysisTableFragment) f;
			}
			HemodialysisTableFragment inner = f == null ? null : find(f.getChildFragmentManager());
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}
}
