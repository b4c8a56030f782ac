/*
 * Shows a measurement guide page in a CloudWebView, taking the guide's name and URLs from a
 * MeasureProxy passed in the start intent. The media type picks the URL: none or
 * "guide_media_picture" loads the description, and anything else loads the tip. The page loads
 * again on every onStart, and GuideWebViewClient switches the loading and error layouts as each
 * load starts, fails and finishes. The reload button checks the network type first and may ask for
 * confirmation before loading.
 */
package com.sellarel.cloud.measure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.kidney.databinding.GuideBinding;
import com.sellarel.profile.R;

public class MeasureGuideActivity extends AppCompatActivity implements View.OnClickListener {

	Dialog dialog;
	GuideBinding binding;
	private MeasureProxy guideProxy;
	private String mediaType;

	/**
	 * guideProxy travels as a Serializable extra, matching getSerializableExtra in onCreate.
	 */
	public static void start(Context context, MeasureProxy<?> guideProxy, String mediaType) {
		Intent intent = new Intent(context, MeasureGuideActivity.class);
		intent.putExtra("key_guide_proxy", guideProxy);
		intent.putExtra("guide_media", mediaType);
		context.startActivity(intent);
	}


	private void initActionBar() {
		ActionBar mActionBar = getSupportActionBar();
		// The custom title view fills the action bar, and its title is the proxy's name when one
		// was passed.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mTitleView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView mTitleTextView = (TextView) mTitleView.findViewById(R.id.actionbar_title);
		if (guideProxy != null)
			mTitleTextView.setText(guideProxy.getName());

		ImageButton mBackImageButton = (ImageButton) mTitleView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mBackImageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		mBackImageButton.setOnClickListener(this);
		mActionBar.setCustomView(mTitleView, lp);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		// Zeroing the parent Toolbar's content insets lets the custom view reach both edges.
		if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null)
			((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setAttributes(new WindowManager.LayoutParams(1024, 1024));
		binding = DataBindingUtil.setContentView(this, com.sellarel.mcloud.rafy.R.layout.activity_measure_guide);
		dialog = new AlertDialog.Builder(this).create();
		binding.guideWebView.setCustomViewContainer(binding.videoContainer);
		binding.guideWebView.setPageListener(new GuideWebViewClient());
		binding.reloadButtonText.setOnClickListener(this);
		if (getIntent() != null && getIntent().hasExtra("key_guide_proxy"))
			guideProxy = (MeasureProxy) getIntent().getSerializableExtra("key_guide_proxy");

		if (getIntent() != null && getIntent().hasExtra("guide_media"))
			mediaType = getIntent().getStringExtra("guide_media");
		// initActionBar runs after the extras are read, since the title comes from guideProxy.
		initActionBar();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart reloads the page each time the activity becomes visible again.
		loadGuideUrl();
	}

	private void loadGuideUrl() {
		// With no proxy nothing is loaded.
		if (guideProxy != null) {
			if (TextUtils.isEmpty(mediaType) || TextUtils.equals(mediaType, "guide_media_picture")) {
				binding.guideWebView.loadUrl(guideProxy.getDescription());
			} else {
				binding.guideWebView.loadUrl(guideProxy.getTip());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed with the activity to release its resources.
		if (binding.guideWebView != null)
			binding.guideWebView.destroy();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			finish();
		} else if (id == com.sellarel.mcloud.rafy.R.id.tv_reload_btn) {
			// Types 0 and 99 count as no connection, and type 1 loads at once. Every other type
			// first shows a confirm dialog whose OK button loads the page and closes the dialog.
			int type = NetworkUtils.getNetworkType(this);
			if (type == 0 || type == 99) {
				// 未连接网络
				ToastUtil.show(this, "当前未连接网络，请检查网络连接");
			} else if (type == 1) {
				loadGuideUrl();
			} else {
				// 其他网络类型先弹窗确认再加载
				final Dialog dialog = new AlertDialog.Builder(this).create();
				dialog.show();
				dialog.getWindow().setContentView(com.sellarel.mcloud.rafy.R.layout.dialog_guide_video);
				dialog.findViewById(com.sellarel.mchat.R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGuideUrl();
						dialog.dismiss();
					}
				});
				dialog.findViewById(com.sellarel.mchat.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	class GuideWebViewClient implements CloudWebView.WebViewEventListener {
		/**
		 * Set by onLoadError and cleared at each load start, so an error from one load does not
		 * hide the next successful page.
		 */
		boolean hasError = false;

		@Override
		public void onLoadStarted(WebView webView, String url, Bitmap favicon) {
			hasError = false;
			// The loading layout appears only for non-picture media, matching the URL choice in
			// loadGuideUrl.
			if (!TextUtils.isEmpty(mediaType) && !TextUtils.equals(mediaType, "guide_media_picture")) {
				binding.loadingLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadFinished(WebView webView, String url) {
			// The error layout stays visible when this load reported an error; the loading layout
			// is hidden either way.
			if (!hasError)
				binding.errorLayout.setVisibility(View.GONE);
			binding.loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onLoadError(WebView webView, int errorCode, String description, String failingUrl) {
			binding.errorLayout.setVisibility(View.VISIBLE);
			hasError = true;
		}
	}


}
