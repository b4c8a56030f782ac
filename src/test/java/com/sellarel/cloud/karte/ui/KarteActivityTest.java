/*
 * Covers the medical records screen against the test backend. One test seeds a record for the
 * signed-in user, waits for it to be listed, goes from the bottom menu to the add form, submits an
 * outpatient record and checks it on the server. It then hands the form's result back to the list
 * by hand, and the list shows both records. The other test only checks that choosing the operation
 * note opens the form labelled with that type.
 */
package com.sellarel.cloud.karte.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.contact.PeopleFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medical records list shows the user's record from the server; an outpatient record
 * added through the add dialog is sent to the server and the list then shows both.
 */
@RunWith(RobolectricTestRunner.class)
public class KarteActivityTest {

    @Test
    public void addsAnOutpatientRecordAndListsBoth() throws Exception {
        BackendServer server = TestBackend.get();
        Account me = PeopleFixture.signIn("13900003501", "Patient");
        // The seeded record is owned by this user's id, so it is the one item the list should
        // load.
        server.seed("karte", "{\"owner\":" + me.getId() + ",\"type\":\"2\",\"date\":\"2026-01-02\",\"content\":\"discharged\"}");

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        KarteActivity.start(home);
        // KarteActivity.start launches the screen for a result, so its intent is taken from
        // getNextStartedActivityForResult.
        KarteActivity karte = Robolectric.buildActivity(KarteActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = (RecyclerView) karte.findViewById(R.id.rlv);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1));

        karte.findViewById(R.id.ll_add_record).performClick();
        // This wait's return value is not asserted, so a missing menu fragment only shows up as a
        // failure on the next line.
        TestBackend.waitFor(() -> karte.getSupportFragmentManager().findFragmentByTag("BottomFragment") != null);
        DialogFragment menu = (DialogFragment) karte.getSupportFragmentManager().findFragmentByTag("BottomFragment");
        menu.getDialog().findViewById(R.id.tv_outpatient_note).performClick();
        // A one-element array lets the lambda keep the request it found, because a lambda cannot
        // assign to a local variable.
        ShadowActivity.IntentForResult[] add = {null};
        assertTrue(TestBackend.waitFor(() -> (add[0] = shadowOf(karte).getNextStartedActivityForResult()) != null));

        AddKarteContainerActivity form = Robolectric.buildActivity(AddKarteContainerActivity.class, add[0].intent).setup().get();
        ((EditText) form.findViewById(R.id.remark_input)).setText("fever, seen at the clinic");
        form.findViewById(R.id.submit_button).performClick();
        // The form finishes once the submit has gone through, so the server's records are read
        // only after that.
        assertTrue(TestBackend.waitFor(form::isFinishing));
        assertEquals(2, OtherPartsFixture.owned(server, "karte", me).size());
        // The new record is the second one for this user, and choosing the outpatient note gave it
        // type "4".
        assertEquals("4", OtherPartsFixture.owned(server, "karte", me).get(1).get("type").getAsString());

        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not pass results between activities it builds separately, so the form's
        // result is fed into KarteActivity with the original request intent, which makes the list
        // reload.
        shadowOf(karte).receiveResult(add[0].intent, Activity.RESULT_OK, result);
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void theOperationNoteFormNamesItsType() throws Exception {
        // The account is not kept, because this test reads nothing from the server.
        PeopleFixture.signIn("13900003502", "Patient");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        KarteActivity.start(home);
        KarteActivity karte = Robolectric.buildActivity(KarteActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        karte.findViewById(R.id.ll_add_record).performClick();
        TestBackend.waitFor(() -> karte.getSupportFragmentManager().findFragmentByTag("BottomFragment") != null);
        DialogFragment menu = (DialogFragment) karte.getSupportFragmentManager().findFragmentByTag("BottomFragment");
        menu.getDialog().findViewById(R.id.tv_operation_note).performClick();
        ShadowActivity.IntentForResult[] add = {null};
        assertTrue(TestBackend.waitFor(() -> (add[0] = shadowOf(karte).getNextStartedActivityForResult()) != null));

        AddKarteContainerActivity form = Robolectric.buildActivity(AddKarteContainerActivity.class, add[0].intent).setup().get();
        // The form's type label must show the operation-note string resource.
        assertEquals(form.getString(R.string.karte_operation_note),
                ((TextView) form.findViewById(R.id.type_text)).getText().toString());
    }
}
