package com.sellarel.subscribe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.mcloud.paymethod.adapter.PayWayAdapter;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.widget.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 43: a monthly service is bought from its buy screen for the second of its periods, picked in
 * the period picker; the payment through the Alipay stand-in stays unpaid, and once the test itself
 * marks the order paid the item shows as bought (renew).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBuyActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    /**
     * Opens the item's buy screen as the service's item list does; gives its buy button.
     */
    private static TextView openBuyButton(Account account, ConsultService item) {
        Activity host = SubscribeTests.host();
        ServiceLauncher.launchService(account, host, item);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceBuyActivity.class.getName(), intent.getComponent().getClassName());
        // The buy button ignores a second tap within a second; the test clock restarts with each test.
        ClickDebouncer.isRapidClick(0);
        return Robolectric.buildActivity(ServiceBuyActivity.class, intent).setup().get().findViewById(R.id.bt_buy);
    }

    private static Activity activityOf(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    @Test
    public void purchaseStaysUnpaidUntilMarkedPaid() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004301");
        int serviceId = 104; // the shipped diabetes team: one monthly item, 1 month 30.00 or 3 months 80.00

        TextView buyButton = openBuyButton(account, SubscribeTests.fetchItem(account, serviceId));
        assertEquals("立即购买", buyButton.getText().toString());
        Activity buy = activityOf(buyButton);
        buy.findViewById(com.sellarel.mcloud.rafy.R.id.cbWeek).performClick();
        Intent pick = shadowOf(buy).getNextStartedActivity();
        SelectWeekActivity picker = Robolectric.buildActivity(SelectWeekActivity.class, pick).setup().get();
        ((WheelView) picker.findViewById(R.id.wv_week)).setCurrentItem(1);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(buy).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("80.00", ((TextView) buy.findViewById(R.id.total_fee)).getText().toString());
        ClickDebouncer.isRapidClick(0);
        buyButton.performClick();

        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = {null};
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(PaymentActivity.class.getName(), next[0].getComponent().getClassName());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, next[0]).setup().get();
        RecyclerView methods = payment.findViewById(com.sellarel.mcloud.rafy.R.id.rv_pay_methods);
        // With no balance the Alipay item is chosen once the balance is in.
        assertTrue(TestBackend.waitFor(() -> ((PayWayAdapter) methods.getAdapter()).selectedPosition >= 0));
        assertEquals("支付宝", ((PayWayAdapter) methods.getAdapter()).getSelectedItem().getName());
        payment.findViewById(com.sellarel.mcloud.rafy.R.id.bt_recharge).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        JsonObject order = server.records("order").get(server.records("order").size() - 1);
        assertEquals("N", order.get("paid").getAsString());
        assertEquals(80.0, order.get("price").getAsDouble(), 0.001);
        assertFalse(payment.isFinishing());
        assertEquals("立即购买", openBuyButton(account, SubscribeTests.fetchItem(account, serviceId)).getText().toString());

        server.markPaid(order.get("orderid").getAsString());
        assertEquals("续费", openBuyButton(account, SubscribeTests.fetchItem(account, serviceId)).getText().toString());
    }

    /**
     * The purchase rules: an item the service doesn't permit can't be bought; a free one is paid
     * from the balance at once, without the payment screen.
     */
    @Test
    public void notPermittedIsRefusedAndFreePaysFromBalance() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004302");
        // the shipped rehabilitation team's monthly item is not permitted; the health education one is free
        int closed = 106;
        int free = 105;
        int orders = server.records("order").size();

        openBuyButton(account, SubscribeTests.fetchItem(account, closed)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        assertEquals(orders, server.records("order").size());

        TextView buy = openBuyButton(account, SubscribeTests.fetchItem(account, free));
        buy.performClick();
        assertTrue(TestBackend.waitFor(() -> server.records("order").size() > orders));
        assertEquals("Y", server.records("order").get(orders).get("paid").getAsString());
        Activity shown = activityOf(buy);
        assertTrue(TestBackend.waitFor(shown::isFinishing));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }
}
