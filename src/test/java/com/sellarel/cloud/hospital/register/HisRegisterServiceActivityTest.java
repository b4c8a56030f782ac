/*
 * Drives the hospital screens under Robolectric against the BackendServer from TestBackend,
 * checking both what the screens show and the records the server holds. Screens are opened through
 * their own static start methods from a bare host activity; each next screen is built from the
 * intent the previous one recorded. The booking test relies on patients already added for the same
 * phone, because the booking screen fills in the default patient by itself. HospitalService
 * results are caught in one-element arrays that waitFor polls until set.
 */
package com.sellarel.cloud.hospital.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.TestBackend;
import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisDoctor;
import com.sellarel.cloud.hospital.bean.HisMyRegisterList;
import com.sellarel.cloud.hospital.patient.HisPatientActivity;
import com.sellarel.cloud.hospital.sheet.HisSheetActivity;
import com.sellarel.framework.data.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Consumer;

import backend.BackendServer;

import static com.sellarel.cloud.home.HomeSettingsFixture.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hospital. Patients added on their screen (one without a name is refused), a booking
 * of a morning and an afternoon slot tomorrow for the default patient, my appointments listing both,
 * one cancelled in its detail and a second cancel of it refused; the lab sheets of a patient.
 */
@RunWith(RobolectricTestRunner.class)
public class HisRegisterServiceActivityTest {

    @Test
    public void addsPatientsBooksTwoSlotsAndCancelsOne() throws Exception {
        BackendServer server = TestBackend.get();
        // account builds a local Account without any sign-in. Its id is the phone's hashCode, so
        // the same phone always gives the same id.
        Account account = account("13900003301");
        ActivityController<HisPatientActivity> patients = open(HisPatientActivity.class,
                p -> HisPatientActivity.start(p, account, 1001));
        RecyclerView patientList = (RecyclerView) patients.get().findViewById(R.id.rlv_patient_list);
        // An empty name must be refused with a toast; addPatient skips its finish checks for this
        // case.
        addPatient(patients.get(), patientList, "", "110101199001010000");
        assertEquals("请输入就诊人真实姓名", ShadowToast.getTextOfLatestToast());
        addPatient(patients.get(), patientList, "Zhang", "110101199001010011");
        addPatient(patients.get(), patientList, "Li", "110101199001010022");
        // A pause and resume of the list comes before the wait, which expects three rows.
        patients.pause().resume();
        // Three rows: the two saved patients plus the add row that addPatient taps as the last
        // item.
        assertTrue(TestBackend.waitFor(() -> patientList.getAdapter().getItemCount() == 3));
        // Exactly two server records for this phone, so the refused entry saved nothing.
        assertEquals(2, server.records("patient").stream()
                .filter(p -> "13900003301".equals(p.get("MyPhone").getAsString())).count());

        // 9 and 17 are the positions in the time list that openBooking scrolls to: one morning
        // slot and one afternoon slot.
        for (int slot : new int[]{9, 17}) {
            HisRegisterServiceActivity booking = openBooking(account, slot);
            TextView patient = (TextView) booking.findViewById(R.id.et_name); // the default patient, loaded apart
            // The default patient is loaded by a separate request, so buying is tapped only once
            // the name field is filled.
            assertTrue(TestBackend.waitFor(() -> patient.length() > 0));
            booking.findViewById(R.id.btn_buy).performClick();
            // The purchase asks for confirmation, and the screen finishes once the booking is
            // saved.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(TestBackend.waitFor(booking::isFinishing));
        }
        // The first patient added is the default, so the first appointment on the server carries
        // that name.
        assertEquals("Zhang", server.records("appointment").get(0).get("PatientName").getAsString());

        HisRegisterActivity mine = open(HisRegisterActivity.class, p -> HisRegisterActivity.start(p, account, 1101)).get();
        RecyclerView appointments = (RecyclerView) mine.findViewById(R.id.rlv_patient_list);
        assertTrue(TestBackend.waitFor(() -> appointments.getAdapter().getItemCount() == 2));
        assertTrue(shows(appointments.findViewHolderForAdapterPosition(0).itemView, "Zhang"));
        // The same row is cancelled twice. Round 0 sees the booked status and confirms the cancel.
        // Round 1 reopens it, now showing the cancelled status, and the tap only raises a refusal
        // toast.
        for (int round = 0; round < 2; round++) {
            appointments.findViewHolderForAdapterPosition(1).itemView.performClick();
            HisRegisterActivity detail = Robolectric.buildActivity(HisRegisterActivity.class,
                    shadowOf(mine).getNextStartedActivity()).setup().get();
            TextView status = (TextView) detail.findViewById(R.id.register_status);
            // The status arrives with the detail request, so an empty status means it has not
            // loaded yet.
            assertTrue(TestBackend.waitFor(() -> status.getText().length() > 0));
            detail.findViewById(R.id.cancel_register).performClick();
            if (round == 0) {
                assertEquals("已预约", status.getText().toString());
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                assertTrue(TestBackend.waitFor(detail::isFinishing));
            } else {
                assertEquals("已取消", status.getText().toString());
                assertEquals("您已经取消了预约，无法取消预约", ShadowToast.getTextOfLatestToast());
            }
        }
        // After the cancel, the second appointment record on the server has style 2.
        assertEquals("2", server.records("appointment").get(1).get("style").getAsString());
    }

