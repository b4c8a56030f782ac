/*
 * Builds its view in code, with no layout file: a selectable TextView inside a ScrollView, so a
 * long handed-over text can be scrolled and copied. start puts the text under EXTRA_TEXT, and
 * onCreate reads it from the same key.
 */
package com.sellarel.cloud.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Developer screen: shows a text that another screen hands over (e.g. a dump of its list data).
 */
public class DevPanelActivity extends AppCompatActivity {

    /**
     * The only extra key, shared by start and onCreate.
     */
    private static final String EXTRA_TEXT = "text";

    public static void start(Activity activity, String text) {
        activity.startActivity(new Intent(activity, DevPanelActivity.class).putExtra(EXTRA_TEXT, text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setTextIsSelectable(true);
        textView.setText(getIntent().getStringExtra(EXTRA_TEXT));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
