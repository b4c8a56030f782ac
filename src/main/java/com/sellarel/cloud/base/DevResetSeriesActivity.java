package com.sellarel.cloud.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;

/**
 * Developer screen: sets the download serial of each of the current account's modules back to 0,
 * so that their next sync fetches all records again, and lists the modules reset.
 */
public class DevResetSeriesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        for (ModuleController<?> module : DefaultModuleManager.getInstance().getOrLoadModules(AccountProxy.getInstance().getCurrentAccount())) {
            module.saveDownSerial(0);
            textView.append(module.getName() + ": 0\n");
        }
        setContentView(textView);
    }
}
