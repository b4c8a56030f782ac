/*
 * Robolectric tests drive the message thread screen against one shared in-process test backend.
 * Each test registers its own account, asks and pays a question, marks the order paid on the
 * server and opens the resulting thread. The server's stored message is then changed directly
 * (type, state, links, replies, report data), and a reply from the send bar makes the thread
 * reload and show those changes. Server round trips are asynchronous, so every check polls through
 * TestBackend.waitFor.
 */
package com.sellarel.subscribe;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.adapter.MessageDetailAdapter;
import com.sellarel.subscribe.databinding.CommentInputBinding;
import com.sellarel.subscribe.databinding.VoiceDetailBinding2;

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
        // Each test uses its own phone number; the later owned(...).get(0) lookups rely on the
        // fresh account owning only this test's order and message, even though all tests share one
        // server.
        Account account = SubscribeTests.register("13900004202");
        account.setPhone("13900004202");
        int serviceId = 101; // the shipped heart team, which askAndPayByWeChat asks
        SubscribeTests.askAndPayByWeChat(account, "Cough for a week");
        // The test marks the account's first order paid on the server itself, which lets the
        // thread open without a real payment.
        server.markPaid(OtherPartsFixture.owned(server, "order", account).get(0).get("orderid").getAsString());

        // openThread finds the thread by its shown text: "Li: " followed by the question.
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
        // Exactly one entry is expected: the question itself is not in the reply array, only the
        // sent text.
        assertEquals(1, replies.size());
        assertEquals("Still coughing at night", ((JsonObject) replies.get(0)).get("content").getAsString());

        // The comment button only records a started intent; the test builds CommentActivity from
        // it and reads the form's data binding from the first child of the content view.
        activity.findViewById(R.id.ll_samd_comment).performClick();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        CommentInputBinding form = DataBindingUtil.getBinding(((ViewGroup) comment.findViewById(android.R.id.content)).getChildAt(0));
        form.inputEdit.setText("Clear and kind");
        form.submitText.performClick();
        assertTrue(TestBackend.waitFor(() -> message.has("comment")));
        assertEquals("Clear and kind", message.get("comment").getAsString());
    }

    @Test
    public void faceCancelScreenGetsTheThreadsAccount() throws Exception {
        Account account = SubscribeTests.register("13900004203");
        account.setPhone("13900004203");
        MessageDetailActivity activity = openPaidThread(account, "Can I see the doctor");
        // the message becomes a face-to-face booking still being arranged; a reply reloads the thread
        OtherPartsFixture.owned(TestBackend.get(), "serviceMessage", account).get(0).addProperty("msgtype", 9);
        reply(activity, "Any morning is fine");
        // A one-element array lets the polling lambda keep the view it found for use after the
        // wait.
        View[] cancel = {null};
        assertTrue(TestBackend.waitFor(() -> (cancel[0] = activity.findViewById(R.id.tv_face_cancel)) != null));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drains every activity started so far, so the intent read next is the one
        // this click starts.
        cancel[0].performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceCancelActivity.class.getName(), next.getComponent().getClassName());
        // The account is compared by id because the extra is a deserialized copy, not the same
        // object.
        assertEquals(account.getId(), ((Account) next.getSerializableExtra("Account:current_account")).getId());
    }

    @Test
    public void bookingRowShowsOnceTheBookingIsConfirmed() throws Exception {
        Account account = SubscribeTests.register("13900004204");
        account.setPhone("13900004204");
        MessageDetailActivity activity = openPaidThread(account, "Book me a visit");
        View root = activity.getWindow().getDecorView();
        // the message becomes a booking being arranged, then a confirmed one; each reply reloads the thread
        JsonObject message = OtherPartsFixture.owned(TestBackend.get(), "serviceMessage", account).get(0);
        message.addProperty("msgtype", 22);
        reply(activity, "Any morning is fine");
        // Before the state change the booking row must exist but stay hidden; the null check keeps
        // isShown from failing while the reload is pending.
        assertTrue(TestBackend.waitFor(() -> bookingRow(root) != null && !bookingRow(root).isShown()));
        message.addProperty("state", 3);
        reply(activity, "Thank you");
        // Setting state 3 and replying again reloads the thread; the same row must now be visible.
        assertTrue(TestBackend.waitFor(() -> bookingRow(root).isShown()));
        assertEquals("预约成功", bookingRow(root).getText().toString());
    }

    @Test
    public void aSharedLinkOpensOnceAfterTheThreadReloads() throws Exception {
        Account account = SubscribeTests.register("13900004205");
        account.setPhone("13900004205");
        MessageDetailActivity activity = openPaidThread(account, "What may I eat");
        JsonObject link = new JsonObject();
        link.addProperty("title", "Diet advice");
        link.addProperty("url", "http://127.0.0.1/diet");
        JsonArray links = new JsonArray();
        links.add(link);
        // share_data is an array of objects with a title and a url; one link is attached to the
        // account's message.
        OtherPartsFixture.owned(TestBackend.get(), "serviceMessage", account).get(0).add("share_data", links);
        reply(activity, "Thank you"); // the thread reloads and binds its message again
        View[] row = {null};
        assertTrue(TestBackend.waitFor(() -> (row[0] = activity.findViewById(R.id.ll_url)) != null));
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        row[0].performClick();
        int opened = 0;
        // Every intent started after the click is counted, so a link bound twice by the reload
        // would give 2 here instead of 1.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            opened += WebViewActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, opened);
    }

    /** The account asks the heart team a question and pays for it; opens the thread it became. */
    private static MessageDetailActivity openPaidThread(Account account, String question) throws Exception {
        BackendServer server = TestBackend.get();
        SubscribeTests.askAndPayByWeChat(account, question);
        server.markPaid(OtherPartsFixture.owned(server, "order", account).get(0).get("orderid").getAsString());
        // 101 is the service the question goes to, and the thread text is "Li: " plus the
        // question, as in the first test.
        return SubscribeTests.openThread(account, 101, "Li: " + question);
    }

    /** Sends a reply from the send bar; once the server has it, the thread reloads. */
    private static void reply(MessageDetailActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_smb_input)).setText(text);
        // This does not wait; callers poll for the reload's effect themselves.
        activity.findViewById(R.id.tv_smb_send).performClick();
    }

    /** The booking status under the thread. */
    private static TextView bookingRow(View root) {
        // Returns null until the thread has laid out this row, which is why callers check for null
        // first.
        return root.findViewById(R.id.tv_hint);
    }

    /**
     * A reply's attached page (not a pdf) opens in the message web page at its url, under its name.
     */
    @Test
    public void attachedPageOpensAtItsUrlUnderItsName() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004206");
        account.setPhone("13900004206");
        SubscribeTests.askAndPayByWeChat(account, "Rash on the arm");
        server.markPaid(OtherPartsFixture.owned(server, "order", account).get(0).get("orderid").getAsString());
        // the doctor answers with a page attached
        JsonObject reply = new JsonObject();
        reply.addProperty("username", "Dr. Wang");
        reply.addProperty("content", "Please read this");
        reply.addProperty("content1", "Skin care at home");
        reply.addProperty("attach_name", "Skin care");
        reply.addProperty("attach_url", "http://127.0.0.1/skin-care.html");
        // The reply time is in seconds, not milliseconds.
        reply.addProperty("createtime", System.currentTimeMillis() / 1000);
        JsonArray replies = new JsonArray();
        replies.add(reply);
        // The reply is stored before the thread opens, so the first load already shows it.
        OtherPartsFixture.owned(server, "serviceMessage", account).get(0).add("reply", replies);

        MessageDetailActivity activity = SubscribeTests.openThread(account, 101, "Li: Rash on the arm");
        View root = activity.getWindow().getDecorView();
        assertTrue(TestBackend.waitFor(() -> shows(root, "Please read this")));
        // The list is found by its adapter type, then measured and laid out by hand, because view
        // holders only exist for laid-out rows.
        RecyclerView list = MeasureGroupsFixture.find(root, RecyclerView.class, l -> l.getAdapter() instanceof MessageDetailAdapter);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        // Position 1 is expected to hold the doctor's reply, whose binding carries the attachment
        // row.
        VoiceDetailBinding2 row = DataBindingUtil.getBinding(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(View.VISIBLE, row.infoLayout.getVisibility());
        row.infoLayout.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MsgWebActivity.class.getName(), page.getComponent().getClassName());
        // The page receives its url under "type_url" and its title under "type_name".
        assertEquals("http://127.0.0.1/skin-care.html", page.getStringExtra("type_url"));
        assertEquals("Skin care", page.getStringExtra("type_name"));
    }

    /**
     * A report message keeps one divider between its rows however often the thread reloads.
     */
    @Test
    public void reportRowsKeepOneDividerAfterReloads() throws Exception {
        Account account = SubscribeTests.register("13900004207");
        account.setPhone("13900004207");
        MessageDetailActivity activity = openPaidThread(account, "How is my report");
        JsonObject message = OtherPartsFixture.owned(TestBackend.get(), "serviceMessage", account).get(0);
        // Message type 17 with subtype 5 and a data object carrying core_data rows makes the
        // thread show the report lists checked below.
        message.addProperty("msgtype", 17);
        message.addProperty("subtype", 5);
        message.add("data", new com.google.gson.JsonParser().parse("{\"asktype\":\"followup\",\"asktitle\":\"Follow-up\","
                + "\"messageid\":1,\"core_data\":[{\"typename\":\"Blood pressure\",\"value\":\"120/80\"}]}"));
        reply(activity, "Thank you");
        View[] list = {null};
        // Both existence and visibility are awaited, since the list can be in the layout before
        // the report is bound.
        assertTrue(TestBackend.waitFor(() -> (list[0] = activity.findViewById(R.id.questionnaire_list)) != null
                && list[0].isShown()));
        // A second reload binds the same report again; a divider added on every bind would show up
        // as a second decoration.
        reply(activity, "Noted with care"); // the thread reloads and binds the report again
        // EditText is excluded because the send bar's input can still hold the typed text; only a
        // shown reply row proves the reload finished.
        assertTrue(TestBackend.waitFor(() -> MeasureGroupsFixture.find(activity.getWindow().getDecorView(), TextView.class,
                t -> !(t instanceof EditText) && t.isShown() && t.getText().toString().contains("Noted with care")) != null));
        // One decoration on each list means rebinding reused the divider instead of adding
        // another.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.questionnaire_list)).getItemDecorationCount());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.core_data_list)).getItemDecorationCount());
    }
}
