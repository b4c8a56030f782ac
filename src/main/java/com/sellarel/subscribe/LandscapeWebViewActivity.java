/*
 * Shows a web page in a bridge-enabled web view with a back button. The Menu from the Intent
 * supplies both the action bar text (its key) and the URL to load (its value). onCreate reads the
 * extras and wires up the views, onStart loads the URL, and onDestroy tears the web view down. The
 * page can replace the action bar text through the "setTitle" bridge handler.
 */
package com.sellarel.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.databinding.WebViewBinding;
import com.sellarel.widget.Menu;
import com.sellarel.widget.bridge.BridgeCallback;
import com.sellarel.widget.bridge.BridgeHandler;

import java.io.Serializable;

public class LandscapeWebViewActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(Context cxt, Account account, Menu menu) {
        Intent it = new Intent(cxt, LandscapeWebViewActivity.class);
        it.putExtra("key:menu", menu);
        it.putExtra("Account:current_account", (Serializable) account);
        // The new-task flag lets callers start this activity from any Context, not only from an
        // Activity.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(it);
    }

    private Menu menu;
    private WebViewBinding binding;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a menu that is already set; without the extra it stays null, and the fallbacks
        // below apply.
        if (menu == null && getIntent().hasExtra("key:menu"))
            menu = (Menu) getIntent().getSerializableExtra("key:menu");
        binding = DataBindingUtil.setContentView(this, R.layout.subscribe_activity_webview);
        binding.actionbarLeft.setOnClickListener(this);
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.actionbarRight.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "actionbar_more_icon"));
        binding.actionbarRight.setOnClickListener(this);
        // The binding's url variable holds the action bar text, which starts as the menu key or as
        // an empty string.
        binding.setUrl(menu == null ? "" : menu.getKey());
        // The web view gets the account, or null when the Intent lacks one.
        Account account=getIntent()==null?null: (Account) getIntent().getSerializableExtra("Account:current_account");
        binding.webView.setAccount(account);
        // Lets the page change the title shown in the action bar
        binding.webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                binding.setUrl(data);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loaded in onStart, so every return to the screen reloads the start URL; without a menu a
        // fixed default address is used.
        String url = menu == null ? "http://www.healthportal.example" : menu.getValue();
        binding.webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {

        // Only the left button is handled; its id is looked up by name through ResourceUtil, so
        // clicks on the right button do nothing here.
        if (v.getId() == ResourceUtil.getViewId(getBaseContext(), "actionbar_left")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (binding.webView != null)
            binding.webView.destroy();
        super.onDestroy();
    }
}