    @Test
    public void refusesBookingWithNoPatientChosen() throws Exception {
        BackendServer server = TestBackend.get();
        HisRegisterServiceActivity activity = openBooking(account("13900003302"), 9);
        int before = server.records("appointment").size();

        activity.findViewById(R.id.btn_buy).performClick();

        // Without a wait for the default patient the name is still empty, so buying is refused and
        // the server's appointment count stays as before.
        assertEquals("尚未填写就诊人真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.records("appointment").size());
    }

    /** A later page of my appointments is the page asked for. */
    @Test
    public void loadsTheAskedPageOfMyAppointments() throws Exception {
        TestBackend.get();
        HisMyRegisterList[] page = {null};
        // Page 2 is asked of the service directly, and the answer must report page 2 as its
        // current page.
        HospitalService.getMyRegisters("13900003304", 2).subscribe(p -> page[0] = p);
        assertTrue(TestBackend.waitFor(() -> page[0] != null));
        assertEquals(2, page[0].pageInfo.currentPage);
    }

    /** The sheets of the last month that the hospital holds for the default patient, and a sheet's items. */
    @Test
    public void listsTheLabSheetsOfThePatient() throws Exception {
        BackendServer server = TestBackend.get();
        // Today's date in yyyy-MM-dd form gives check times inside the last month. The third
        // sheet's fixed old date falls outside it.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        Object[] added = {null};
        // The patient must exist before the sheets are listed, with the ID card the seeded sheets
        // refer to.
        HospitalService.addPatient("13900003303", "Wu", "13900003303", "110101199001010033", "", 1).subscribe(p -> added[0] = p);
        assertTrue(TestBackend.waitFor(() -> added[0] != null));
        for (String sheet : new String[]{"A1|血常规|" + day + " 08:00:00", "A2|尿常规|" + day + " 09:00:00",
                "A3|肝功能|2001-01-01 09:00:00"}) {
            // Each spec holds a request number, an item class and a check time separated by |, and
            // the parts fill the JSON fields below.
            String[] f = sheet.split("\\|");
            // Every sheet carries one item whose result, 11.2, lies above its range of 4-10.
            server.seed("jySheet", "{\"IDCard\":\"110101199001010033\",\"ReqNo\":\"" + f[0] + "\",\"ItemClass\":\"" + f[1]
                    + "\",\"CheckTime\":\"" + f[2] + "\",\"State\":\"2\",\"details\":[{\"Code\":\"WBC\",\"ItemName\":\"白细胞\","
                    + "\"Result\":\"11.2\",\"ResultRange\":\"4-10\",\"Units\":\"10^9/L\"}]}");
        }
        HisSheetActivity sheets = open(HisSheetActivity.class,
                p -> HisSheetActivity.start(p, account("13900003303"), null, 1)).get();
        RecyclerView list = (RecyclerView) sheets.findViewById(R.id.rlv_patient_list);
        // Two rows: the two sheets dated today. The old one is outside the last month.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a sheet shows its items in the same activity, so the wait is for that item list
        // to exist.
        assertTrue(TestBackend.waitFor(() -> sheets.findViewById(R.id.rlv_item_list) != null));
        RecyclerView items = (RecyclerView) sheets.findViewById(R.id.rlv_item_list);
        assertTrue(TestBackend.waitFor(() -> items.findViewHolderForAdapterPosition(items.getAdapter().getItemCount() - 1) != null));
        // The indicator of the last item row is compared with the escaped symbol; the only seeded
        // item is above its range.
        TextView indicator = (TextView) items.findViewHolderForAdapterPosition(items.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.item_indicator);
        assertEquals("\u2b06\ufe0f", indicator.getText().toString());
    }

    private static Account account(String phone) {
        Account account = new Account();
        account.setId(phone.hashCode());
        account.setPhone(phone);
        return account;
    }

    /** The screen as the app starts it from another one. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Consumer<Activity> start) {
        // A bare activity hosts the start call and its shadow records the intent. Building the
        // real screen from that intent carries over the extras that start set.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(home);
        return Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup();
    }

    /** Taps the list's add row and fills the add screen (the first one is the default patient). */
    private static void addPatient(Activity list, RecyclerView patients, String name, String idCard) throws Exception {
        // The add row is the last item, so its index is read from the current count before the
        // tap; each addition grows the list.
        int addRow = patients.getAdapter().getItemCount() - 1;
        assertTrue(TestBackend.waitFor(() -> patients.findViewHolderForAdapterPosition(addRow) != null));
        patients.findViewHolderForAdapterPosition(addRow).itemView.performClick();
        HisPatientActivity add = Robolectric.buildActivity(HisPatientActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().get();
        // The add screen shows a dialog at first, so the fields are filled only after it closes.
        assertTrue(TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        ((TextView) add.findViewById(R.id.patient_name)).setText(name);
        ((TextView) add.findViewById(R.id.patient_id_card)).setText(idCard);
        ((TextView) add.findViewById(R.id.patient_phone)).setText("139" + idCard.substring(10));
        add.findViewById(R.id.ll_add_patient).performClick();
        // Only a named patient is saved, so the finish and the success toast are checked only
        // then.
        if (!name.isEmpty()) {
            assertTrue(TestBackend.waitFor(add::isFinishing));
            assertEquals("成功添加就诊人", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The booking screen of the hospital's doctor 王建国 (found by name, as the home page finds him; he sees
     * patients tomorrow morning and afternoon), its notice accepted and the slot (9 tomorrow morning, 17 afternoon) picked.
     */
    private static HisRegisterServiceActivity openBooking(Account account, int slot) throws Exception {
        // The one-element array lets the lambda hand the found doctor to the code that polls for
        // it.
        HisDoctor[] found = {null};
        HospitalService.findDoctor("王建国", null).subscribe(d -> found[0] = d);
        assertTrue(TestBackend.waitFor(() -> found[0] != null));
        HisRegisterServiceActivity activity = open(HisRegisterServiceActivity.class,
                p -> HisRegisterServiceActivity.start(p, account, found[0].doctor)).get();

        // The notice panel is shown only sometimes. When it is, the read box is ticked and
        // confirmed, and the buy bar must then appear.
        if (activity.findViewById(R.id.rlv_notice_confirm).getVisibility() == View.VISIBLE) {
            ((CheckBox) activity.findViewById(R.id.check_read)).setChecked(true);
            activity.findViewById(R.id.btn_confirm).performClick();
            assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.ll_buy).getVisibility() == View.VISIBLE));
        }
        RecyclerView slots = (RecyclerView) activity.findViewById(R.id.rlv_face_time);
        // Scrolling brings the row into view so findViewHolderForAdapterPosition can return it.
        // The wait also needs the row's booking count view visible before that view is tapped.
        slots.scrollToPosition(slot);
        assertTrue(TestBackend.waitFor(() -> {
            RecyclerView.ViewHolder holder = slots.findViewHolderForAdapterPosition(slot);
            return holder != null && holder.itemView.findViewById(R.id.max_book_num).getVisibility() == View.VISIBLE;
        }));
        slots.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.max_book_num).performClick();
        TextView time = (TextView) activity.findViewById(R.id.tv_face_time);
        // Picking a slot shows the chosen time, and the screen is returned ready for the buy tap.
        assertTrue(TestBackend.waitFor(() -> time.getVisibility() == View.VISIBLE));
        return activity;
    }
}
