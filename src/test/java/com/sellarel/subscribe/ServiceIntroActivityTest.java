package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 40: a doctor team's introduction shows the team from the server, and following it records
 * the follow there and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceIntroActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void followRecordsTheTeam() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004001");
        int serviceId = server.seed("service", "{\"title\":\"Heart team\",\"hospital\":\"City hospital\"}");

        Activity host = SubscribeTests.host();
        ServiceIntroActivity.start(host, account, serviceId, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ServiceIntroActivity activity = Robolectric.buildActivity(ServiceIntroActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_team_name);
        assertTrue(TestBackend.waitFor(() -> "Heart team".contentEquals(name.getText())));

        activity.findViewById(R.id.btn_focuse).performClick();
        assertTrue(TestBackend.waitFor(activity::isFinishing));
        boolean followed = false;
        for (JsonObject follow : server.records("follow")) {
            followed |= follow.get("owner").getAsInt() == account.getId() && follow.get("serviceid").getAsInt() == serviceId;
        }
        assertTrue(followed);
    }
}
