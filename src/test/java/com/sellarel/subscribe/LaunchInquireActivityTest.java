package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.controller.ServiceLauncher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 42: asking a doctor, with the consult's price shown, refuses a question left empty: nothing
 * reaches the server and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchInquireActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void emptyQuestionIsRefused() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004201");
        int serviceId = server.seed("service", "{\"title\":\"Skin team\"}");
        server.seed("serviceMenu", "{\"serviceid\":\"" + serviceId + "\",\"type\":\"normal_consult\",\"name\":\"Ask\",\"permit\":\"Y\","
                + "\"ext\":{\"basic\":\"20.00\",\"price\":\"20.00\"}}");
        int messagesBefore = server.records("serviceMessage").size();

        Activity host = SubscribeTests.host();
        ServiceLauncher.launchService(account, host, SubscribeTests.fetchItem(account, serviceId));
        Intent intent = shadowOf(host).getNextStartedActivity();
        LaunchInquireActivity activity = Robolectric.buildActivity(LaunchInquireActivity.class, intent).setup().get();
        TextView price = activity.findViewById(R.id.tv_after_discount);
        assertTrue(TestBackend.waitFor(() -> price.getText().length() > 0));

        View send = activity.findViewById(R.id.btn_send);
        send.performClick();
        String refusal = activity.getString(R.string.launch_inquire_content_can_not_empty);
        assertTrue(TestBackend.waitFor(() -> shows(activity.getWindow().getDecorView(), refusal)));
        assertTrue(send.isEnabled());
        assertFalse(activity.isFinishing());
        assertTrue(server.records("serviceMessage").size() == messagesBefore);
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}
