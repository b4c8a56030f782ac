package com.sellarel.cloud.archive;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 32: from the reports home, a kind of lab sheet, its table, then a new sheet with a value:
 * saved, the sheet reaches the server with that value.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordReportActivityTest {

    @Test
    public void entersALabSheetAndSyncsIt() throws Exception {
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900003201", "Sheets");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecordReportActivity.start(home);
        RecordReportActivity reports = Robolectric.buildActivity(RecordReportActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView kinds = (RecyclerView) reports.findViewById(R.id.rv_checklist);
        assertTrue(TestBackend.waitFor(() -> kinds.findViewHolderForAdapterPosition(0) != null));
        kinds.findViewHolderForAdapterPosition(0).itemView.performClick();

        String type = ArchiveManager.getInstance().getCheckListModule().getId();
        for (String item : new String[]{"WBC", "RBC"}) {
            server.seed("checkFactor", "{\"value_type\":\"" + type + "\",\"name\":\"" + item + "\",\"cname\":\"" + item + "\",\"unit\":\"g/L\"}");
        }
        CheckListContainerActivity table = Robolectric.buildActivity(CheckListContainerActivity.class,
                shadowOf(reports).getNextStartedActivity()).setup().get();
        table.findViewById(R.id.add_button).performClick();
        CheckListContainerActivity input = Robolectric.buildActivity(CheckListContainerActivity.class,
                shadowOf(table).getNextStartedActivity()).setup().get();
        RecyclerView items = (RecyclerView) input.findViewById(R.id.rv_factors);
        assertTrue(TestBackend.waitFor(() -> items.getAdapter().getItemCount() == 2 && items.findViewHolderForAdapterPosition(0) != null));
        ((EditText) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.et_item_value)).setText("6.5");

        input.findViewById(R.id.actionbar_right_text).performClick();
        assertTrue(TestBackend.waitFor(input::isFinishing));
        List<JsonObject> sheets = OtherPartsFixture.owned(server, "rec:" + "check", me);
        assertEquals(1, sheets.size());
        assertTrue(sheets.get(0).toString(), sheets.get(0).toString().contains("6.5"));
    }
}
