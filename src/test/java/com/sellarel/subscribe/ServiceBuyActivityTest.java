package com.sellarel.subscribe;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.paymethod.adapter.PayWayAdapter;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.model.ConsultService;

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
 * Job 43: a monthly service is bought from its buy screen; the payment through the Alipay stand-in
 * stays unpaid, and once the test itself marks the order paid the item shows as bought (renew).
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
        return Robolectric.buildActivity(ServiceBuyActivity.class, intent).setup().get().findViewById(R.id.bt_buy);
    }

    @Test
    public void purchaseStaysUnpaidUntilMarkedPaid() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004301");
        int serviceId = server.seed("service", "{\"title\":\"Kidney team\"}");
        server.seed("serviceMenu", "{\"serviceid\":\"" + serviceId + "\",\"type\":\"monthly\",\"name\":\"Monthly care\","
                + "\"permit\":\"Y\",\"ext\":{\"name\":\"Monthly care\",\"price\":\"30.00\",\"unit\":\"month\",\"hasbuy\":\"N\","
                + "\"select\":[{\"duration\":\"1 month\",\"count\":1,\"charge\":\"30.00\"}]}}");

        TextView buyButton = openBuyButton(account, SubscribeTests.fetchItem(account, serviceId));
        assertEquals("立即购买", buyButton.getText().toString());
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
        assertFalse(payment.isFinishing());
        assertEquals("立即购买", openBuyButton(account, SubscribeTests.fetchItem(account, serviceId)).getText().toString());

        server.markPaid(order.get("orderid").getAsString());
        assertEquals("续费", openBuyButton(account, SubscribeTests.fetchItem(account, serviceId)).getText().toString());
    }
}
