package com.sellarel.subscribe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.util.ClickDebouncer;
import com.sellarel.mcloud.paymethod.adapter.PayWayAdapter;
import com.sellarel.subscribe.controller.ServiceLauncher;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.widget.wheelview.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A monthly service is bought from its buy screen for the second of its periods, picked in
 * the period picker; the payment through the Alipay stand-in stays unpaid, and once the test itself
 * marks the order paid the item shows as bought (renew). The kidney team's after-visit, phone and
 * face-to-face items are bought from their forms the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceBuyActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.get();
    }

    /**
     * Opens the item's buy screen as the service's item list does.
     */
    private static Activity openBuyScreen(Account account, ConsultService item) {
        Activity host = SubscribeTests.host();
        ServiceLauncher.launchService(account, host, item);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceBuyActivity.class.getName(), intent.getComponent().getClassName());
        // The buy button ignores a second tap within a second; the test clock restarts with each test.
        ClickDebouncer.isRapidClick(0);
        return Robolectric.buildActivity(ServiceBuyActivity.class, intent).setup().get();
    }

    /**
     * Opens a period's buy screen; gives its buy button.
     */
    private static TextView openBuyButton(Account account, ConsultService item) {
        return openBuyScreen(account, item).findViewById(R.id.bt_buy);
    }

    /**
     * Pays on the payment screen the buy screen started: with no balance the Alipay item is chosen,
     * whose answer leaves the order unpaid and the screen open. Gives the order.
     */
    private static JsonObject payUnpaid() throws Exception {
        BackendServer server = TestBackend.get();
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = {null};
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(PaymentActivity.class.getName(), next[0].getComponent().getClassName());

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, next[0]).setup().get();
        RecyclerView methods = payment.findViewById(com.sellarel.mcloud.rafy.R.id.rv_pay_methods);
        assertTrue(TestBackend.waitFor(() -> ((PayWayAdapter) methods.getAdapter()).selectedPosition >= 0));
        assertEquals("支付宝", ((PayWayAdapter) methods.getAdapter()).getSelectedItem().getName());
        ShadowAlertDialog.reset();
        payment.findViewById(com.sellarel.mcloud.rafy.R.id.bt_recharge).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        JsonObject order = server.records("order").get(server.records("order").size() - 1);
        assertEquals("N", order.get("paid").getAsString());
        assertFalse(payment.isFinishing());
        return order;
    }

    /**
     * Opens the face-to-face screen, agrees, picks the mornings of the week the page shows and
     * describes the state.
     */
    private static ServiceFaceActivity openFaceWithMorningsPicked(Account account) throws Exception {
        return openFaceWithMorningsPicked(account, SubscribeTests.fetchItem(account, 103, ConsultService.FACE_CONSULT));
    }

    private static ServiceFaceActivity openFaceWithMorningsPicked(Account account, ConsultService item) throws Exception {
        Activity host = SubscribeTests.host();
        ServiceLauncher.launchService(account, host, item);
        ServiceFaceActivity face = Robolectric.buildActivity(ServiceFaceActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ((CheckBox) face.findViewById(R.id.cb_agree)).setChecked(true);
        RecyclerView week = face.findViewById(R.id.rlv_time_select);
        week.measure(0, 0);
        week.layout(0, 0, 480, 1600);
        View mornings = week.findViewHolderForAdapterPosition(1).itemView;
        for (int day : new int[]{R.id.block2, R.id.block3, R.id.block4, R.id.block5, R.id.block6, R.id.block7})
            mornings.findViewById(day).performClick();
        ((TextView) face.findViewById(R.id.et_basic_state)).setText("Headache for three days");
        return face;
    }

    /** Nothing was started (a refused form). */
    private static void assertNothingStarted() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity activityOf(View view) {
        Context c = view.getContext();
        while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return (Activity) c;
    }

    @Test
    public void purchaseStaysUnpaidUntilMarkedPaid() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004301");
        int serviceId = 104; // the shipped diabetes team: one monthly item, 1 month 30.00 or 3 months 80.00

        TextView buyButton = openBuyButton(account, SubscribeTests.fetchItem(account, serviceId));
        assertEquals("立即购买", buyButton.getText().toString());
        Activity buy = activityOf(buyButton);
        buy.findViewById(com.sellarel.mcloud.rafy.R.id.cbWeek).performClick();
        Intent pick = shadowOf(buy).getNextStartedActivity();
        SelectWeekActivity picker = Robolectric.buildActivity(SelectWeekActivity.class, pick).setup().get();
        ((WheelView) picker.findViewById(R.id.wv_week)).setCurrentItem(1);
        picker.findViewById(R.id.btn_confirm).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(buy).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("80.00", ((TextView) buy.findViewById(R.id.total_fee)).getText().toString());
        ClickDebouncer.isRapidClick(0);
        buyButton.performClick();

        JsonObject order = payUnpaid();
        assertEquals(80.0, order.get("price").getAsDouble(), 0.001);
        assertEquals("立即购买", openBuyButton(account, SubscribeTests.fetchItem(account, serviceId)).getText().toString());

        server.markPaid(order.get("orderid").getAsString());
        assertEquals("续费", openBuyButton(account, SubscribeTests.fetchItem(account, serviceId)).getText().toString());
    }

    /**
     * The purchase rules: an item the service doesn't permit can't be bought; a free one is paid
     * from the balance at once, without the payment screen.
     */
    @Test
    public void notPermittedIsRefusedAndFreePaysFromBalance() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004302");
        // the shipped rehabilitation team's monthly item is not permitted; the health education one is free
        int closed = 106;
        int free = 105;
        int orders = server.records("order").size();

        openBuyButton(account, SubscribeTests.fetchItem(account, closed)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        assertEquals(orders, server.records("order").size());

        TextView buy = openBuyButton(account, SubscribeTests.fetchItem(account, free));
        buy.performClick();
        assertTrue(TestBackend.waitFor(() -> server.records("order").size() > orders));
        assertEquals("Y", server.records("order").get(orders).get("paid").getAsString());
        Activity shown = activityOf(buy);
        assertTrue(TestBackend.waitFor(shown::isFinishing));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
    }

    /**
     * The kidney team's after-visit and phone items, from its shipped menu: each form refuses to go
     * on with a field it needs left empty (the case number; the phone number), and once filled makes
     * an unpaid order at the item's price.
     */
    @Test
    public void visitAndPhoneFormsRefuseAnEmptyFieldAndOrderUnpaid() throws Exception {
        Account account = SubscribeTests.register("13900004303");
        int serviceId = 103; // the shipped kidney team: after-visit guidance 20.00, phone consult 40.00

        Activity visit = openBuyScreen(account, SubscribeTests.fetchItem(account, serviceId, ConsultService.VISIT));
        ((TextView) visit.findViewById(R.id.et_name)).setText("张三");
        visit.findViewById(R.id.btn_buy).performClick();
        assertEquals("请填写门诊号码或病案号", ShadowToast.getTextOfLatestToast());
        assertNothingStarted();
        ((TextView) visit.findViewById(R.id.et_case_number)).setText("M1024");
        ClickDebouncer.isRapidClick(0);
        visit.findViewById(R.id.btn_buy).performClick();
        assertEquals(20.0, payUnpaid().get("price").getAsDouble(), 0.001);

        Activity phone = openBuyScreen(account, SubscribeTests.fetchItem(account, serviceId, ConsultService.TEL_CONSULT));
        ((TextView) phone.findViewById(R.id.et_name)).setText("张三");
        ((TextView) phone.findViewById(R.id.et_description)).setText("夜尿增多");
        phone.findViewById(R.id.btn_buy).performClick();
        assertNothingStarted();
        ((TextView) phone.findViewById(R.id.et_phone)).setText("13900004303");
        ClickDebouncer.isRapidClick(0);
        phone.findViewById(R.id.btn_buy).performClick();
        assertEquals(40.0, payUnpaid().get("price").getAsDouble(), 0.001);
    }

    /**
     * The kidney team's face-to-face item, from its shipped menu, shows the doctor's week: with no
     * time picked the booking is refused, and a morning the doctor sees patients makes an unpaid
     * order; paid, it is the team's thread, whose cancel sends its reason.
     */
    @Test
    public void faceBookingRefusesNoTimeAndOrdersUnpaid() throws Exception {
        Account account = SubscribeTests.register("13900004304");
        Activity host = SubscribeTests.host();
        ServiceLauncher.launchService(account, host, SubscribeTests.fetchItem(account, 103, ConsultService.FACE_CONSULT));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ServiceFaceActivity.class.getName(), intent.getComponent().getClassName());
        ServiceFaceActivity face = Robolectric.buildActivity(ServiceFaceActivity.class, intent).setup().get();

        ((CheckBox) face.findViewById(R.id.cb_agree)).setChecked(true);
        face.findViewById(R.id.btn_buy).performClick();
        assertTrue(TestBackend.waitFor(() -> "请选择一项面诊时段".equals(ShadowToast.getTextOfLatestToast())));
        assertNothingStarted();

        // The shipped week has mornings on Monday, Wednesday and Friday: one falls in the six days after today.
        RecyclerView week = face.findViewById(R.id.rlv_time_select);
        week.measure(0, 0);
        week.layout(0, 0, 480, 1600);
        View mornings = week.findViewHolderForAdapterPosition(1).itemView;
        for (int day : new int[]{R.id.block2, R.id.block3, R.id.block4, R.id.block5, R.id.block6, R.id.block7})
            mornings.findViewById(day).performClick();
        ((TextView) face.findViewById(R.id.et_basic_state)).setText("Headache for three days");
        ClickDebouncer.isRapidClick(0);
        face.findViewById(R.id.btn_buy).performClick();
        JsonObject order = payUnpaid();
        assertEquals(50.0, order.get("price").getAsDouble(), 0.001);

        // Paid, the booking is the team's thread, whose cancel sends its reason to the server.
        BackendServer server = TestBackend.get();
        server.markPaid(order.get("orderid").getAsString());
        String content = new com.google.gson.JsonParser().parse(order.get("data").getAsString()).getAsJsonObject().get("content").getAsString();
        // The content names the doctor, the picked morning (its date and that date's weekday) and the typed state, a line each.
        String doctor = ((TextView) face.findViewById(R.id.tv_face_doctor_name)).getText().toString();
        java.util.regex.Matcher lines = java.util.regex.Pattern.compile(
                "医生：" + doctor + "\n预约时间：(\\d{4}-\\d{2}-\\d{2}) 周(.)上午\n病情描述：Headache for three days").matcher(content);
        assertTrue(content, !doctor.isEmpty() && lines.matches());
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(lines.group(1)));
        assertEquals("日一二三四五六".charAt(day.get(java.util.Calendar.DAY_OF_WEEK) - 1), lines.group(2).charAt(0));
        MessageDetailActivity thread = SubscribeTests.openThread(account, 103, content);
        assertTrue(com.sellarel.cloud.home.HomeSettingsFixture.shows(thread.getWindow().getDecorView(), content));
        thread.findViewById(R.id.tv_face_cancel).performClick();
        Intent asked = shadowOf(thread).getNextStartedActivity();
        FaceCancelActivity cancel = Robolectric.buildActivity(FaceCancelActivity.class, asked).setup().get();
        ((TextView) cancel.findViewById(R.id.et_asc_reason)).setText("Away that week");
        cancel.findViewById(R.id.tv_asc_commit).performClick();
        shadowOf(thread).receiveResult(asked, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        JsonObject message = OtherPartsFixture.owned(server, "serviceMessage", account).get(0);
        assertTrue(TestBackend.waitFor(() -> message.has("reply")));
        assertEquals(thread.getString(R.string.my_reason_to_doctor) + "Away that week",
                message.getAsJsonArray("reply").get(0).getAsJsonObject().get("content").getAsString());
    }

    /**
     * A face-to-face morning picked on the week the page showed is refused once the page has
     * stayed open past it, and no order is made.
     */
    @Test
    public void faceBookingRefusesAMorningPastSincePicked() throws Exception {
        BackendServer server = TestBackend.get();
        Account account = SubscribeTests.register("13900004305");
        ServiceFaceActivity face = openFaceWithMorningsPicked(account);

        // The page stays open for eight days, so every day of its week is past.
        ShadowSystemClock.advanceBy(java.time.Duration.ofDays(8));
        int orders = server.records("order").size();
        ClickDebouncer.isRapidClick(0);
        face.findViewById(R.id.btn_buy).performClick();
        assertTrue(TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.hint_text) != null));
        assertEquals(face.getString(R.string.refresh_face_table_past),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_text)).getText().toString());
        assertNothingStarted();
        assertEquals(orders, server.records("order").size());
    }

    /**
     * A face-to-face booking's order names the picked morning's date as its face date.
     */
    @Test
    public void faceBookingOrderNamesThePickedDate() throws Exception {
        Account account = SubscribeTests.register("13900004306");
        ServiceFaceActivity face = openFaceWithMorningsPicked(account);
        ClickDebouncer.isRapidClick(0);
        face.findViewById(R.id.btn_buy).performClick();
        JsonObject data = new com.google.gson.JsonParser().parse(payUnpaid().get("data").getAsString()).getAsJsonObject();
        String picked = data.getAsJsonObject("face_time").get("date").getAsString();
        assertTrue(data.get("content").getAsString().contains("预约时间：" + picked + " "));
        assertEquals(picked, data.get("face_date").getAsString());
    }

    /**
     * A face-to-face booking names the picked date's own weekday when the device clock runs a day
     * ahead of the server's: the week follows the server date the page shows.
     */
    @Test
    public void faceBookingOrderNamesThePickedDatesWeekday() throws Exception {
        Account account = SubscribeTests.register("13900004307");
        ConsultService item = SubscribeTests.fetchItem(account, 103, ConsultService.FACE_CONSULT);
        item.getExtension().chrono -= 24 * 60 * 60;
        ServiceFaceActivity face = openFaceWithMorningsPicked(account, item);
        ClickDebouncer.isRapidClick(0);
        face.findViewById(R.id.btn_buy).performClick();
        JsonObject faceTime = new com.google.gson.JsonParser().parse(payUnpaid().get("data").getAsString())
                .getAsJsonObject().getAsJsonObject("face_time");
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(faceTime.get("date").getAsString()));
        assertEquals(day.get(java.util.Calendar.DAY_OF_WEEK), faceTime.get("week").getAsInt());
    }
}
