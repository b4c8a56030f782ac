package com.sellarel.cloud.contact;

import android.widget.TextView;

import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Adding a friend by an empty or malformed phone number is refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class ActivityAddFriendTest {

    @Test
    public void refusesAnEmptyOrMalformedPhoneNumber() throws Exception {
        PeopleFixture.signIn("13900001201", "Adder");
        ActivityAddFriend activity = Robolectric.buildActivity(ActivityAddFriend.class).setup().get();
        String refusal = activity.getString(R.string.errr_phoneoremail);
        TextView phone = (TextView) activity.findViewById(R.id.cet_search_phone);

        for (String input : new String[]{"", "1390000", "2390000120x"}) {
            ShadowToast.reset();
            phone.setText(input);
            activity.findViewById(R.id.iv_search).performClick();
            assertEquals(input, refusal, ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
