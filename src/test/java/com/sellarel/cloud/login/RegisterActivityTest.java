/*
 * Drives registration through its screens against the shared test backend, filling views and
 * clicking as a user would and polling with TestBackend.waitFor for work that finishes later. The
 * captcha key is read from the activity's private imgCodeInfo field by reflection, and the server
 * is asked for its answer and for the SMS code it sent. One test keeps the agreement unticked and
 * checks that nothing is stored. The other goes from a refused captcha to the device screen and
 * then back to the splash screen.
 */
package com.sellarel.cloud.login;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sellarel.TestBackend;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.login.guide.ImgCode;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user answers the image captcha (a wrong answer is refused), gets the SMS code,
 * fills in the person info and picks the devices, and the app starts again signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() {
        // The returned server is dropped; the call is made for its effect before any test builds
        // an activity that talks to the backend.
        TestBackend.get();
    }

    private static Intent nextStarted(Application app) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it found, since a captured local must
        // be effectively final.
        final Intent[] next = {null};
        // getNextStartedActivity takes intents off the queue, so each call returns the next screen
        // started, in order; a timeout fails the test here.
        assertTrue(TestBackend.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        return next[0];
    }

    @Test
    public void aUserWhoUntickedTheAgreementCannotRegisterAfterGettingTheSmsCode() throws Exception {
        BackendServer server = TestBackend.get();
        String phone = "13900000304";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The captcha arrives after setup; reading it earlier gives null and captcha.key throws.
        assertTrue(TestBackend.waitFor(() -> ReflectionHelpers.getField(register, "imgCodeInfo") != null));
        ((CheckBox) register.findViewById(R.id.cb_register_protocol)).setChecked(false);
        ImgCode captcha = ReflectionHelpers.getField(register, "imgCodeInfo");
        ((EditText) register.findViewById(R.id.ce_edit_account)).setText(phone);
        ((EditText) register.findViewById(R.id.ce_edit_img_code)).setText(server.captchaCode(captcha.key));
        register.findViewById(R.id.tv_send_code).performClick();
        // The send button turning disabled marks that the send went through, so sentCode has a
        // value for the phone after this.
        assertTrue(TestBackend.waitFor(() -> !register.findViewById(R.id.tv_send_code).isEnabled()));

        // With the agreement unticked the button stays disabled, so the only way left to try is
        // the keyboard action below.
        assertFalse(register.findViewById(R.id.button_register).isEnabled());
        EditText code = register.findViewById(R.id.ce_edit_code);
        code.setText(server.sentCode(phone));
        ((EditText) register.findViewById(R.id.ce_edit_password)).setText("reg-pw-2");
        // Clearing first means the check below sees only what this editor action stored, not an
        // Account left by an earlier test.
        TemporaryData.clear();
        // Sending GO from the code field is the keyboard's own route to registering, which
        // bypasses the disabled button.
        code.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertFalse(TemporaryData.containsKey(Account.class.getName()));
    }

    @Test
    public void newUserRegistersAndPicksDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = TestBackend.get();
        String phone = "13900000303";
        AccountProxy.getInstance(); // alive from the splash screen on, it takes the LoginEvent

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertTrue(TestBackend.waitFor(() -> ReflectionHelpers.getField(register, "imgCodeInfo") != null));
        // Kept so that the refusal can be detected by identity: a new captcha object replaces this
        // one.
        ImgCode refused = ReflectionHelpers.getField(register, "imgCodeInfo");
        ((EditText) register.findViewById(R.id.ce_edit_account)).setText(phone);
        // a wrong answer is refused by the server: no code is sent, and a new captcha is shown
        ((EditText) register.findViewById(R.id.ce_edit_img_code)).setText("wrong");
        register.findViewById(R.id.tv_send_code).performClick();
        // Compared with != against the kept object, not by value, so a captcha reloaded with equal
        // content would still pass.
        assertTrue(TestBackend.waitFor(() -> ReflectionHelpers.getField(register, "imgCodeInfo") != refused));
        // Null shows the refused answer sent no code to the phone.
        assertNull(server.sentCode(phone));
        ImgCode captcha = ReflectionHelpers.getField(register, "imgCodeInfo");
        ((EditText) register.findViewById(R.id.ce_edit_img_code)).setText(server.captchaCode(captcha.key));
        register.findViewById(R.id.tv_send_code).performClick();
        assertTrue(TestBackend.waitFor(() -> server.sentCode(phone) != null));

        ((EditText) register.findViewById(R.id.ce_edit_code)).setText(server.sentCode(phone));
        ((EditText) register.findViewById(R.id.ce_edit_password)).setText("reg-pw-1");
        // The button enables only after the typed texts are processed, so clicking straight away
        // could hit a disabled button.
        assertTrue(TestBackend.waitFor(() -> register.findViewById(R.id.button_register).isEnabled()));
        register.findViewById(R.id.button_register).performClick();
        Intent personInfo = nextStarted(app);
        assertEquals(RegisterPersonInfoActivity.class.getName(), personInfo.getComponent().getClassName());

        // Built with the captured intent so the screen gets the extras the register screen put in
        // it.
        RegisterPersonInfoActivity info = Robolectric.buildActivity(RegisterPersonInfoActivity.class, personInfo).setup().get();
        ((EditText) info.findViewById(R.id.et_person_nickname)).setText("Newcomer");
        ((EditText) info.findViewById(R.id.et_person_birthday)).setText("1990-05-04");
        info.findViewById(R.id.btn_person_submit).performClick();
        Intent devices = nextStarted(app);
        assertEquals(RegisterDeviceActivity.class.getName(), devices.getComponent().getClassName());
        // The person info submit has already set the current account to the new phone and
        // nickname.
        assertEquals(phone, AccountProxy.getInstance().getCurrentAccount().getPhone());
        assertEquals("Newcomer", AccountProxy.getInstance().getCurrentAccount().getNickname());

        RegisterDeviceActivity device = Robolectric.buildActivity(RegisterDeviceActivity.class, devices).setup().get();
        device.findViewById(R.id.btn_complete).performClick();
        Intent restart = nextStarted(app);
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // A stored account for this phone that carries a modules field shows that the devices
        // picked reached the server.
        assertNotNull(server.records("account").stream()
                .filter(a -> phone.equals(a.get("phone").getAsString()) && a.has("modules")).findFirst().orElse(null));
    }
}
