package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.java.Order;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My followed services list the two the account follows, with their hospital and
 * department, and not the one it doesn't; a shared measurement record is sent to a doctor: the
 * followed services to consult are listed, and the picked one opens the question screen with the
 * record attached.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void pickedServiceGetsTheRecord() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004402");
        // the shipped heart teams, consult services; the kidney team is not followed
        SubscribeTests.follow(account, 101);
        int serviceId = 102;
        SubscribeTests.follow(account, serviceId);

        Activity settings = SubscribeTests.host();
        SubscribedServiceActivity.start(settings, account);
        SubscribedServiceActivity followed = Robolectric.buildActivity(SubscribedServiceActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView rows = followed.findViewById(R.id.rv_followed_service);
        assertTrue(TestBackend.waitFor(() -> rows.getAdapter().getItemCount() == 2));
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        assertTrue(shows(rows, "心律失常团队") && shows(rows, "市第一人民医院 心内科") && !shows(rows, "肾病管理团队"));

        Activity record = startFromRecord(server, account);
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_list_service);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchInquireActivity.class.getName(), ask.getComponent().getClassName());
        Order order = (Order) ask.getSerializableExtra("key:launch_order");
        assertEquals(serviceId, order.getServiceId());
        assertEquals("7", order.getDataId());
    }

    /**
     * A rotated pick screen still shows one list, of the account's followed services only.
     */
    @Test
    public void rotatedPickScreenShowsOneList() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004403");
        SubscribeTests.follow(account, 101);
        SubscribeTests.follow(account, 102);

        Activity record = startFromRecord(server, account);
        ActivityController<ServiceActivity> controller = Robolectric.buildActivity(ServiceActivity.class,
                shadowOf(record).getNextStartedActivity()).setup();
        controller.recreate();

        ViewGroup container = controller.get().findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        RecyclerView list = controller.get().findViewById(R.id.rv_list_service);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Starts the pick screen as a record's share does once the server gave the record's share url. */
    private static Activity startFromRecord(BackendServer server, Account account) {
        Activity record = SubscribeTests.host();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Account:current_account", account);
        bundle.putString("url", server.getBaseUrl() + "/share/7");
        bundle.putString("dataid", "7");
        bundle.putString("subtype", "bp");
        ServiceActivity.start(record, bundle);
        return record;
    }
}
