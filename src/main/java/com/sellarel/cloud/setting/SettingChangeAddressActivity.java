package com.sellarel.cloud.setting;

import android.os.Bundle;

/**
 * Edits the signed-in account's address (its location) and saves the account to the server: the
 * bound-field editor on "location".
 */
public class SettingChangeAddressActivity extends SettingUpdateInfoTiedActivity {

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        type = "location";
    }
}
