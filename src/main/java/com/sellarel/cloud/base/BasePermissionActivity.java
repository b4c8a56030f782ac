package com.sellarel.cloud.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sellarel.mcloud.BaseActivity;

/**
 * A screen that asks for runtime permissions (the answers come to onRequestPermissionsResult)
 * and types text.
 */
public class BasePermissionActivity extends BaseActivity {

    /** True between onResume and onPause. */
    public boolean isActive = false;

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    /**
     * Hides the soft keyboard.
     */
    protected void keyBoardCancel() {
        View focus = getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Closes the screen, sliding it out.
     */
    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
