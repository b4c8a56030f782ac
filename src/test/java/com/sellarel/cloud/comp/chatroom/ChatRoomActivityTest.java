/*
 * Sends two messages to a new friend straight through UrlFormatter, then refreshes the contact
 * cache until that friend is its one entry. It opens ChatRoomActivity through its start method,
 * advances the main looper to the room's first poll, and waits for both messages in order. It then
 * types and sends a third message and checks that it appears last on screen and that the backend
 * stores three messages for that contact. The two helpers unwrap the list's adapter so that item
 * positions count messages only.
 */
package com.sellarel.cloud.comp.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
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

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat room with a friend shows the messages written to that friend, oldest first, and
 * sends what is typed: stored on the server and shown last.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

    @Test
    public void showsTheConversationWithAFriend() throws Exception {
        Account me = PeopleFixture.signIn("13900001301", "Talker");
        int friendId = PeopleFixture.addFriend(me, "Carol", "13900001302");
        // A code of 0 means the server accepted the message; the friend's id is passed as the
        // contact.
        assertEquals(0, UrlFormatter.getInstance().sendMessage(me.getAccessToken(), (long) friendId, null, 0, "first").getCode());
        assertEquals(0, UrlFormatter.getInstance().sendMessage(me.getAccessToken(), (long) friendId, null, 0, "second").getCode());

        final ContactPersonController contacts = (ContactPersonController) ContactManager.getInstance().getCacheController();
        contacts.refresh(null, null, null);
        // Waits until the refreshed cache holds exactly one contact, the friend just added.
        assertTrue(TestBackend.waitFor(() -> ((ContactPersonDao) contacts.getCache()).size() == 1));
        ContactPerson carol = ((ContactPersonDao) contacts.getCache()).snapshot().get(0);

        // A bare activity is used only to launch from, so the intent ChatRoomActivity.start builds
        // can be captured.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        ChatRoomActivity.start(detail, carol);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) room.findViewById(R.id.freelook_listview);
        // The open room asks the server for newer messages on its first poll, five seconds on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestBackend.waitFor(() -> messages(list) == 2));

        ListAdapter adapter = adapter(list);
        assertEquals("first", ((Message) adapter.getItem(0)).parseChatNormal().message);
        assertEquals("second", ((Message) adapter.getItem(1)).parseChatNormal().message);

        ((EditText) room.findViewById(R.id.edit_message)).setText("third");
        room.findViewById(R.id.tv_send).performClick();
        assertTrue(TestBackend.waitFor(() -> messages(list) == 3));
        assertEquals("third", ((Message) adapter(list).getItem(2)).parseChatNormal().message);
        // Counts stored messages whose contact field equals the friend's id as text: the two sent
        // directly plus the one typed make 3.
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().records("message").stream()
                .filter(m -> String.valueOf(friendId).equals(m.get("contact").getAsString())).count() == 3));
    }

    /**
     * A ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added;
     * unwrapping keeps position 0 on the first message.
     */
    private static ListAdapter adapter(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Returns 0 before the list has an adapter, so the polling waits above can run from the moment
     * the room opens.
     */
    private static int messages(PullToRefreshListView list) {
        ListAdapter adapter = adapter(list);
        return adapter == null ? 0 : adapter.getCount();
    }
}
