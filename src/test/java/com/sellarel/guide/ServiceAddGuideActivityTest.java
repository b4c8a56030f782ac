/*
 * Drives the guide's workshop step in Robolectric against a test backend. A newly registered
 * account's token opens the screen, the test waits for the workshop list, and the confirm button
 * is pressed both before and after a workshop is tapped. The server's stored follows are checked
 * between the two presses, which shows the order the screen needs: nothing starts until the
 * account's follow exists and the server's answer has reached the screen.
 */
package com.sellarel.guide;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.profile.ProfileActivity;
import com.sellarel.profile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guide step lists the workshops, refuses to go on before one is followed, follows the one
 * tapped and then opens the disease questions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServiceAddGuideActivityTest {

    @Test
    public void followsAWorkshopBeforeGoingOn() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = OtherPartsFixture.register("13900004801");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceAddGuideActivity.class);
        // The screen reads the account's access token from the "token" extra, so its backend calls
        // act for this newly registered account.
        intent.putExtra("token", account.getAccessToken());
        ServiceAddGuideActivity activity = Robolectric.buildActivity(ServiceAddGuideActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rlv);
        // At least two workshops must be listed, so the tap below picks one item out of several.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() >= 2));

        activity.findViewById(R.id.btn_ok).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An explicit measure and layout gives the list child views for the items that arrived;
        // without it, getChildAt(0) may have nothing to return.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        assertTrue(TestBackend.waitFor(() -> !OtherPartsFixture.owned(server, "follow", account).isEmpty()));
        List<JsonObject> follows = OtherPartsFixture.owned(server, "follow", account);
        // Exactly one follow is stored, so one tap follows only the workshop tapped.
        assertEquals(1, follows.size());

        // the follow's answer reaches the screen on the main looper after the server has it
        Intent[] next = new Intent[1];
        // The click is repeated inside the wait because a press made before the answer lands
        // starts nothing. The one-element array carries the started intent out of the lambda.
        assertTrue(TestBackend.waitFor(() -> {
            activity.findViewById(R.id.btn_ok).performClick();
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }));
        assertEquals(ProfileActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
