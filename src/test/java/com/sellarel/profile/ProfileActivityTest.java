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
import com.sellarel.profile.model.ProfileModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 47: the management-plan form, opened as the settings page opens it, loads its items, refuses
 * to save while a value is missing, and saves the filled form.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProfileActivityTest {

    @Test
    public void loadsRefusesAnEmptyValueAndSavesTheForm() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = OtherPartsFixture.register("13900004701");
        server.seed("question", "{\"type\":\"_manage\",\"profileid\":\"height\",\"title\":\"Height\",\"validator\":\"num:50-250\"}");
        server.seed("question", "{\"type\":\"_manage\",\"profileid\":\"note\",\"title\":\"Note\",\"validator\":\"text\"}");

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileModel model = new ProfileModel(account.getAccessToken(), "_manage");
        model.setTitle("Plan");
        ProfileActivity.start(settings, model);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity activity = controller.get();

        RecyclerView list = activity.findViewById(R.id.rv_profile_content);
        ProfileAdapter adapter = (ProfileAdapter) list.getAdapter();
        assertTrue(TestBackend.waitFor(() -> adapter.getItemCount() == 2));

        // the number is left empty: nothing is sent and the form stays open
        activity.findViewById(R.id.toolbar_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(OtherPartsFixture.owned(server, "answer", account).isEmpty());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        EditText height = (EditText) ((android.view.ViewGroup) list.getChildAt(0)).getChildAt(1);
        height.setText("172");
        activity.findViewById(R.id.toolbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> activity.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<JsonObject> answers = OtherPartsFixture.owned(server, "answer", account);
        assertEquals(1, answers.size());
        assertEquals("172", answers.get(0).getAsJsonObject("up_data").get("height").getAsString());
    }
}
