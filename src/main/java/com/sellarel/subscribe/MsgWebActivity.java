/*
 * Shows a message web page in an AuthorizedWebView signed in with the account from the intent.
 * start strips a leading '#' from the type name, e.g. "#News" becomes "News", and passes the name,
 * url and account as extras. The page can change the action bar title through the "setTitle"
 * bridge handler.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.widget.AuthorizedWebView;
import com.sellarel.widget.bridge.BridgeCallback;
import com.sellarel.widget.bridge.BridgeHandler;

import java.io.Serializable;

public class MsgWebActivity extends BaseActivity implements View.OnClickListener {

    private AuthorizedWebView webView;

    public static void start(Context context, Account account, String msgTypeName, String url) {

        Intent intent = new Intent(context, MsgWebActivity.class);
        // Only the first character is removed, e.g. "##A" becomes "#A"; a '#' anywhere else is
        // kept.
        msgTypeName = msgTypeName.contains("#") && msgTypeName.indexOf("#") == 0
                ? msgTypeName.substring(1) : msgTypeName;
        intent.putExtra("type_name", msgTypeName);
        intent.putExtra("type_url", url);
        intent.putExtra("Account:current_account", (Serializable) account);
        context.startActivity(intent);
    }

    private void initActionBar() {
        // actionbar_left
        ImageButton actionbar_left = (ImageButton) findViewById(R.id.actionbar_left);
        actionbar_left.setImageResource(R.drawable.public_ic_back);
        actionbar_left.setOnClickListener(this);
        // actionbar_title
        titleView = (TextView) findViewById(R.id.actionbar_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_web);
        initActionBar();

        webView = (AuthorizedWebView) findViewById(R.id.cloud_webview);
        Account currentAccount =
                (Account) getIntent().getSerializableExtra("Account:current_account");
        // The account is set before loadUrl so the first request already carries it.
        webView.setAccount(currentAccount);

        webView.loadUrl(getIntent().getStringExtra("type_url"));
        webView.registerHandler("setTitle", new BridgeHandler() {
            @Override
            public void handle(String data, BridgeCallback callback) {
                // Whatever string the page sends becomes the title as it is.
                if (titleView != null) {
                    titleView.setText(data);
                }
            }
        });
    }

    TextView titleView;

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both the left and the right action bar buttons end in finish.
        int i = v.getId();
        if (i == R.id.actionbar_left) {
            closeActivity();

        } else if (i == R.id.actionbar_right) {
            finish();

        }
    }
}
