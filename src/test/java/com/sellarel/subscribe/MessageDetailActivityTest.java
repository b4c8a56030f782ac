package com.sellarel.subscribe;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.adapter.MessageListAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.CommentInputBinding;
import com.sellarel.subscribe.model.ServiceInfo;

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
 * Job 42: a question asked and paid for shows in the service's 我的消息 and opens as its thread,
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

        final ServiceInfo[] service = {null};
        ServiceApiController.getServiceData(account.getAccessToken(), serviceId).subscribe(info -> service[0] = info);
        assertTrue(TestBackend.waitFor(() -> service[0] != null));
        Activity host = SubscribeTests.host();
        ServiceMainActivity.start(host, account, service[0]);
        ServiceMainActivity home = Robolectric.buildActivity(ServiceMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // a service with messages opens on 我的消息
        assertEquals(1, MeasureGroupsFixture.find(home.getWindow().getDecorView(), android.support.v4.view.ViewPager.class, p -> true).getCurrentItem());
        RecyclerView[] messages = {null};
        assertTrue(TestBackend.waitFor(() -> (messages[0] = MeasureGroupsFixture.find(home.getWindow().getDecorView(),
                RecyclerView.class, list -> list.getAdapter() instanceof MessageListAdapter)) != null
                && messages[0].getAdapter().getItemCount() == 1));
        messages[0].measure(0, 0);
        messages[0].layout(0, 0, 480, 800);
        View row = messages[0].findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows(row, "Li: Cough for a week"));
        row.performClick();

        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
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
