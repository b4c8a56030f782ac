/*
 * Drives the bound-information page directly. A table pairs each entry's view id with the editor
 * it starts, the text to type, and the server account field that text must land in. Each editor is
 * built from the started intent, saved, and awaited until it finishes. The stored account is then
 * found by id among TestBackend's account records.
 */
package com.sellarel.cloud.setting;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.sellarel.TestBackend;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rafy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bound information page: each entry edits its own field of the account (the second phone,
 * the address) and saves it to the server; the real name stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingInfoTiedActivityTest {

    @Test
    public void eachEntrySavesItsOwnField() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = HomeSettingsFixture.signIn("13900000604");
        SettingInfoTiedActivity page = Robolectric.buildActivity(SettingInfoTiedActivity.class).setup().get();
        // Columns: view id, editor activity class, typed text, server field name.
        Object[][] entries = {{R.id.setting_tied_info_mobile, SettingUpdateInfoTiedActivity.class, "13911112222", "phone2"},
                {R.id.setting_tied_info_address, SettingChangeAddressActivity.class, "Hangzhou", "location"}};
        for (Object[] entry : entries) {
            page.findViewById((Integer) entry[0]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            // The cast is unchecked because the class comes out of an Object table.
            @SuppressWarnings("unchecked")
            Activity editor = Robolectric.buildActivity((Class<Activity>) entry[1], opened).setup().get();
            ((EditText) editor.findViewById(R.id.et_update_info)).setText((String) entry[2]);
            editor.findViewById(R.id.btn_update_info_save).performClick();
            // The editor closes only after its save, so waiting for it orders the checks after
            // both saves.
            assertTrue(TestBackend.waitFor(editor::isFinishing));
        }
        // get() throws if no record has the account's id, which fails the test.
        JsonObject stored = TestBackend.get().records("account").stream()
                .filter(a -> a.get("id").getAsInt() == account.getId()).findFirst().get();
        assertEquals("13911112222", stored.get("phone2").getAsString());
        assertEquals("Hangzhou", stored.get("location").getAsString());
        // Realname is either absent or differs from the typed phone, so the phone editor did not
        // write into it.
        assertTrue(!stored.has("realname") || !"13911112222".equals(stored.get("realname").getAsString()));
    }
}
