/*
 * Each test signs up a fresh account under its own phone number and reads a service from the test
 * backend through ServiceApiController.getServiceData. It then starts ServiceMainActivity from a
 * bare host activity and builds the started intent with Robolectric. Server replies arrive
 * asynchronously, so every check polls through TestBackend.waitFor. Lists are measured and laid
 * out so their rows get view holders, and each row's bindings are flushed before its text is read.
 * The home holds more than one RecyclerView, so findList tells them apart by adapter type.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.adapter.DepartmentAdapter2;
import com.sellarel.subscribe.adapter.MessageListAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.IspItemBinding;
import com.sellarel.subscribe.databinding.ReplyItemBinding2;
import com.sellarel.subscribe.model.ServiceInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A followed service's home opens on its items, which come from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceMainActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    /**
     * Matches on the adapter's class at search time, so a list whose adapter is not set yet does
     * not match, and the caller gets null until it is.
     */
    private static RecyclerView findList(View view, Class<?> adapterClass) {
        return com.sellarel.cloud.measure.MeasureGroupsFixture.find(view, RecyclerView.class,
                list -> adapterClass.isInstance(list.getAdapter()));
    }

    @Test
    public void showsTheServiceItems() throws Exception {
        Account account = SubscribeTests.register("13900004101");
        int serviceId = 103; // the shipped kidney team: a consult and a monthly item in its first category

        // The service as the app's lists hand it on: read from the server.
        final ServiceInfo[] service = {null};
        // The one-element array lets the lambda hand out its result, since a lambda may not assign
        // a local; waitFor then polls until the reply has filled it.
        ServiceApiController.getServiceData(account.getAccessToken(), serviceId).subscribe(info -> service[0] = info);
        assertTrue(TestBackend.waitFor(() -> service[0] != null));
        Activity host = SubscribeTests.host();
        ServiceMainActivity.start(host, account, service[0]);
        // Under Robolectric, start only records the intent on the host, so the activity is built
        // from that intent and receives whatever start put into it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ServiceMainActivity activity = Robolectric.buildActivity(ServiceMainActivity.class, intent).setup().get();

        // The list is looked up again on every poll because it may not be in the view tree yet
        // when polling begins; 2 is the consult and the monthly item named above.
        assertTrue(TestBackend.waitFor(() -> {
            RecyclerView items = findList(activity.getWindow().getDecorView(), DepartmentAdapter2.class);
            return items != null && items.getAdapter().getItemCount() == 2;
        }));
    }

    /**
     * The shipped health education team's item is priced "0", with no decimal point: its row shows
     * that whole price and the unit.
     */
    @Test
    public void showsAWholeNumberPrice() throws Exception {
        Account account = SubscribeTests.register("13900004102");
        final ServiceInfo[] service = {null};
        ServiceApiController.getServiceData(account.getAccessToken(), 105).subscribe(info -> service[0] = info);
        assertTrue(TestBackend.waitFor(() -> service[0] != null));
        Activity host = SubscribeTests.host();
        ServiceMainActivity.start(host, account, service[0]);
        ServiceMainActivity activity = Robolectric.buildActivity(ServiceMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        assertTrue(TestBackend.waitFor(() -> {
            RecyclerView items = findList(activity.getWindow().getDecorView(), DepartmentAdapter2.class);
            return items != null && items.getAdapter().getItemCount() == 1;
        }));
        RecyclerView items = findList(activity.getWindow().getDecorView(), DepartmentAdapter2.class);
        // Without a measure and layout, the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition(0) would return null.
        items.measure(0, 0);
        items.layout(0, 0, 480, 1600);
        IspItemBinding row = DataBindingUtil.getBinding(items.findViewHolderForAdapterPosition(0).itemView);
        // Applies pending binding changes now, so the text read below is the bound item's rather
        // than whatever the row held before.
        row.executePendingBindings();
        // As asserted, priceHintText carries the price itself and priceText the unit.
        assertEquals("0", row.priceHintText.getText().toString());
        assertEquals("月", row.priceText.getText().toString());
    }

    /**
     * A customized-service message (msgtype 19) in 我的消息 shows its title, its kind, the doctor
     * who took it and the time it was taken up.
     */
    @Test
    public void showsACustomizedMessageWithItsDoctorAndTime() throws Exception {
        Account account = SubscribeTests.register("13900004103");
        // createtime is in seconds, one minute ago: 1,700,000,000,000 ms now gives 1,699,999,940.
        // serviceid 101 matches the service opened below, so the message belongs to its home.
        TestBackend.get().seed("serviceMessage", "{\"owner\":" + account.getId() + ",\"serviceid\":101,\"msgtype\":19,"
                + "\"createtime\":" + (System.currentTimeMillis() / 1000 - 60) + ",\"state\":0,\"title\":\"Diet plan\","
                + "\"typename\":\"Custom service\",\"username\":\"Dr. Wang\",\"uptime\":\"2024-05-01 09:30\"}");
        final ServiceInfo[] service = {null};
        ServiceApiController.getServiceData(account.getAccessToken(), 101).subscribe(info -> service[0] = info);
        assertTrue(TestBackend.waitFor(() -> service[0] != null));
        Activity host = SubscribeTests.host();
        ServiceMainActivity.start(host, account, service[0]);
        ServiceMainActivity activity = Robolectric.buildActivity(ServiceMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        RecyclerView[] messages = {null};
        // The assignment inside the condition keeps the list that was found, so it can be used
        // after the wait without searching again.
        assertTrue(TestBackend.waitFor(() -> (messages[0] = findList(activity.getWindow().getDecorView(),
                MessageListAdapter.class)) != null && messages[0].getAdapter().getItemCount() == 1));
        messages[0].measure(0, 0);
        messages[0].layout(0, 0, 480, 800);
        ReplyItemBinding2 row = DataBindingUtil.getBinding(messages[0].findViewHolderForAdapterPosition(0).itemView);
        row.executePendingBindings();
        // The status field shows the taking doctor's name, and the time field shows the seeded
        // uptime rather than createtime.
        assertEquals("Dr. Wang", row.status.getText().toString());
        assertEquals("2024-05-01 09:30", row.time.getText().toString());
        assertEquals("Diet plan", row.label.getText().toString());
        assertEquals("Custom service", row.name.getText().toString());
    }
}
