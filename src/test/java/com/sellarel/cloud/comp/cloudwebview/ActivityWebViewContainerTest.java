/*
 * Opens the knowledge page through ActivityWebViewContainer and checks the loaded URL. It then
 * calls the web client's onPageFinished by hand, since Robolectric's WebView loads nothing, and
 * checks that a javascript: URL naming mCloudJSBridge was loaded next. A second test runs the
 * questionnaire for "bp": it answers the two questions on QAHealthActivity and checks the answers
 * the server stored. It then asks again and checks that no page is started once all questions are
 * answered.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A web page of the API host opens in the web container, and once it has loaded the
 * container gives it the JS bridge; the post-measure questionnaire.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityWebViewContainerTest {

    @Test
    public void opensThePageAndGivesItTheBridge() throws Exception {
        PeopleFixture.signIn("13900001701", "Reader");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityWebViewContainer.toKnowledge(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityWebViewContainer activity = Robolectric.buildActivity(ActivityWebViewContainer.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(com.sellarel.mchat.R.id.wvPage);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the configured base URL with /app/knowledge appended.
        assertEquals(EnvironmentConfig.getBaseUrl() + "/app/knowledge", url);

        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // After onPageFinished, the last loaded URL is the script the container injected, not the
        // page itself.
        String script = shadowOf(page).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("mCloudJSBridge"));
    }

    /**
     * The questionnaire after a measurement: the type's two questions open on their page, the
     * answers reach the server, and once all are answered they are not asked again.
     */
    @Test
    public void asksTheHealthQuestionsUntilAnswered() throws Exception {
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900001702", "Asked");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the callback write the result code; -1 marks that no answer has
        // arrived yet.
        int[] answered = {-1};
        QAHealthActivity.loadQAHealthList(home, "bp", me.getId(), null, (code, data) -> answered[0] = code);
        // peek leaves the intent queued, so it can still be taken on the next line.
        assertTrue(TestBackend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        QAHealthActivity page = Robolectric.buildActivity(QAHealthActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView questions = (ListView) page.findViewById(R.id.lv_qa);
        assertEquals(2, questions.getAdapter().getCount());
        ((CheckBox) questions.getAdapter().getView(0, null, questions).findViewById(R.id.cb_qa_answer)).setChecked(true);
        CheckBox salt = (CheckBox) questions.getAdapter().getView(1, null, questions).findViewById(R.id.cb_qa_answer);
        salt.setChecked(true);
        // Checking and then unchecking the second question shows that the last state wins: salt is
        // stored as "N".
        salt.setChecked(false);
        page.findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(() -> answered[0] == 0));
        JsonObject kept = OtherPartsFixture.owned(server, "qaHealth", me).get(0).getAsJsonObject("answers");
        // The comparison is of the whole JSON text, so key order matters as well: smoke, then
        // salt.
        assertEquals("{\"smoke\":\"Y\",\"salt\":\"N\"}", kept.toString());

        // The code is reset so the wait below sees the second call's answer and not the first
        // one's.
        answered[0] = -1;
        QAHealthActivity.loadQAHealthList(home, "bp", me.getId(), null, (code, data) -> answered[0] = code);
        assertTrue(TestBackend.waitFor(() -> answered[0] == 0));
        // With every question answered, the second load reports 0 without opening the page again.
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
