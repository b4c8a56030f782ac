/*
 * Shows the local HTML explanation for one urinalysis item in a WebView, chosen by an integer
 * position carried in the launching intent. start puts the position under the "url" extra. initUI
 * reads that position, takes the asset page from urls and the title from Urinalysis' name mapping,
 * then builds the custom action bar and loads the page. The bar's left button closes the activity.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.profile.R;

public class UrinaItemActivity extends BasePermissionActivity implements
		View.OnClickListener {

	private WebView			webView;
	/**
	 * Both values stay empty when no position arrives, and an empty url means nothing is loaded.
	 */
	private String			url		= "";
	private String			title	= "";
	/**
	 * initUI uses the same position to index this array and Urinalysis.refShow, so the two orders
	 * must agree; with eleven entries, valid positions are 0 to 10.
	 */
	private String[]		urls	= new String[] {
			"file:///android_asset/urina/ua_pro.html",
			"file:///android_asset/urina/ua_glu.html",
			"file:///android_asset/urina/ua_ket.html",
			"file:///android_asset/urina/ua_sg.html",
			"file:///android_asset/urina/ua_leu.html",
			"file:///android_asset/urina/ua_bld.html",
			"file:///android_asset/urina/ua_bil.html",
			"file:///android_asset/urina/ua_ubg.html",
			"file:///android_asset/urina/ua_ph.html",
			"file:///android_asset/urina/ua_vc.html",
			"file:///android_asset/urina/ua_nit.html",
	};

	public static void start(Context context, int position) {
		Intent intent = new Intent(context, UrinaItemActivity.class);
		// The extra is named "url" but holds the list position, not a URL string.
		intent.putExtra("url", position);
		context.startActivity(intent);
	}

	/**
	 * 初始化自定义ActionBar
	 */
	private void initActionBar() {

		// 加载自定义的ActionBar
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_image, null);

		// title text
		TextView textView = (TextView) view.findViewById(R.id.actionbar_title);
		// title must already hold the value read from the intent, which is why initUI reads the
		// intent before calling this method.
		textView.setText(title);
		// left button
		ImageButton imageButton = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		imageButton.setOnClickListener(this);
		// right button
		ImageButton mImageButton_Right = (ImageButton) view
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		mImageButton_Right
				.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		mImageButton_Right.setOnClickListener(this);
		// The right button is hidden, and onClick reacts only to the left button.
		mImageButton_Right.setVisibility(View.GONE);

		actionBar.setCustomView(view, layoutParams);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar so its content insets can be zeroed and the
		// custom bar spans the full width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void preLoadData(Bundle bundle) {
		super.preLoadData(bundle);
	}

	@Override
	protected void initUI() {
		super.initUI();

		// 初始化数据
		Intent intent = getIntent();
		if (intent != null) {
			int position = intent.getIntExtra("url", -1);
			// A missing extra returns before the action bar and the content view are set up.
			if (position == -1) {
				return;
			}
			// A position outside 0 to 10 throws ArrayIndexOutOfBoundsException here.
			url = urls[position];
			title = Urinalysis.refMappingName
					.get(Urinalysis.refShow[position]);
		}

		// This runs after the intent is read so the bar shows the item's title.
		initActionBar();

		// 加载/显示
		setContentView(com.sellarel.mcloud.rafy.R.layout.uls_webview);

		webView = (WebView) findViewById(com.sellarel.mcloud.rafy.R.id.wv_uls_item_show);
		
		// With no valid position, url is still empty and the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			finish();
		}
	}
}
