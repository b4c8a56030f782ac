/*
 * Shows a static page describing the user data dimensions, built from a single layout with no data
 * loading. Its custom action bar carries the title and a back button whose click ends the
 * activity.
 */
package com.sellarel.cloud.setting;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

public class SettingAboutDimensionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void preInitUI() {
        super.preInitUI();
        initActionBar();
    }

    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.activity_setting_user_dimension);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
    }

    /**
     * Inflates the shared custom action bar layout from the profile module, sets this page's title
     * and back icon, and makes the custom view the only display option.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View v = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
        TextView actionTitle = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
        actionTitle.setText(R.string.setting_about_user_dimensions);

        ImageButton actionLeft = (ImageButton) v.findViewById(com.sellarel.widget.R.id.actionbar_left);
        actionLeft.setImageResource(R.drawable.public_ic_back);
        actionLeft.setOnClickListener(this);
        actionBar.setCustomView(v, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // With zero content insets the custom view spans the whole toolbar. The parent is cast
        // only when both a custom view and its parent exist.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // The back button is the only view this listener is registered on.
        if (view.getId() == com.sellarel.widget.R.id.actionbar_left)
            finish();
    }
}
