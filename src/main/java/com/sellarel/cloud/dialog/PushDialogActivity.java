/*
 * Shows a push message as a dialog-styled screen. A static start() packs the text, plus either a
 * link or a silence flag, into the intent; preLoadData copies those extras into fields, and initUI
 * picks the layout from the silence flag. The silent variant has one confirm button that closes
 * the screen. The other variant has confirm, which opens the link and closes, and cancel, which
 * only closes.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

public class PushDialogActivity extends BaseActivity {
    private String content = "";
    /**
     * Default link, kept when the intent has no key_url, for example after the silence overload of
     * start().
     */
    private String url = "http://www.app-vendor.example/pregnancy";
    /**
     * Starts false, so the url overload of start(), which never sets key_silence, always leads to
     * the two-button layout.
     */
    private boolean silent = false;


    public static void start(Context context, String content, String url) {

        Intent intent = new Intent(context, PushDialogActivity.class);
        // NEW_TASK lets callers pass a non-Activity Context, which Android requires for starting
        // an activity from outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_content", content);
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    public static void start(Context context, String content, boolean silence) {

        Intent intent = new Intent(context, PushDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_content", content);
        intent.putExtra("key_silence", silence);
        context.startActivity(intent);
    }


    private static void openUrl(Context context, String url) {
        // A null or empty link does nothing, so no empty VIEW intent is fired.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);

        // Each field is overwritten only when its key is present; otherwise its initial value
        // stays.
        if (getIntent() != null && getIntent().hasExtra("key_content")) {
            content = getIntent().getStringExtra("key_content");
        }

        if (getIntent() != null && getIntent().hasExtra("key_url")) {
            url = getIntent().getStringExtra("key_url");
        }

        if (getIntent() != null && getIntent().hasExtra("key_silence")) {
            silent = getIntent().getBooleanExtra("key_silence",false);
        }

    }

    @Override
    protected void initUI() {
        super.initUI();

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().getAttributes().dimAmount=0.5f;

        // initUI reads the fields that preLoadData filled. In both branches, "" + content shows
        // the word null when content is null.
        if (silent) {
            //非妊娠提示框触发
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_push_normal, null);
            ((TextView) view.findViewById(R.id.content)).setText("" + content);
            view.findViewById(com.sellarel.mchat.R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            setContentView(view);

        } else {
            //妊娠提示框触发
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_push_pregnancy, null);
            ((TextView) view.findViewById(R.id.content)).setText("" + content);
            view.findViewById(com.sellarel.mchat.R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link before finishing; an empty url skips straight to closing.
                    openUrl(PushDialogActivity.this, url);
                    finish();
                }
            });

            view.findViewById(com.sellarel.mchat.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            setContentView(view);
        }

        // Guarded because the activity may have no support action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

}
