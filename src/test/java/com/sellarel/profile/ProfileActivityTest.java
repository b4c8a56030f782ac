/*
 * Runs the management-plan form against the shared test backend. Two assignments are seeded, and
 * the form is opened from the first assignment's task. Saving is tried first with an empty value
 * and then with a filled one. After a successful save, the screen loads the next assigned form in
 * place, and the test checks both the stored answer and the new form's questions.
 */
package com.sellarel.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.profile.adapter.ProfileAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The management-plan form, opened from a task of the plan, loads its items and the task's
 * description, refuses to save while a value is missing, and saves the filled form; then the forms
 * the plan assigns (two) are loaded, the last one shown with its questions and its description.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileActivityTest {

    @Test
    public void loadsRefusesAnEmptyValueAndSavesTheForm() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = OtherPartsFixture.register("13900004701");
        // Task 71 is the one the form is opened for; its description must appear once the form
        // loads.
        server.seed("assignment", "{\"owner\":" + account.getId() + ",\"taskid\":71,\"subtype\":\"_mbs\",\"name\":\"Sugar diary\","
                + "\"description\":\"Measure before meals\"}");
        // Task 72 is the other assignment; its description and questions appear after the first
        // form is saved.
        server.seed("assignment", "{\"owner\":" + account.getId() + ",\"taskid\":72,\"subtype\":\"_mbp\",\"name\":\"Pressure diary\","
                + "\"description\":\"Measure each morning\"}");

        Activity task = Robolectric.buildActivity(Activity.class).setup().get();
        // The bare activity plays the task page; the intent it records opens the form.
        ProfileActivity.startWithParams(task, account.getAccessToken(), "_manage", "Plan", 71, "task");
        Intent intent = shadowOf(task).getNextStartedActivity();
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_profile_content);
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        // Three items and the first task's description must be on screen before anything is
        // clicked.
        assertTrue(TestBackend.waitFor(() -> adapter.getItemCount() == 3 && shows(list, "Measure before meals")));

        // the number is left empty: nothing is sent and the form stays open
        activity.findViewById(R.id.toolbar_right).performClick();
        // Idling the main looper runs any posted work, so the checks see the result of the refused
        // save.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // No answer record may exist for this account after the refusal.
        assertTrue(OtherPartsFixture.owned(server, "answer", account).isEmpty());

        // The list is measured and laid out by hand so that its children exist for getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The second row's second child is the number editor.
        EditText height = (EditText) ((android.view.ViewGroup) list.getChildAt(1)).getChildAt(1);
        height.setText("172");
        activity.findViewById(R.id.toolbar_right).performClick();
        // A successful save loads the next form in place; its question text and task 72's
        // description show that.
        assertTrue(TestBackend.waitFor(() -> shows(list, "晨起血压") && shows(list, "Measure each morning")));
        assertEquals(2, adapter.getItemCount());
        // The screen stays open to show the next form instead of finishing.
        assertFalse(activity.isFinishing());
        List<JsonObject> answers = OtherPartsFixture.owned(server, "answer", account);
        assertEquals(1, answers.size());
        // The stored answer carries the typed value under up_data.
        assertEquals("172", answers.get(0).getAsJsonObject("up_data").get("height").getAsString());
    }
}
