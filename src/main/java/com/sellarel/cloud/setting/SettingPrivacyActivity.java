/*
 * Shows the privacy settings layout under a custom action bar, with a title and a back arrow that
 * closes the screen.
 */
package com.sellarel.cloud.setting;

import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

/**
 * The privacy settings screen that the settings list opens: its title and back button (nothing in the app names its contents).
 */
public class SettingPrivacyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.activity_setting_privacy);
        ActionBar actionBar = getSupportActionBar();
        View v = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        ((TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(R.string.setting_privacy);
        ImageButton actionLeft = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionLeft.setImageResource(R.drawable.public_ic_back);
        actionLeft.setOnClickListener(this);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // setDisplayOptions replaces the whole option mask, so only the custom view shows, without
        // the default title or home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void onClick(View view) {
        // The back arrow is the only view wired to this listener, so this check is what closes the
        // screen.
        if (view.getId() == com.sellarel.widget.R.id.actionbar_left)
            finish();
    }
}
