/*
 * Opens my page's feedback screen twice. Each time the test first tries a whitespace-only text,
 * then a written one. It then reads back what TestBackend stored under the signed-in account
 * through OtherPartsFixture.owned.
 */
package com.sellarel.cloud.setting;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My page's feedback: a blank text is refused before anything is sent; each of two written ones
 * reaches the server under its author and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFeedBackActivityTest {

    @BeforeClass
    public static void startServer() {
        // Fetching the backend once before the test gives the feedback a server to reach.
        TestBackend.get();
    }

    @Test
    public void blankFeedbackIsRefusedAndWrittenFeedbackSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = HomeSettingsFixture.signIn("13900000603");
        android.support.v4.app.Fragment myPage = HomeSettingsFixture.openTab(2);
        // Draining the queue makes the next started activity the feedback screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops the screens the tabs started on their own
        }
        // Each pass opens a new screen from the row, because the previous one finished after
        // sending.
        for (String text : new String[]{"The chart is too small", "Please add a night mode"}) {
            myPage.getView().findViewById(R.id.ll_feedback).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            SettingFeedBackActivity screen = Robolectric.buildActivity(SettingFeedBackActivity.class, opened).setup().get();

            ((EditText) screen.findViewById(R.id.et_feedback_content)).setText("   ");
            // Three spaces count as blank: the empty message shows and the screen stays open, so
            // nothing has been sent.
            screen.findViewById(R.id.btn_feedback_submit).performClick();
            assertEquals(app.getString(R.string.lastset_feedback_empty), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());

            ((EditText) screen.findViewById(R.id.et_feedback_content)).setText(text);
            screen.findViewById(R.id.btn_feedback_submit).performClick();
            // The screen finishes only after the send, so its finishing is awaited.
            assertTrue(TestBackend.waitFor(screen::isFinishing));
        }
        List<JsonObject> sent = OtherPartsFixture.owned(TestBackend.get(), "postTitledContent", me);
        // Two records mean the blank tries sent nothing; the second is the later text, so records
        // keep sending order.
        assertEquals(2, sent.size());
        assertEquals("Please add a night mode", sent.get(1).get("content").getAsString());
    }
}
