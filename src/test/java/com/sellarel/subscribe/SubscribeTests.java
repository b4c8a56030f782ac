package com.sellarel.subscribe;

import android.app.Activity;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.paymethod.adapter.PayWayAdapter;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.subscribe.adapter.MessageListAdapter;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.model.ServiceInfo;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the doctor-service tests share: an account signed up at the stand-in server, a screen to
 * start from, and a service's item as the app reads it.
 */
public final class SubscribeTests {

    private SubscribeTests() {
    }

    /**
     * A screen to start the app's screens from, as the app starts them from its own screens.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Account register(String phone) throws Exception {
        return OtherPartsFixture.register(phone);
    }

    /**
     * The account follows the service, as the follow button of its introduction does.
     */
    public static void follow(Account account, int serviceId) throws Exception {
        final Object[] done = {null};
        ServiceApiController.addOrDeleteService(account.getAccessToken(), serviceId, false, null).subscribe(r -> done[0] = r);
        assertTrue(TestBackend.waitFor(() -> done[0] != null));
    }

    static ConsultService fetchItem(Account account, int serviceId) throws Exception {
        return fetchItem(account, serviceId, null);
    }

    /**
     * The service's one item (of that type, when one is given), as the service's item list reads it.
     */
    static ConsultService fetchItem(Account account, int serviceId, String type) throws Exception {
        final List<ConsultService>[] items = new List[1];
        new ServiceApiController().getServiceMenu2(account.getAccessToken(), serviceId)
                .subscribe(list -> items[0] = list);
        assertTrue(TestBackend.waitFor(() -> items[0] != null));
        items[0].removeIf(item -> type != null && !type.equals(item.getType()));
        assertEquals(1, items[0].size());
        ConsultService item = items[0].get(0);
        item.setLocalIndex(serviceId);
        return item;
    }

    /**
     * The account (its phone set) asks the shipped heart team (101) a question about its default
     * patient Li, added as the hospital's patient screen adds one, and sends it to payment by WeChat;
     * returns the payment screen once the order holding the question has reached the server.
     */
    static PaymentActivity askAndPayByWeChat(Account account, String question) throws Exception {
        Object[] li = {null};
        com.sellarel.cloud.hospital.HospitalService.addPatient(account.getPhone(), "Li", account.getPhone(), "", "", 1).subscribe(p -> li[0] = p);
        assertTrue(TestBackend.waitFor(() -> li[0] != null));

        Activity host = host();
        ServiceLauncher.launchService(account, host, fetchItem(account, 101));
        LaunchInquireActivity activity = Robolectric.buildActivity(LaunchInquireActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView patient = activity.findViewById(R.id.tv_patient);
        TextView price = activity.findViewById(R.id.tv_after_discount);
        // The order's price comes from the consult info, loaded apart from the patient.
        assertTrue(TestBackend.waitFor(() -> "Li".contentEquals(patient.getText()) && price.getText().length() > 0));
        ((TextView) activity.findViewById(R.id.et_input)).setText(question);
        ClickDebouncer.isRapidClick(0); // the send button ignores a second tap within a second of test time
        activity.findViewById(R.id.btn_send).performClick();

        final Intent[] pay = {null};
        assertTrue(TestBackend.waitFor(() -> (pay[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay[0]).setup().get();
        RecyclerView methods = payment.findViewById(com.sellarel.mcloud.rafy.R.id.rv_pay_methods);
        assertTrue(TestBackend.waitFor(() -> ((PayWayAdapter) methods.getAdapter()).selectedPosition >= 0));
        methods.measure(0, 0);
        methods.layout(0, 0, 480, 800);
        methods.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("微信", ((PayWayAdapter) methods.getAdapter()).getSelectedItem().getName());
        payment.findViewById(com.sellarel.mcloud.rafy.R.id.bt_recharge).performClick();
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("order").stream()
                .anyMatch(o -> o.toString().contains("Li: " + question))));
        return payment;
    }

    /**
     * Opens the service's home as the app does, which opens on 我的消息 when the account has
     * messages with it; its one row shows the text and its time as a date, and opens as the thread.
     */
    static MessageDetailActivity openThread(Account account, int serviceId, String text) throws Exception {
        final ServiceInfo[] service = {null};
        ServiceApiController.getServiceData(account.getAccessToken(), serviceId).subscribe(info -> service[0] = info);
        assertTrue(TestBackend.waitFor(() -> service[0] != null));
        Activity host = host();
        ServiceMainActivity.start(host, account, service[0]);
        ServiceMainActivity home = Robolectric.buildActivity(ServiceMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals(1, MeasureGroupsFixture.find(home.getWindow().getDecorView(), ViewPager.class, p -> true).getCurrentItem());
        RecyclerView[] messages = {null};
        assertTrue(TestBackend.waitFor(() -> (messages[0] = MeasureGroupsFixture.find(home.getWindow().getDecorView(),
                RecyclerView.class, list -> list.getAdapter() instanceof MessageListAdapter)) != null
                && messages[0].getAdapter().getItemCount() == 1));
        messages[0].measure(0, 0);
        messages[0].layout(0, 0, 480, 800);
        View row = messages[0].findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(row, text));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(shows(row, today));
        row.performClick();
        MessageDetailActivity thread = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> shows(thread.getWindow().getDecorView(), today)));
        return thread;
    }
}
