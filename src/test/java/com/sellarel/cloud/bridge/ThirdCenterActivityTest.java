package com.sellarel.cloud.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.MeasureGroupsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Another app opens an mCloud:// link. Its first link finds the partner bound to no
 * account: the bind screen shows who asks, takes a phone and the SMS code sent to it, and binds
 * the partner to that phone's account, which the server keeps; the next link signs that account in
 * without the bind screen. Each link is answered in the caller's own scheme: the module it names
 * is looked up among values BridgeManager.ModuleTypeResolver hides, so the answer is 2001 (no such
 * module). A partner the server doesn't know is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdCenterActivityTest {

    @Test
    public void partnerIsBoundOnceThenSignedInDirectly() throws Exception {
        Account owner = OtherPartsFixture.register("13900000628");
        ThirdCenterActivity first = open("partner");
        ThirdBindActivity bind = MeasureGroupsFixture.next(ThirdBindActivity.class);
        assertTrue(((TextView) bind.findViewById(com.sellarel.mchat.R.id.tv_display)).getText().toString()
                .startsWith("合作应用"));
        ((EditText) bind.findViewById(R.id.ce_edit_account)).setText("13900000628");
        bind.findViewById(R.id.button_send_code).performClick();
        assertTrue(TestBackend.waitFor(() -> TestBackend.get().sentCode("13900000628") != null));
        ((EditText) bind.findViewById(R.id.edit_code)).setText(TestBackend.get().sentCode("13900000628"));
        bind.findViewById(R.id.button_register).performClick();
        assertAnswered(first, "partner", "2001");
        assertEquals(owner.getId(), AccountProxy.getInstance().getCurrentAccount().getId());

        ThirdCenterActivity second = open("partner");
        assertAnswered(second, "partner", "2001");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertAnswered(open("stranger"), "stranger", "40400");
    }

    @Test
    public void cancelledProfileIsAnsweredAsFailure() throws Exception {
        unbindPartner();
        try {
            ThirdCenterActivity center = open("partner");
            ThirdBindActivity bind = MeasureGroupsFixture.next(ThirdBindActivity.class);
            ((EditText) bind.findViewById(R.id.ce_edit_account)).setText("13900000629");
            bind.findViewById(R.id.button_send_code).performClick();
            assertTrue(TestBackend.waitFor(() -> TestBackend.get().sentCode("13900000629") != null));
            ((EditText) bind.findViewById(R.id.edit_code)).setText(TestBackend.get().sentCode("13900000629"));
            bind.findViewById(R.id.button_register).performClick();
            assertFalse(bind.findViewById(R.id.button_register).isClickable());
            // a new phone's account asks for the profile, which the user leaves
            ThirdPerfectActivity profile = MeasureGroupsFixture.next(ThirdPerfectActivity.class);
            profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertAnswered(center, "partner", "10003");
            assertEquals("fail", shadowOf(center).getResultIntent().getData().getHost());
        } finally {
            unbindPartner();
        }
    }

    /** Opened with no mCloud:// link (so nothing was authorized), the screen answers 10005 and closes. */
    @Test
    public void openedWithoutALinkIsAnsweredAsFailure() throws Exception {
        TestBackend.get();
        ActivityController<ThirdCenterActivity> controller = Robolectric.buildActivity(ThirdCenterActivity.class).setup();
        ThirdCenterActivity screen = controller.get();
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        assertEquals("mc:fail?code=10005", shadowOf(screen).getResultIntent().getDataString());
        controller.destroy(); // a closed screen stops hearing the other tests' answers
    }

    /** The server keeps a binding across the class's tests; this one needs the partner unbound. */
    private static void unbindPartner() {
        for (JsonObject binding : TestBackend.get().records("binding")) {
            binding.addProperty("client_id", "");
        }
    }

    private static ThirdCenterActivity open(String client) {
        TestBackend.get();
        return Robolectric.buildActivity(ThirdCenterActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mCloud://measure?client_id=" + client + "&module=oxy&serial=42"))).setup().get();
    }

    private static void assertAnswered(ThirdCenterActivity screen, String scheme, String code) throws Exception {
        assertTrue(TestBackend.waitFor(screen::isFinishing));
        Uri back = shadowOf(screen).getResultIntent().getData();
        assertEquals(scheme, back.getScheme());
        assertEquals(code, back.getQueryParameter("code"));
    }
}
