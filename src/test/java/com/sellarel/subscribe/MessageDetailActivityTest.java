package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.controller.ServiceOrderController;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 42: a consult's thread, opened from my messages, shows the question; a reply reaches the
 * server and shows in the thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void replyReachesTheServerAndShowsInTheThread() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004202");
        int serviceId = 101; // the shipped heart team
        // The question, posted to the service as a new message (messageid 0).
        final Object[] posted = {null};
        ServiceOrderController.submitOrder(account.getAccessToken(), serviceId, 0, null, "Cough for a week", null, null)
                .subscribe(result -> posted[0] = result);
        assertTrue(TestBackend.waitFor(() -> posted[0] != null));
        int messageId = OtherPartsFixture.owned(server, "serviceMessage", account).get(0).get("messageid").getAsInt();

        Activity host = SubscribeTests.host();
        MessageDetailActivity.startWithTitle(host, account, serviceId, messageId, "Consult");
        Intent intent = shadowOf(host).getNextStartedActivity();
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> shows(root, "Cough for a week")));

        ((EditText) activity.findViewById(R.id.et_smb_input)).setText("Still coughing at night");
        activity.findViewById(R.id.tv_smb_send).performClick();
        assertTrue(TestBackend.waitFor(() -> shows(root, "Still coughing at night")));
        // the thread may show the reply before the server has taken it
        JsonObject message = server.records("serviceMessage").stream()
                .filter(m -> m.get("id").getAsInt() == messageId).findFirst().get();
        assertTrue(TestBackend.waitFor(() -> message.has("reply")));
        JsonArray replies = message.getAsJsonArray("reply");
        assertEquals(1, replies.size());
        assertEquals("Still coughing at night", ((JsonObject) replies.get(0)).get("content").getAsString());
    }
}
