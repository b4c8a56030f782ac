/*
 * Covers the ask-a-doctor flow against the shared test backend. The first test opens the inquiry
 * screen through the service launcher and presses send with an empty question. It checks that the
 * refusal shows and that no message, finish or new screen follows. The second test asks a question
 * and pays by WeChat through a fixture helper. It then drives WeChat's cancelled reply through its
 * entry activity and checks that the payment screen stays open and the order stays unpaid.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.rafy.wxapi.WXPayEntryActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking a doctor, with the consult's price shown, refuses a question left empty: nothing
 * reaches the server and the page stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchInquireActivityTest {

    @BeforeClass
    public static void startServer() {
        // The backend is started once for the class, before the tests register accounts.
        TestBackend.get();
    }

    @Test
    public void emptyQuestionIsRefused() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004201");
        int serviceId = 101; // the shipped heart team, a consult service
        // The backend is shared across tests, so the message count is taken first and compared
        // afterwards, rather than expected to be zero.
        int messagesBefore = server.records("serviceMessage").size();

        Activity host = SubscribeTests.host();
        // The launcher picks the screen from the fetched service item; for this consult service it
        // records an intent for the inquiry screen.
        ServiceLauncher.launchService(account, host, SubscribeTests.fetchItem(account, serviceId));
        Intent intent = shadowOf(host).getNextStartedActivity();
        LaunchInquireActivity activity = Robolectric.buildActivity(LaunchInquireActivity.class, intent).setup().get();
        TextView price = activity.findViewById(R.id.tv_after_discount);
        // The price is loaded from the server, so its text shows that the screen has finished
        // loading before send is pressed.
        assertTrue(TestBackend.waitFor(() -> price.getText().length() > 0));

        View send = activity.findViewById(R.id.btn_send);
        send.performClick();
        String refusal = activity.getString(R.string.launch_inquire_content_can_not_empty);
        // The refusal is looked for anywhere in the window, whether it is shown as a toast or as
        // text.
        assertTrue(TestBackend.waitFor(() -> shows(activity.getWindow().getDecorView(), refusal)));
        // Send stays enabled so the user can fill the question in and retry.
        assertTrue(send.isEnabled());
        assertFalse(activity.isFinishing());
        assertTrue(server.records("serviceMessage").size() == messagesBefore);
        // No further screen such as payment may be started.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /**
     * A question about the default patient goes to payment; paid by WeChat, its order
     * reaches the server holding the question, WeChat's answer (cancelled) reaches the payment
     * screen, which stays, and the order stays unpaid.
     */
    @Test
    public void questionGoesToAnUnpaidOrder() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004203");
        // The phone is set on the account before it asks and pays.
        account.setPhone("13900004203");
        PaymentActivity payment = SubscribeTests.askAndPayByWeChat(account, "Ringing in the left ear");

        final Intent[] answer = {null};
        // WeChat's reply arrives as an activity started on the application; the assignment inside
        // the lambda keeps the intent it finds.
        assertTrue(TestBackend.waitFor(() -> (answer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // Building the entry activity from that intent delivers the cancelled reply to the app.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
        // The cancelled reply must surface as a dialog with the expected message.
        assertTrue(TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "支付取消".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertFalse(payment.isFinishing());
        // Every order on the server that holds the question must still be marked unpaid.
        assertTrue(server.records("order").stream().filter(o -> o.toString().contains("Ringing"))
                .allMatch(o -> "N".equals(o.get("paid").getAsString())));
    }
}
