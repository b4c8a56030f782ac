/*
 * Drives the add-friend screens under Robolectric. The first test tries three bad phone numbers
 * and expects the same refusal toast each time, with no screen started. The other tests go through
 * face-to-face creation. With no active network, a valid contact is kept on the phone and listed
 * as unsynced, with the name stored as its remark. A name of spaces only is refused with the
 * framework's empty-nickname text.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a friend by an empty or malformed phone number is refused with its message; one created
 * face to face with no network waits on the phone to be synced.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddFriendTest {

    @Test
    public void refusesAnEmptyOrMalformedPhoneNumber() throws Exception {
        PeopleFixture.signIn("13900001201", "Adder");
        ActivityAddFriend activity = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
        // Every bad input must be refused with this same errr_phoneoremail text.
        String refusal = activity.getString(R.string.errr_phoneoremail);
        TextView phone = (TextView) activity.findViewById(R.id.cet_search_phone);

        // The inputs are empty, only seven digits, and eleven characters that start with 2 and end
        // with a letter.
        for (String input : new String[]{"", "1390000", "2390000120x"}) {
            // Resetting the toasts means each input is checked against its own toast and not one
            // left over from the previous input.
            ShadowToast.reset();
            phone.setText(input);
            activity.findViewById(R.id.iv_search).performClick();
            // The input is used as the assertion message, so a failure names which number was
            // accepted.
            assertEquals(input, refusal, ShadowToast.getTextOfLatestToast());
        }
        // None of the refused searches started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A contact created face to face with no network is kept on the phone and listed as not yet synced. */
    @Test
    public void aContactCreatedOfflineWaitsToBeSynced() throws Exception {
        PeopleFixture.signIn("13900001202", "Creator");
        ActivityAddFriend add = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
        add.findViewById(R.id.ll_face_create_account).performClick();
        ActivityCreateFriend create = Robolectric.buildActivity(ActivityCreateFriend.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ConnectivityManager network = (ConnectivityManager) create.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Setting the active network info to null leaves the phone without a network, which forces
        // the offline path.
        shadowOf(network).setActiveNetworkInfo(null);
        ((TextView) create.findViewById(R.id.ce_name)).setText("Carol");
        ((TextView) create.findViewById(R.id.ce_phone)).setText("13900001203");
        create.findViewById(R.id.btn_next).performClick();
        // The screen closes even without a network; the contact is kept on the phone instead.
        assertTrue(create.isFinishing());

        ActivityListUnSynchroFriend unsynced = Robolectric.buildActivity(ActivityListUnSynchroFriend.class).setup().get();
        ListView list = (ListView) unsynced.findViewById(R.id.lv_unsynchro_contact);
        assertEquals(1, list.getAdapter().getCount());
        // The name typed into ce_name is stored as the contact's remark.
        assertEquals("Carol", ((ContactPerson) list.getAdapter().getItem(0)).getRemark());
    }

    /** A name of spaces only is refused with the contact table's empty-name text. */
    @Test
    public void refusesANameOfSpacesAsEmpty() throws Exception {
        PeopleFixture.signIn("13900001204", "Namer");
        ActivityAddFriend add = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
        add.findViewById(R.id.ll_face_create_account).performClick();
        ActivityCreateFriend create = Robolectric.buildActivity(ActivityCreateFriend.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        ((TextView) create.findViewById(R.id.ce_name)).setText("   ");
        ((TextView) create.findViewById(R.id.ce_phone)).setText("13900001205");
        create.findViewById(R.id.btn_next).performClick();
        // The expected text comes from the mcloud_framework resources, not the app's own.
        assertEquals(create.getString(com.sellarel.mcloud_framework.R.string.CONTACT_CODE_NICKNAME_EMPTY),
                ShadowToast.getTextOfLatestToast());
    }
}
