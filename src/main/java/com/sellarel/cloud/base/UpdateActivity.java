/*
 * Shows an update prompt built from a JSON string passed in the key:message extra. start()
 * launches it from any context. onCreate parses the payload with readPayload and hands it to
 * showUpdateInfo, which finishes at once when parsing failed. The payload supplies content, title
 * and a two-element buttons array whose label, event and data fields decide what the OK and cancel
 * buttons do. Both buttons always finish the activity, and some events also open the data URI or
 * exit the app through CloudApplication.
 */
package com.sellarel.cloud.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity {

    public static void start(Context context, String payload) {
        // Null or empty payloads are ignored, and no activity is started.
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        Intent intent = new Intent(context, UpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // NEW_TASK lets the call work from a context that is not an Activity. NO_HISTORY drops the
        // screen from the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key:message", payload);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sets the window's dim amount to 0.5 before the content view is set.
        getWindow().getAttributes().dimAmount = 0.5f;
        setContentView(R.layout.update_app_dialog);

        showUpdateInfo(readPayload());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void showUpdateInfo(JSONObject payload) {

        if (payload == null) {
            finish();
            return;
        }

        findViewById(R.id.update_id_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking the box swaps the cancel button for the ignore button, and unchecking
                // swaps it back.
                if (((CheckBox) v).isChecked()) {
                    findViewById(R.id.update_id_ignore).setVisibility(View.VISIBLE);
                    findViewById(R.id.update_id_cancel).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.update_id_ignore).setVisibility(View.GONE);
                    findViewById(R.id.update_id_cancel).setVisibility(View.VISIBLE);
                }
            }
        });

        Button btnOk = (Button) findViewById(R.id.update_id_ok);
        Button btnIgnore = (Button) findViewById(R.id.update_id_ignore);
        Button btnCancel = (Button) findViewById(R.id.update_id_cancel);
        TextView title = (TextView) findViewById(com.sellarel.mchat.R.id.tv_title);
        TextView content = (TextView) findViewById(R.id.update_content);
        String okEvent = null, cancelEvent = null, okData = null;
        try {
            content.setText(payload.getString("content"));
            title.setText(payload.getString("title"));
            JSONArray buttons = payload.getJSONArray("buttons");
            JSONObject ok = buttons.getJSONObject(0);
            JSONObject cancel = buttons.getJSONObject(1);
            // The OK button is the entry with a non-null data field. If the first entry's data is
            // null or absent, the two entries are swapped. For example, [{label Later, event
            // cancel, data null}, {label Update, event view, data set}] puts Update on OK.
            if (ok.isNull("data")) {
                cancel = buttons.getJSONObject(0);
                ok = buttons.getJSONObject(1);
            }
            okData = ok.getString("data");
            btnOk.setText(ok.getString("label"));
            btnCancel.setText(cancel.getString("label"));
            okEvent = ok.getString("event");
            cancelEvent = cancel.getString("event");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String okDataFinal = okData;
        final String okEventFinal = okEvent;
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a URI (no or malformed buttons) OK only closes the dialog.
                if (okDataFinal == null) {
                    finish();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(okDataFinal));
                // view and view_exit open the URI, finish and exit the app. view_cancel opens it
                // and only finishes, and any other event just finishes.
                if ("view".equals(okEventFinal)) {
                    startActivity(intent);
                    finish();
                    CloudApplication.getInstance().exitApp(true);
                    return;
                }
                if ("view_cancel".equals(okEventFinal)) {
                    startActivity(intent);
                    finish();
                    return;
                }
                if ("view_exit".equals(okEventFinal)) {
                    startActivity(intent);
                    finish();
                    CloudApplication.getInstance().exitApp(true);
                    return;
                }
                finish();

            }
        });

        final String cancelEventFinal = cancelEvent;
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exit also closes the app; cancel, unknown and null events just finish.
                if ("cancel".equals(cancelEventFinal)) {
                    finish();
                    return;
                }
                if ("exit".equals(cancelEventFinal)) {
                    finish();
                    CloudApplication.getInstance().exitApp(true);
                    return;
                }
                finish();
            }
        });

        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private JSONObject readPayload() {
        // Returns null when the extra is missing or is not valid JSON, which makes showUpdateInfo
        // finish the activity.
        if (!getIntent().hasExtra("key:message")) {
            return null;
        }
        try {
            String message = getIntent().getStringExtra("key:message");
            return new JSONObject(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
