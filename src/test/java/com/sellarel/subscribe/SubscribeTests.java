package com.sellarel.subscribe;

import android.app.Activity;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.model.ConsultService;

import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
