package com.sellarel.mcloud;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sellarel.mcloud.annotation.BindView;
import com.sellarel.mcloud.annotation.Layout;

import java.lang.reflect.Field;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * The app's screens: onCreate runs preLoadData, preInitUI, initUI and postInitUI in this order;
 * the subscriptions added with addSubscription end with the screen.
 */
public class BaseActivity extends AppCompatActivity {

    private CompositeSubscription subscriptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preLoadData(savedInstanceState);
        preInitUI();
        applyAnnotations();
        initUI();
        postInitUI();
    }

    /**
     * Reads what the screen shows (intent extras, saved state) before any view exists.
     */
    protected void preLoadData(Bundle savedInstanceState) {
    }

    /**
     * Sets the content view.
     */
    protected void preInitUI() {
    }

    /**
     * Sets the content view named by the screen's {@link Layout} and fills its {@link BindView} fields.
     */
    private void applyAnnotations() {
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout == null) {
            return;
        }
        setContentView(layout.layout());
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind != null) {
                    try {
                        field.setAccessible(true);
                        field.set(this, findViewById(bind.id()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /**
     * Finds and sets up the views.
     */
    protected void initUI() {
    }

    /**
     * Fills the views and starts the loads.
     */
    protected void postInitUI() {
    }

    /**
     * Keeps the subscription until the screen is destroyed.
     */
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null || subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Shows the soft keyboard for the view that has the focus.
     */
    public void openKeyBoard() {
        android.view.View focus = getCurrentFocus();
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focus != null && manager != null) {
            manager.showSoftInput(focus, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
