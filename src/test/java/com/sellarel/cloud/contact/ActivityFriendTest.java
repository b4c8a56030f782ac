package com.sellarel.cloud.contact;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 29: the friend list shows the friends the server holds, grouped by their first letter. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFriendTest {

    @Test
    public void listsTheFriendsOfTheServerByLetter() throws Exception {
        Account me = PeopleFixture.signIn("13900001101", "Lister");
        PeopleFixture.addFriend(me, "Bob", "13900001103");
        PeopleFixture.addFriend(me, "Alice", "13900001102");

        ActivityFriend activity = Robolectric.buildActivity(ActivityFriend.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list_friend);
        assertTrue(TestBackend.waitFor(() -> names(list.getExpandableListAdapter()).size() == 2));

        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = names(adapter);
        assertEquals("Alice", names.get(0));
        assertEquals("Bob", names.get(1));
        assertEquals(2, adapter.getGroupCount());
    }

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
