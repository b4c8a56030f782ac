/*
 * Drives the friend screens under Robolectric against the test backend. Each test signs in through
 * PeopleFixture, saves friends on the server, builds ActivityFriend and waits for its expandable
 * list to fill from the server. It then follows recorded intents from the list to the detail page,
 * and on to that page's settings and data screens. Every next screen is built from the intent the
 * previous shadow recorded, so a tap must come before each getNextStartedActivity read. The names
 * helper flattens the adapter group by group, which lets the tests check both order and count.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.comp.chatroom.ChatRoomActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friend list shows the friends the server holds, grouped by their first letter, and a
 * friend's detail opens from it with what the friend allows: measuring for a person the user keeps,
 * chat with a friend who is a user of the app; from its settings, her data by module.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityFriendTest {

    @Test
    public void listsTheFriendsOfTheServerByLetter() throws Exception {
        // Friends are saved on the server before the list opens, so the list can only get them
        // from its own fetch.
        Account me = PeopleFixture.signIn("13900001101", "Lister");
        // Only the second friend's number is registered as an account, and that is what separates
        // the two detail pages checked below.
        OtherPartsFixture.register("13900001103");
        PeopleFixture.addFriend(me, "Bob", "13900001103");
        PeopleFixture.addFriend(me, "Alice", "13900001102");

        ActivityFriend activity = Robolectric.buildActivity(ActivityFriend.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_friend);
        // The fetch is asynchronous, so the adapter is polled until two names appear. names
        // returns an empty list while the adapter is still null.
        assertTrue(TestBackend.waitFor(() -> names(list.getExpandableListAdapter()).size() == 2));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = names(adapter);
        // Bob was added first yet is listed second: each friend sits under the group of their own
        // letter, and the groups run A before B.
        assertEquals("Alice", names.get(0));
        assertEquals("Bob", names.get(1));
        assertEquals(2, adapter.getGroupCount());

        // Group 0 holds only Alice, so its child 0 is her.
        ActivityViewFriendDetail alice = openDetail(activity, list, 0);
        assertEquals("Alice", ((TextView) alice.findViewById(R.id.tv_group_member_mark)).getText().toString());
        // Her number is not registered, so measuring for her is enabled and chat is not clickable.
        assertTrue(alice.findViewById(R.id.btn_test).isEnabled());
        assertFalse(alice.findViewById(R.id.btn_chat).isClickable());
        // her measured data: the weight tab goes by the body-fat name, the ear temperature tab by the
        // body-temperature name (the same text as its module's name)
        alice.findViewById(R.id.actionbar_right_more).performClick();
        // The settings screen exists only as the intent the tap above recorded. Building from that
        // intent carries whatever extras the detail page put on it.
        ActivityViewFriendDetailSetting setting = Robolectric.buildActivity(ActivityViewFriendDetailSetting.class,
                shadowOf(alice).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.ll_view_gegua_data).performClick();
        ActivityViewFriendGeguaData data = Robolectric.buildActivity(ActivityViewFriendGeguaData.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // Every tab title is collected, so the checks below do not depend on tab order.
        PagerAdapter tabs = ((ViewPager) data.findViewById(R.id.viewpager)).getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int t = 0; t < tabs.getCount(); t++) {
            titles.add(tabs.getPageTitle(t).toString());
        }
        assertTrue(titles.contains(data.getString(R.string.weight_body_fat_name)));
        assertTrue(titles.contains(data.getString(R.string.body_temperature)));
        // The plain weight module name must be absent, because the weight tab takes the body-fat
        // name instead.
        assertFalse(titles.contains(data.getString(R.string.module_weight)));

        // His number is registered, so measuring is disabled and the chat tap must start
        // ChatRoomActivity.
        ActivityViewFriendDetail bob = openDetail(activity, list, 1);
        assertFalse(bob.findViewById(R.id.btn_test).isEnabled());
        bob.findViewById(R.id.btn_chat).performClick();
        assertEquals(ChatRoomActivity.class.getName(),
                shadowOf(bob).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMeasureReminderSwitchOfAFriendIsSaved() throws Exception {
        Account me = PeopleFixture.signIn("13900001121", "Switcher");
        PeopleFixture.addFriend(me, "Carol", "13900001122");

        ActivityFriend activity = Robolectric.buildActivity(ActivityFriend.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_friend);
        assertTrue(TestBackend.waitFor(() -> names(list.getExpandableListAdapter()).size() == 1));
        // The contact is taken from the adapter before the switch is tapped. The wait below polls
        // this same object's allowpush, so the save must show up on the instance the list holds.
        final ContactPerson contact = (ContactPerson) list.getExpandableListAdapter().getChild(0, 0);
        ActivityViewFriendDetail carol = openDetail(activity, list, 0);
        carol.findViewById(R.id.actionbar_right_more).performClick();
        ActivityViewFriendDetailSetting setting = Robolectric.buildActivity(ActivityViewFriendDetailSetting.class,
                shadowOf(carol).getNextStartedActivity()).setup().get();
        assertFalse(contact.getAllowpush());

        setting.findViewById(R.id.cb_shield_measure_notify).performClick();
        // The save completes in the background; the wait passes once the flag reads true.
        assertTrue(TestBackend.waitFor(() -> contact.getAllowpush()));
    }

    @Test
    public void aFriendChattedWithIsDeletedHereAndOnTheServer() throws Exception {
        Account me = PeopleFixture.signIn("13900001141", "Chatter");
        OtherPartsFixture.register("13900001142");
        // The server id that addFriend returns is what the final check searches for among the
        // backend's contact records.
        final int friendId = PeopleFixture.addFriend(me, "Erin", "13900001142");

        ActivityFriend activity = Robolectric.buildActivity(ActivityFriend.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_friend);
        assertTrue(TestBackend.waitFor(() -> names(list.getExpandableListAdapter()).size() == 1));
        ActivityViewFriendDetail erin = openDetail(activity, list, 0);
        // The chat room is opened first, so the friend being deleted is one already chatted with.
        erin.findViewById(R.id.btn_chat).performClick();
        Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(erin).getNextStartedActivity()).setup();
        erin.findViewById(R.id.actionbar_right_more).performClick();
        final ActivityViewFriendDetailSetting setting = Robolectric.buildActivity(ActivityViewFriendDetailSetting.class,
                shadowOf(erin).getNextStartedActivity()).setup().get();

        setting.findViewById(R.id.btn_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings screen finishes only once the delete is done. After that, the list must
        // empty and no server contact may keep this id.
        assertTrue(TestBackend.waitFor(setting::isFinishing));
        assertTrue(TestBackend.waitFor(() -> names(list.getExpandableListAdapter()).isEmpty()));
        assertFalse(TestBackend.get().records("contact").stream()
                .anyMatch(c -> String.valueOf(friendId).equals(c.get("id").getAsString())));
    }

    /** Taps the group's friend in the list and opens the detail page it starts. */
    private static ActivityViewFriendDetail openDetail(ActivityFriend activity, ExpandableListView list, int group) {
        // Children are laid out only in an expanded group, and performItemClick takes a flat
        // position. The packed (group, 0) position is therefore converted first, so only the first
        // child of a group is ever opened.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityViewFriendDetail.class, started).setup().get();
    }

    /**
     * Walks groups, then children, in adapter order, so the result is the display order. A null
     * adapter yields an empty list, which lets it run inside waitFor before the list has an
     * adapter.
     */
    private static List<String> names(ExpandableListAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((ContactPerson) adapter.getChild(g, c)).getDisplayName());
            }
        }
        return names;
    }
}
