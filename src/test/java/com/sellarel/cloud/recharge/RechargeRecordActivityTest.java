/*
 * Follows a balance top-up from my page through the bills screen, its amount dialog and the
 * payment screen. It checks both the client's refusals and what TestBackend stores. No activity
 * starts for real: each Intent the app asks for is taken from the shadow Application and built
 * with Robolectric. The same bills intent is built three times, to read the list while the order
 * is unpaid and again after the server marks it paid.
 */
package com.sellarel.cloud.recharge;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.paymethod.adapter.PayWayAdapter;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Balance: my page's balance row opens the bills; a recharge under 1 yuan is refused, one of
 * 12.345 creates a top-up order of 12.34 at the server that stays unpaid (no bill) until the server
 * marks it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeRecordActivityTest {

    @BeforeClass
    public static void startServer() {
        // Fetching the backend once before the test gives sign-in, order creation and bill loading
        // a server.
        TestBackend.get();
    }

    @Test
    public void rechargeOrderStaysUnpaid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = HomeSettingsFixture.signIn("13900000602");
        android.support.v4.app.Fragment myPage = HomeSettingsFixture.openTab(2);
        // Draining the started-activity queue makes the next getNextStartedActivity return the
        // bills screen opened by the click, not a screen the tabs queued.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens the tabs started on their own
        }
        myPage.getView().findViewById(R.id.ll_account_balance).performClick();
        Intent bills = shadowOf(app).getNextStartedActivity();
        RechargeRecordActivity screen = Robolectric.buildActivity(RechargeRecordActivity.class, bills).setup().get();
        // The action bar's right button opens the amount dialog; its id comes from the chat
        // module's R.
        screen.getSupportActionBar().getCustomView().findViewById(com.sellarel.mchat.R.id.actionbar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = (EditText) dialog.findViewById(R.id.et_money);
        amount.setText("0.5");
        // At 0.5 the amount is below the 1 yuan floor: the refusal toast shows and no payment
        // screen is started.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("起充金额最少为1元", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        amount.setText("12.345"); // cut to two decimals
        dialog.findViewById(R.id.positiveButton).performClick();

        // The trimmed amount passes the floor, so this time the payment screen is started.
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        RecyclerView methods = payment.findViewById(R.id.rv_pay_methods);
        // The pay button is pressed only once the adapter has a selection; selectedPosition stays
        // below zero until the methods load.
        assertTrue(TestBackend.waitFor(() -> ((PayWayAdapter) methods.getAdapter()).selectedPosition >= 0));
        payment.findViewById(R.id.bt_recharge).performClick();
        // The order is created asynchronously, so the test waits until the account owns one before
        // reading it.
        assertTrue(TestBackend.waitFor(() -> !OtherPartsFixture.owned(TestBackend.get(), "order", account).isEmpty()));
        List<JsonObject> orders = OtherPartsFixture.owned(TestBackend.get(), "order", account);
        assertEquals(1, orders.size());
        // Entering 12.345 gives 12.34, not 12.35, so the amount is truncated rather than rounded;
        // the 0.001 tolerance tells the two apart.
        assertEquals(12.34, orders.get(0).get("price").getAsDouble(), 0.001);
        // An order that was never paid is stored with paid "N".
        assertEquals("N", orders.get(0).get("paid").getAsString());

        RechargeRecordActivity back = Robolectric.buildActivity(RechargeRecordActivity.class, bills).setup().get();
        RecyclerView list = back.findViewById(R.id.rv_recharge_list);
        // The empty view, from the subscribe module's R, shows because an unpaid order yields no
        // bill.
        assertTrue(TestBackend.waitFor(() -> back.findViewById(com.sellarel.subscribe.R.id.ll_empty).isShown()));
        assertEquals(0, list.getAdapter().getItemCount());

        // After the server marks the order paid, a freshly built bills screen must load exactly
        // one bill.
        TestBackend.get().markPaid(orders.get(0).get("orderid").getAsString());
        RechargeRecordActivity paid = Robolectric.buildActivity(RechargeRecordActivity.class, bills).setup().get();
        RecyclerView paidList = paid.findViewById(R.id.rv_recharge_list);
        assertTrue(TestBackend.waitFor(() -> paidList.getAdapter().getItemCount() == 1));
    }
}
