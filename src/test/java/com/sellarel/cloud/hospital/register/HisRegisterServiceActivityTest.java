package com.sellarel.cloud.hospital.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellarel.TestBackend;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisDoctorList;
import com.sellarel.framework.data.bean.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: booking a doctor: notice, a morning slot tomorrow, its first time, the patient, confirm. */
@RunWith(RobolectricTestRunner.class)
public class HisRegisterServiceActivityTest {

    @Test
    public void booksTheSlotForTheDefaultPatient() throws Exception {
        BackendServer server = TestBackend.get();
        String phone = "13900003301";
        server.seed("patient", "{\"MyPhone\":\"" + phone + "\",\"Name\":\"Zhang\",\"IDCard\":\"110101199001010011\",\"Phone\":\"13900003311\",\"type\":1}");
        server.seed("patient", "{\"MyPhone\":\"" + phone + "\",\"Name\":\"Li\",\"IDCard\":\"110101199001010022\",\"Phone\":\"13900003322\",\"type\":0}");
        HisRegisterServiceActivity activity = openBooking(server, phone, "D331");

        activity.findViewById(R.id.btn_buy).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(TestBackend.waitFor(activity::isFinishing));
        assertEquals(1, server.records("appointment").size());
        assertEquals("Zhang", server.records("appointment").get(0).get("PatientName").getAsString());
    }

    @Test
    public void refusesBookingWithNoPatientChosen() throws Exception {
        BackendServer server = TestBackend.get();
        HisRegisterServiceActivity activity = openBooking(server, "13900003302", "D332");
        int before = server.records("appointment").size();

        activity.findViewById(R.id.btn_buy).performClick();

        assertEquals("尚未填写就诊人真实姓名", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.records("appointment").size());
    }

    /** The booking screen of a doctor with two slots tomorrow, its notice accepted and the morning slot picked. */
    private static HisRegisterServiceActivity openBooking(BackendServer server, String phone, String doctorId) throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(tomorrow.getTime());
        String doctor = "{\"DoctorId\":\"" + doctorId + "\",\"DoctorName\":\"Wang\",\"DoctorTitle\":\"Chief\",\"DeptId\":\"K1\",\"ResNo\":10}";
        server.seed("hisDoctor", doctor);
        for (String session : new String[]{"上午", "下午"}) {
            server.seed("arrangement", "{\"RBASId\":\"" + doctorId + session.hashCode() + "\",\"DoctorId\":\"" + doctorId
                    + "\",\"RBASDate\":\"" + date + "\",\"RBASSessionCode\":\"" + session + "\",\"Remain\":3,\"ResNo\":10,"
                    + "\"DeptName\":\"Inner\",\"AdmitAddress\":\"A1\",\"DoctorName\":\"Wang\",\"DoctorTitle\":\"Chief\"}");
        }
        Account account = new Account();
        account.setId(phone.hashCode());
        account.setPhone(phone);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        HisRegisterServiceActivity.start(home, account, new Gson().fromJson(doctor, HisDoctorList.Doctor.class));
        Intent intent = shadowOf(home).getNextStartedActivity();
        HisRegisterServiceActivity activity = Robolectric.buildActivity(HisRegisterServiceActivity.class, intent).setup().get();

        if (activity.findViewById(R.id.rlv_notice_confirm).getVisibility() == View.VISIBLE) {
            ((CheckBox) activity.findViewById(R.id.check_read)).setChecked(true);
            activity.findViewById(R.id.btn_confirm).performClick();
            assertTrue(TestBackend.waitFor(() -> activity.findViewById(R.id.ll_buy).getVisibility() == View.VISIBLE));
        }
        RecyclerView slots = (RecyclerView) activity.findViewById(R.id.rlv_face_time);
        // Row 1 of the grid holds the mornings; column 1 is tomorrow.
        assertTrue(TestBackend.waitFor(() -> {
            RecyclerView.ViewHolder holder = slots.findViewHolderForAdapterPosition(9);
            return holder != null && holder.itemView.findViewById(R.id.max_book_num).getVisibility() == View.VISIBLE;
        }));
        slots.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.max_book_num).performClick();
        TextView time = (TextView) activity.findViewById(R.id.tv_face_time);
        assertTrue(TestBackend.waitFor(() -> time.getVisibility() == View.VISIBLE));
        return activity;
    }
}
