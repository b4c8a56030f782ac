package com.sellarel.cloud.comp.chatroom;

import android.app.Application;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: the chat room with a friend shows the messages written to that friend, oldest first. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

    @Test
    public void showsTheConversationWithAFriend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = PeopleFixture.signIn("13900001301", "Talker");
        int friendId = PeopleFixture.addFriend(me, "Carol", "13900001302");
        assertEquals(0, UrlFormatter.getInstance().sendMessage(me.getAccessToken(), (long) friendId, null, 0, "first").getCode());
        assertEquals(0, UrlFormatter.getInstance().sendMessage(me.getAccessToken(), (long) friendId, null, 0, "second").getCode());

        final ContactPersonController contacts = (ContactPersonController) ContactManager.getInstance().getCacheController();
        contacts.refresh(null, null, null);
        assertTrue(TestBackend.waitFor(() -> ((ContactPersonDao) contacts.getCache()).size() == 1));
        ContactPerson carol = ((ContactPersonDao) contacts.getCache()).snapshot().get(0);

        ChatRoomActivity.start(app, carol);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) room.findViewById(R.id.freelook_listview);
        assertTrue(TestBackend.waitFor(() -> messages(list) == 2));

        ListAdapter adapter = adapter(list);
        assertEquals("first", ((Message) adapter.getItem(0)).parseChatNormal().message);
        assertEquals("second", ((Message) adapter.getItem(1)).parseChatNormal().message);
    }

    private static ListAdapter adapter(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int messages(PullToRefreshListView list) {
        ListAdapter adapter = adapter(list);
        return adapter == null ? 0 : adapter.getCount();
    }
}
