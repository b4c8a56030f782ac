/*
 * Walks the lab-sheet flow through real activities, building each next screen from the intent the
 * previous one started. Results are checked on the server's records, not only on screen. One
 * method covers both entry and sharing, because the share step opens the sheet saved in the first
 * part through the table screen brought back to the front.
 */
package com.sellarel.cloud.archive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.ServiceActivity;
import com.sellarel.widget.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the reports home, a kind of lab sheet, its table, then a new sheet with a value:
 * saved, the sheet reaches the server with that value. The sheet, opened from the table,
 * is sent to a doctor: the server makes its share link, and the doctors' list opens with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordReportActivityTest {

    @Test
    public void entersALabSheetAndSyncsIt() throws Exception {
        // Getting the server first sets the base URL that the app's clients read.
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900003201", "Sheets");
        // A bare Activity serves only as the context from which RecordReportActivity.start
        // launches the reports screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecordReportActivity.start(home);
        RecordReportActivity reports = Robolectric.buildActivity(RecordReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView kinds = (RecyclerView) reports.findViewById(R.id.rv_checklist);
        // The kinds list loads over the network, so the main looper is run until its first row has
        // a holder.
        assertTrue(TestBackend.waitFor(() -> kinds.findViewHolderForAdapterPosition(0) != null));
        kinds.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first row stores its module in ArchiveManager; the id check ties the later
        // item count of 2 to that kind.
        assertEquals("GHB", ArchiveManager.getInstance().getCheckListModule().getId()); // 糖化血红蛋白, two items on the server
        ActivityController<CheckListContainerActivity> tableScreen = Robolectric.buildActivity(CheckListContainerActivity.class,
                shadowOf(reports).getNextStartedActivity()).setup();
        CheckListContainerActivity table = tableScreen.get();
        // The add button starts the same container activity again, this time as the input form.
        table.findViewById(R.id.add_button).performClick();
        CheckListContainerActivity input = Robolectric.buildActivity(CheckListContainerActivity.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        RecyclerView items = (RecyclerView) input.findViewById(R.id.rv_factors);
        // Waits for both items to load before typing into the value field of the first row.
        assertTrue(TestBackend.waitFor(() -> items.getAdapter().getItemCount() == 2 && items.findViewHolderForAdapterPosition(0) != null));
        ((EditText) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_item_value)).setText("6.5");

        input.findViewById(R.id.actionbar_right_text).performClick();
        // The form finishing marks the end of saving; the server is then checked for exactly one
        // sheet of this account that contains 6.5.
        assertTrue(TestBackend.waitFor(input::isFinishing));
        // Records are filtered by owner, so sheets made by other tests under other accounts are
        // not counted.
        List<JsonObject> sheets = OtherPartsFixture.owned(server, "rec:" + "check", me);
        assertEquals(1, sheets.size());
        assertTrue(sheets.get(0).toString(), sheets.get(0).toString().contains("6.5"));

        // Cycling the table through stop and resume makes it load again, after which it must list
        // the one new sheet.
        tableScreen.pause().stop().restart().start().resume();
        RecyclerView rows = ((PullToRefreshRecyclerView) table.findViewById(R.id.refresh_layout)).getRefreshableView();
        assertTrue(TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.findViewHolderForAdapterPosition(0) != null));
        shadowOf(table.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tapping the time field of the row opens the detail screen of that sheet.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time).performClick();
        CheckListDetailActivity detail = Robolectric.buildActivity(CheckListDetailActivity.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.ll_doctor).performClick();
        // The one-slot array lets the lambda keep the intent it finds; waitFor keeps taking
        // started intents until one names a component.
        Intent[] doctors = new Intent[1];
        // (a permission request the screen may start on the way is passed over)
        assertTrue(TestBackend.waitFor(() -> (doctors[0] = shadowOf(detail).getNextStartedActivity()) != null && doctors[0].getComponent() != null));
        assertEquals(ServiceActivity.class.getName(), doctors[0].getComponent().getClassName());
        // The share record must point at the saved sheet's recordid, and its dataid must be the
        // one the doctors' list receives in its bundle.
        JsonObject share = OtherPartsFixture.owned(server, "share", me).get(0);
        assertEquals(sheets.get(0).get("recordid").getAsString(), share.get("recordid").getAsString());
        assertEquals(share.get("dataid").getAsString(), doctors[0].getBundleExtra(ServiceActivity.bundleKey).getString("dataid"));
    }
}
