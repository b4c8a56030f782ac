package com.sellarel.subscribe;

import android.databinding.DataBindingUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.databinding.CommentInputBinding;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A question asked and paid for shows in the service's 我的消息 and opens as its thread,
 * which shows the question; a reply reaches the server and shows in the thread, and a comment
 * reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    @Test
    public void paidQuestionOpensAsAThreadThatTakesAReplyAndAComment() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004202");
        account.setPhone("13900004202");
        int serviceId = 101; // the shipped heart team, which askAndPayByWeChat asks
        SubscribeTests.askAndPayByWeChat(account, "Cough for a week");
        server.markPaid(OtherPartsFixture.owned(server, "order", account).get(0).get("orderid").getAsString());

        MessageDetailActivity activity = SubscribeTests.openThread(account, serviceId, "Li: Cough for a week");
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> shows(root, "Li: Cough for a week")));
        ((EditText) activity.findViewById(R.id.et_smb_input)).setText("Still coughing at night");
        activity.findViewById(R.id.tv_smb_send).performClick();
        assertTrue(TestBackend.waitFor(() -> shows(root, "Still coughing at night")));
        // the thread may show the reply before the server has taken it
        JsonObject message = OtherPartsFixture.owned(server, "serviceMessage", account).get(0);
        assertTrue(TestBackend.waitFor(() -> message.has("reply")));
        JsonArray replies = message.getAsJsonArray("reply");
        assertEquals(1, replies.size());
        assertEquals("Still coughing at night", ((JsonObject) replies.get(0)).get("content").getAsString());

        activity.findViewById(R.id.ll_samd_comment).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        CommentInputBinding form = DataBindingUtil.getBinding(((ViewGroup) comment.findViewById(android.R.id.content)).getChildAt(0));
        form.inputEdit.setText("Clear and kind");
        form.submitText.performClick();
        assertTrue(TestBackend.waitFor(() -> message.has("comment")));
        assertEquals("Clear and kind", message.get("comment").getAsString());
    }
}
