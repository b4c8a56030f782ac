/*
 * Drives the medication screens end to end against the shared test backend, with each test
 * registering its own account. The first test saves two medicines straight through the request
 * layer and checks the list and the reminders. The second adds one medicine from a category page
 * and another by barcode scan, then checks the server records, the list rows and each detail
 * screen. The third checks that the detail screen refuses a malformed rest amount. Every screen is
 * reached the way the app reaches it: a screen's recorded started intent builds the next activity,
 * and its result is handed back by hand.
 */
package com.sellarel.medication;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.AlarmClockEntity;
import com.sellarel.mcloud.db.DatabaseHelper;
import com.sellarel.medication.api.MedicationRequests;
import com.sellarel.medication.adapter.MainPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import devicesim.BarcodeCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medication home, opened as the home page opens it, lists the account's current
 * medications and sets their reminders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityMedicationMainTest {

    @Test
    public void listsCurrentMedicationsAndSetsTheirReminders() throws Exception {
        // The database helper must be initialised before any screen or the alarm query touches it.
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        TestBackend.get();
        Account account = OtherPartsFixture.register("13900004601");
        // Reminders are switched on for the account; the alarm checks at the end rely on this.
        account.setMedicationClock("Y");
        // Each plan has two entries, so two saved medicines give four plan entries in all.
        String plan = "[{\"week\":-1,\"time\":800,\"num\":1},{\"week\":-1,\"time\":2000,\"num\":1}]";
        // A one-element array serves as the counter because a lambda may only capture effectively
        // final locals, yet it must still count each save's callback.
        int[] saved = {0};
        String[] names = {"阿司匹林肠溶片", "盐酸二甲双胍片"}; // the catalogue's drugs 21 and 22
        for (int i = 0; i < names.length; i++)
            MedicationRequests.saveMedication(account.getAccessToken(), null, names[i], 2, plan, "片", "Y", "N", 20, 21 + i,
                    "2026-01-01", "2099-12-31", "N").subscribe(m -> saved[0]++);
        // Both saves must reach the server before the screen opens, or the list could load fewer
        // than two rows.
        assertTrue(TestBackend.waitFor(() -> saved[0] == 2));

        // A bare activity plays the launching page so that start() can be observed; Robolectric
        // records the intent instead of opening the screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMedicationMain.start(home, account);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The screen is built from the recorded intent, so it gets exactly the extras start() put
        // in.
        ActivityMedicationMain activity = Robolectric.buildActivity(ActivityMedicationMain.class, intent).setup().get();

        // The current-medications fragment may not have a view right after setup, so the test
        // polls until currentList stops returning null; assertTrue fails if the wait reports
        // false.
        assertTrue(TestBackend.waitFor(() -> currentList(activity) != null));
        // Held in a local so that the next lambda captures an effectively final reference.
        RecyclerView current = currentList(activity);
        assertTrue(TestBackend.waitFor(() -> current.getAdapter() != null && current.getAdapter().getItemCount() == 2));

        // Two stored alarm rows, as many as the medicines, are expected for this account.
        assertTrue(TestBackend.waitFor(() -> alarms(account).size() == 2));
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm manager itself holds four entries, as many as the two plans' entries together.
        assertEquals(4, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    /**
     * Two medicines are added from the add screen: the first picked in its category, the second by
     * scanning its box's barcode (a barcode the search site doesn't know is refused first). The
     * server keeps both, with the specification of their drug, and each shows it in the list and its detail.
     */
    @Test
    public void addsFromACategoryAndByBarcodeAndShowsTheDetail() throws Exception {
        // The application is kept because the camera permission is granted on it below.
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper.init(app);
        BackendServer server = TestBackend.get();
        Account account = OtherPartsFixture.register("13900004602");
        // The scan screen opens the camera, so the permission is granted before it is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMedicationMain.start(home, account);
        ActivityMedicationMain main = Robolectric.buildActivity(ActivityMedicationMain.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> currentList(main) != null));

        // The add screen's intent is kept: it is the key under which the main screen later
        // receives the add screen's result.
        Intent toAdd = openAdd(main);
        ActivityMedicationAdd add = Robolectric.buildActivity(ActivityMedicationAdd.class, toAdd).setup().get();
        ViewPager pages = add.findViewById(R.id.view_pager);
        // The add screen's pager must hold its two pages before its first page's fragment is
        // looked up.
        assertTrue(TestBackend.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2));
        RecyclerView heart = ((MedicationAddFragment) ((MainPagerAdapter) pages.getAdapter()).getItem(0)).getView().findViewById(R.id.recycler_view);
        // Clicking needs a bound holder, not just a count, so the wait covers both.
        assertTrue(TestBackend.waitFor(() -> heart.getAdapter().getItemCount() == 1 && heart.findViewHolderForAdapterPosition(0) != null));
        // Picking the category's only medicine opens the add form that saveForm saves.
        heart.findViewHolderForAdapterPosition(0).itemView.performClick();
        saveForm(add);
        // The main screen only learns of the addition when it gets the add screen's result, as it
        // would from onActivityResult.
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), null);

        toAdd = openAdd(main);
        add = Robolectric.buildActivity(ActivityMedicationAdd.class, toAdd).setup().get();
        add.findViewById(R.id.scan_button).performClick();
        Intent toScan = shadowOf(add).getNextStartedActivity();
        ActivityMedicationScan scan = Robolectric.buildActivity(ActivityMedicationScan.class, toScan).setup().get();
        // The frame is built at the camera's preview size so its width and height match the
        // camera's parameters.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // This first barcode is the one the search does not know; the scan screen must show its
        // not-found toast and stay open.
        scan.onPreviewFrame(BarcodeCamera.preview("6901234567885", size.width, size.height), camera);
        assertTrue(TestBackend.waitFor(() -> scan.getString(R.string.medication_scan_not_found).equals(ShadowToast.getTextOfLatestToast())));
        scan.onPreviewFrame(BarcodeCamera.preview("6920000000012", size.width, size.height), camera);
        // A known barcode makes the scan screen finish with a result.
        assertTrue(TestBackend.waitFor(scan::isFinishing));
        // Both the result code and the result intent go back, since the intent carries what was
        // scanned into the add screen.
        shadowOf(add).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        saveForm(add);
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), null);

        // Only records owned by this account are counted; the second kept record is the scanned
        // medicine.
        List<JsonObject> kept = OtherPartsFixture.owned(server, "medicine", account);
        assertEquals(2, kept.size());
        assertEquals("盐酸二甲双胍片", kept.get(1).get("medicinename").getAsString());
        RecyclerView current = currentList(main);
        assertTrue(TestBackend.waitFor(() -> current.getAdapter().getItemCount() == 2 && current.findViewHolderForAdapterPosition(1) != null));
        // Each row gives the expected name, plan text and specification, in list order.
        String[][] shown = {{"阿司匹林肠溶片", "每日1次", "规格：100mg×30片"}, {"盐酸二甲双胍片", "每日2次", "规格：0.5g×20片"}};
        for (int i = 0; i < shown.length; i++) {
            View row = current.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(shown[i][2], ((TextView) row.findViewById(R.id.tv_specification)).getText().toString());
            row.performClick();
            // Tapping a row opens its detail, which must show the same three values as the list.
            ActivityMedicationDetail detail = Robolectric.buildActivity(ActivityMedicationDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(shown[i][0], ((TextView) detail.findViewById(R.id.tv_lmph_medicine_name)).getText().toString());
            assertEquals(shown[i][1], ((TextView) detail.findViewById(R.id.tv_medicine_plan)).getText().toString());
            assertEquals(shown[i][2], ((TextView) detail.findViewById(R.id.tv_medicine_specification)).getText().toString());
        }
    }

    /**
     * A rest amount that is not a number (a lone ".") is refused with a hint when the detail is
     * saved; the screen stays open with the user's edits.
     */
    @Test
    public void detailRefusesARestAmountThatIsNotANumber() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication());
        TestBackend.get();
        Account account = OtherPartsFixture.register("13900004603");
        // A single plan entry, enough to have one row to open.
        String plan = "[{\"week\":-1,\"time\":800,\"num\":1}]";
        int[] saved = {0};
        MedicationRequests.saveMedication(account.getAccessToken(), null, "阿司匹林肠溶片", 1, plan, "片", "Y", "N", 20, 21,
                "2026-01-01", "2099-12-31", "N").subscribe(m -> saved[0]++);
        assertTrue(TestBackend.waitFor(() -> saved[0] == 1));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityMedicationMain.start(home, account);
        ActivityMedicationMain main = Robolectric.buildActivity(ActivityMedicationMain.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(TestBackend.waitFor(() -> currentList(main) != null));
        RecyclerView current = currentList(main);
        assertTrue(TestBackend.waitFor(() -> current.getAdapter() != null && current.findViewHolderForAdapterPosition(0) != null));
        current.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The detail screen is built from the intent the row click recorded on the main screen.
        ActivityMedicationDetail detail = Robolectric.buildActivity(ActivityMedicationDetail.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((TextView) detail.findViewById(R.id.et_fam_rest)).setText(".");
        // Pressing save runs the rest-amount check before anything else is done.
        detail.findViewById(R.id.actionbar_right).performClick();
        assertEquals("剩余药量格式不正确", ShadowToast.getTextOfLatestToast());
        // Because it is refused, the detail screen does not finish and keeps the typed value.
        assertFalse(detail.isFinishing());
    }

    /** Taps add on the current medications; gives the add screen's intent. */
    private static Intent openAdd(ActivityMedicationMain main) {
        // The add button is reached through the root view because it sits in the main screen's
        // window, not inside the list.
        currentList(main).getRootView().findViewById(R.id.add_button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Saves the add form the add screen opened; the add screen gets its result and closes. */
    private static void saveForm(ActivityMedicationAdd add) throws InterruptedException {
        // The add screen has already started the form, after the category click or the scan
        // result.
        Intent toForm = shadowOf(add).getNextStartedActivity();
        ActivityMedicationAddDetail form = Robolectric.buildActivity(ActivityMedicationAddDetail.class, toForm).setup().get();
        // The form is saved as it was filled in from the picked or scanned medicine.
        form.findViewById(R.id.actionbar_right).performClick();
        assertTrue(TestBackend.waitFor(form::isFinishing));
        shadowOf(add).receiveResult(toForm, shadowOf(form).getResultCode(), null);
        // The add screen closes as soon as it receives the form's result.
        assertTrue(add.isFinishing());
    }

    /**
     * Finds the list of the current-medications fragment; gives null until that fragment has a
     * view, so callers poll it.
     */
    private static RecyclerView currentList(ActivityMedicationMain activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CurrentMedicationFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    private static List<AlarmClockEntity> alarms(Account account) {
        try {
            // Queries the alarm table by the account's id through the ORM's DAO.
            return DatabaseHelper.getHelper().<com.j256.ormlite.dao.Dao<AlarmClockEntity, Integer>, AlarmClockEntity>getDao(AlarmClockEntity.class)
                    .queryForEq(AlarmClockEntity.NAME_FIELD_ACCOUNT_ID, account.getId());
        } catch (java.sql.SQLException e) {
            // The checked SQLException is wrapped so this can be called inside waitFor's lambda.
            throw new IllegalStateException(e);
        }
    }
}
