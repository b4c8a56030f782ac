/*
 * Contact screen with a back button and one control that dials phoneNumber. callPhone places an
 * ACTION_CALL only when CALL_PHONE is already granted. Otherwise it requests the permission under
 * code 3580 and returns, and onRequestPermissionsResult calls it again when the first grant result
 * is positive. onActivityResult also retries callPhone for code 3580, but only on a
 * RESULT_CANCELED result.
 */
package com.sellarel.mchat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;

public class MPhoneActivity extends BaseActivity implements View.OnClickListener {
    private String phoneNumber = "0000-00000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before findViewById can locate the phone control.
        setContentView(R.layout.activity_phone);

        findViewById(R.id.phone).setOnClickListener(this);

        setupActionBar();
    }

    @SuppressLint("InflateParams")
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(this);
        View customActionBarView = inflater.inflate(
                R.layout.custom_actionbar_with_image, null);

        ((TextView) customActionBarView.findViewById(R.id.actionbar_title)).setText("联系客服");
        // The back button shares this activity's click listener, which finishes the screen.
        ImageButton leftImageBtn = ((ImageButton) customActionBarView.findViewById(R.id.actionbar_left));

        leftImageBtn.setImageResource(R.drawable.public_ic_back);
        leftImageBtn.setOnClickListener(this);

        actionBar.setCustomView(customActionBarView, lp);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.actionbar_left) {
            finish();
        } else if (v.getId() == R.id.phone) {
            callPhone();
        }
    }

    private void callPhone() {
        // ACTION_CALL dials without a confirmation screen, so the runtime CALL_PHONE permission
        // must be granted before the intent is sent.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3580);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_CALL);
        // The "tel:" scheme makes the URI a phone number for the dialer.
        intent.setData(Uri.parse("tel:" + phoneNumber));

        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result other than RESULT_CANCELED returns early.
        if (resultCode != Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 3580:
                callPhone();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers an interrupted permission request, which delivers an empty
        // grantResults array.
        if (requestCode == 3580 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone();
        }
    }
}
