package com.sellarel.questionnaire;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The disease questionnaire, opened as the settings page opens it, loads its questions and
 * its greeting (the server's, for "_dynamic"), shows the editors' labels, refuses to submit while a required answer is empty, and submits the answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuestionnaireEditActivityTest {

    @Test
    public void refusesAnEmptyRequiredAnswerAndSubmitsTheAnswers() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        BackendServer server = TestBackend.get();
        Account account = OtherPartsFixture.register("13900004501");

        QuestionnaireEditActivity activity = open(account).get();
        assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.tips_text).getVisibility() == View.VISIBLE));
        RecyclerView list = activity.findViewById(R.id.question_list);
        String[] labels = {"年龄", "吸烟情况"}; // the number and the text editor
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title)).getText().toString());

        activity.onSubmitClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还有未完成的题目", ShadowToast.getTextOfLatestToast());
        assertTrue(OtherPartsFixture.owned(server, "answer", account).isEmpty());

        activity.questionManager.getItems().get(0).setValue("42");
        activity.onSubmitClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(TestBackend.waitFor(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<JsonObject> answers = OtherPartsFixture.owned(server, "answer", account);
        assertEquals(1, answers.size());
        assertEquals("42", answers.get(0).getAsJsonObject("up_data").get("age").getAsString());
    }

    /**
     * Answers given before the screen is left are kept as a draft and filled in when the same
     * questionnaire is opened again.
     */
    @Test
    public void keepsUnsubmittedAnswersAsADraft() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        Account account = OtherPartsFixture.register("13900004502");

        ActivityController<QuestionnaireEditActivity> first = open(account);
        first.get().questionManager.getItems().get(0).setValue("61");
        first.pause().stop();
        assertTrue(TestBackend.waitFor(() -> CacheDataDao.find(account.getId(), "questionnaire_cache", "_dynamic") != null));

        QuestionnaireEditActivity again = open(account).get();
        assertEquals("61", again.questionManager.getItems().get(0).getValue());
        assertEquals("", again.questionManager.getItems().get(1).getValue());
    }

    /**
     * A required record question whose stored value is not JSON is pointed out as unfinished on
     * submit, and nothing is sent.
     */
    @Test
    public void pointsOutARecordAnswerThatIsNotJson() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        BackendServer server = TestBackend.get();
        server.seed("question", "{\"type\": \"_record51\", \"profileid\": \"bprec\", \"name\": \"血压记录\", \"title\": \"血压记录\","
                + " \"validator\": \"record:{\\\"values\\\": [{\\\"column\\\": \\\"sbp\\\", \\\"type_name\\\": \\\"收缩压\\\", \\\"format\\\": \\\"num\\\"}]}\","
                + " \"required\": \"Y\", \"value\": \"未测\"}");
        Account account = OtherPartsFixture.register("13900004551");
        QuestionnaireEditActivity activity = open(account, "_record51", "血压记录", 1).get();

        activity.onSubmitClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还有未完成的题目", ShadowToast.getTextOfLatestToast());
        assertTrue(OtherPartsFixture.owned(server, "answer", account).isEmpty());
    }

    /** The submit button and the confirm dialog's buttons can be seen. */
    @Test
    public void showsTheSubmitButtonsLabelled() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        QuestionnaireEditActivity activity = open(OtherPartsFixture.register("13900004552")).get();
        TextView submit = activity.findViewById(R.id.actionbar_right_txt);
        assertTrue(submit.getText().length() > 0);

        activity.questionManager.getItems().get(0).setValue("42");
        submit.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, confirm.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.VISIBLE, confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * A range row's holder bound first to a question with a very long name and then to one with a
     * short name lays out as a holder bound to the short one alone: the row's height and the
     * input beside the title.
     */
    @Test
    public void aRangeRowRecycledFromAVeryLongNameToAShortOneLaysOutAsTheShortOne() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        BackendServer server = TestBackend.get();
        server.seed("question", "{\"type\": \"_range\", \"profileid\": \"water\", \"name\": \"最近一周内每天平均饮水量大约是多少毫升\","
                + " \"title\": \"饮水量\", \"validator\": \"num:0-5000\", \"unit\": \"ml\"}");
        server.seed("question", "{\"type\": \"_range\", \"profileid\": \"height\", \"name\": \"身高\", \"title\": \"身高\","
                + " \"validator\": \"num:50-250\", \"unit\": \"cm\"}");
        Account account = OtherPartsFixture.register("13900004553");
        QuestionnaireEditActivity activity = open(account, "_range", "范围问卷", 2).get();
        RecyclerView list = activity.findViewById(R.id.question_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = activity.questionnaireAdapter;
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));

        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1);
        RecyclerView.ViewHolder fresh = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(fresh, 1);
        assertEquals(fresh.itemView.getLayoutParams().height, recycled.itemView.getLayoutParams().height);
        assertEquals(0, ((RelativeLayout.LayoutParams) recycled.itemView.findViewById(R.id.input_frame).getLayoutParams())
                .getRule(RelativeLayout.BELOW));
    }

    /** The disease questionnaire as the settings page opens it. */
    private static ActivityController<QuestionnaireEditActivity> open(Account account) throws Exception {
        return open(account, "_dynamic", "疾病调查问卷", 2);
    }

    /** Opens the questionnaire of the given type from a settings page and waits for its given number of questions. */
    private static ActivityController<QuestionnaireEditActivity> open(Account account, String type, String title, int questions) throws Exception {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionnaireEditActivity.start(settings, account.getAccessToken(), String.valueOf(account.getId()),
                type, title, null, account);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ActivityController<QuestionnaireEditActivity> controller = Robolectric.buildActivity(QuestionnaireEditActivity.class, intent).setup();
        QuestionnaireEditActivity activity = controller.get();
        assertTrue(TestBackend.waitFor(() -> activity.questionnaireAdapter != null
                && activity.questionManager.getItems().size() == questions));
        return controller;
    }
}
