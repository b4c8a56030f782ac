/*
 * Hosts a single web page in a CloudWebView under a custom action bar with back and close buttons.
 * Static launchers stash the page URL and title in TemporaryData under "webview_url" and
 * "webview_title" and then start the activity. preLoadData reads them back, or reads the saved
 * instance state on recreation, and initUI loads the URL, falling back to a peekIndex page for the
 * chosen contact. Web file-upload requests wait in two callback fields while PictureChooser runs.
 * onActivityResult hands back the picked Uri; any other outcome posts a CancelEvent, which this
 * activity (registered with EventBus in preLoadData) answers with null.
 */
package com.sellarel.cloud.comp.cloudwebview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.subscribe.PictureChooser;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;
import com.sellarel.mcloud.rafy.R;

/**
 * 健康中心
 */
public class ActivityWebViewContainer extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Sent as syncid in the default URL; stays 0 unless restored from saved state or a
	 * ContactPerson was stashed in TemporaryData.
	 */
	private int contactPersonId;
	private CloudWebView wvPage;

	/**
	 * Null until preLoadData finds a saved or stashed URL; initUI builds the default URL only
	 * while it is still null.
	 */
	private String url;
	private String title;

	private static final String KEY_FIELD_CONTACT_ID = "key_field_contact_id";
	private static final String KEY_FIELD_URL = "key_field_url";
	private static final String KEY_FIELD_TITLE = "key_field_title";

	/**
	 * Starts the activity with an empty Intent, so the page to show must already be in
	 * TemporaryData; otherwise the default page is used.
	 */
	public static void callMe(Context context) {
		context.startActivity(new Intent(context,
				ActivityWebViewContainer.class));
	}

	public static void toWebsite(Context context, String url, String title) {
		TemporaryData.save("webview_url", url);
		TemporaryData.save("webview_title", title);
		callMe(context);
	}

	/**
	 * Returns without opening anything when no account is signed in, since the log URL needs that
	 * account's access token.
	 */
	public static void toViewApiLog(Context context) {
        Account a = AccountProxy.getInstance().getCurrentAccount();
        if(a==null){
            return;
        }

        TemporaryData.save("webview_url", UrlFormatter.format("/app/apilog?access_token=%s", a.getAccessToken()));
        TemporaryData.save("webview_title", context.getResources().getString(R.string.webview_dev_apilog));
        callMe(context);
    }

    /**
     * Builds its URL from a fixed path with no token argument, so unlike toViewApiLog it does not
     * check for a signed-in account.
     */
    public static void toApplyService(Context context){
        TemporaryData.save("webview_url", UrlFormatter.format("/app/applyService"));
        TemporaryData.save("webview_title", context.getResources().getString(R.string.webview_apply_service));
        callMe(context);
    }

	public static void toKnowledge(Context context){
		TemporaryData.save("webview_url", UrlFormatter.format("/app/knowledge"));
		TemporaryData.save("webview_title", context.getResources().getString(R.string.health_proposal));
		callMe(context);
	}

	private void initActionBar() {

		ActionBar actionBar = getSupportActionBar();

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View contentView = LayoutInflater.from(this).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView titleView = (TextView) contentView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleView.setText(title);

		ImageButton btnLeft = (ImageButton) contentView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		btnLeft.setImageResource(R.drawable.public_ic_back);
		btnLeft.setOnClickListener(this);
		ImageButton btnRight = (ImageButton) contentView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		btnRight.setImageResource(R.drawable.personalinformationview_ic_cancel);
		btnRight.setOnClickListener(this);

		actionBar.setCustomView(contentView, params);// 这里可以定制化你自己的布局

		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM; passing it as the whole mask shows only the custom
		// view and turns off the default title and home items.
		actionBar.setDisplayOptions(16);
		View layout = actionBar.getCustomView();

		// The custom view sits inside a Toolbar whose default start inset would shift it sideways;
		// zeroing both insets lets it span the full width.
		if (layout != null && layout.getParent() != null) {
			Toolbar parent = (Toolbar) layout.getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// Saved state wins over TemporaryData, so a recreated activity reloads its own page even
		// if another launch has since overwritten the stash.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString(KEY_FIELD_TITLE);
			url = savedInstanceState.getString(KEY_FIELD_URL);
			contactPersonId = savedInstanceState.getInt(KEY_FIELD_CONTACT_ID);
		} else {
			// The title is read only together with a stashed URL; without one, the health-centre
			// title is used and initUI builds the default page.
			if(TemporaryData.containsKey("webview_url")){
				url = (String) TemporaryData.get("webview_url");
				title = (String) TemporaryData.get("webview_title");
			}else{
				title = getResources().getString(
						R.string.actionbar_title_other_healthcenter);
			}

			if (TemporaryData.containsKey(ContactPerson.class.getName())) {
				ContactPerson contact = (ContactPerson) TemporaryData
						.get(ContactPerson.class.getName());
				contactPersonId = contact.getContactPersonID();
			}
		}
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // preLoadData from failing; the matching unregister is in onDestroy.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the three values that preLoadData reads back when savedInstanceState is non-null.
		outState.putInt(KEY_FIELD_CONTACT_ID, contactPersonId);
		outState.putString(KEY_FIELD_URL, url);
		outState.putString(KEY_FIELD_TITLE, title);
	}

	@Override
	protected void initUI() {
		initActionBar();
		setContentView(R.layout.activity_health_centre);
		wvPage = (CloudWebView) findViewById(com.sellarel.mchat.R.id.wvPage);
		// Default page: the contact ID and the current account's token fill the format, e.g. with
		// no stashed contact the URL carries syncid=0.
		if (url == null) {
			url = UrlFormatter.format("/app/peekIndex?syncid=%d&access_token=%s",
					contactPersonId, AccountProxy.getInstance()
							.getCurrentAccount().getAccessToken());
		}

		// Installed before loading, so alerts and file inputs on the very first page already go
		// through this client.
		wvPage.setWebChromeClient(new OpenFileBridgeChromeClient());
		wvPage.loadUrl(url);
		
		WebSettings webSettings = wvPage.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int mDensity = metrics.densityDpi;

		// Chooses zoom by screen density: 120 dpi zooms close, 160 dpi medium, and any other
		// density, e.g. 240 or 480, far.
		if (mDensity == 120) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (mDensity == 160) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
	}

	/**
	 * Walks back through the page history first and closes the activity only when none is left;
	 * shared by the back key and the left action-bar button.
	 */
	private void onWebViewBackEvent() {
		if (wvPage.canGoBack()) {
			wvPage.goBack();
		} else {
			finish();
		}
	}

	// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default handler does not finish the
		// activity while page history remains.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			onWebViewBackEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left button steps back like the back key; the right button closes the whole activity
		// at once, whatever the history.
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			onWebViewBackEvent();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(getClass().getSimpleName(), "--->onDestory,clear webview");

		Log.e("CloudWebview", "反注册event事件");
        // Pairs with the register in preLoadData so that CancelEvents no longer reach this
        // activity after it is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

		// wvPage is still null if initUI never ran.
		if (wvPage != null) {
			wvPage.destroy();
		}
	}

    /**
     * Turns page alerts into toasts and sends page file inputs to PictureChooser, keeping each
     * pending callback in the activity's fields.
     */
    class OpenFileBridgeChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The message is shown as a toast and confirmed at once, so the script resumes without
            // waiting; returning true stops WebView from showing its own dialog.
            ToastUtil.show(ActivityWebViewContainer.this,message);
            result.confirm();
            return true;
        }

        /**
         * These three overloads are not in the public WebChromeClient API and are found by name by
         * older WebView builds; each ignores the accept type and capture and keeps only the
         * single-Uri callback.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg)");
            openFile(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)");
            openFile(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d("CloudWebview", "openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");
            openFile(uploadMsg);
        }

        private void openFile(ValueCallback<Uri> uploadMsg) {
            Log.d("CloudWebview", "openFile(ValueCallback<Uri> uploadMsg)");

            // The callback waits here until onActivityResult or a CancelEvent answers it.
            mUploadMessage = uploadMsg;
            PictureChooser.showChooser(ActivityWebViewContainer.this);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d("CloudWebview", "onShowFileChooser:.");
            // A still-pending callback is answered with null before it is replaced, so WebView is
            // not left waiting on the earlier request.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            PictureChooser.showChooser(ActivityWebViewContainer.this);
            // Returning true commits this activity to calling onReceiveValue later, which
            // onActivityResult or onEventMainThread does.
            return true;
        }
    }

    /**
     * Set by the chooser callbacks and reset to null once answered, so each request receives one
     * value.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("CloudWebview", String.format("onActivityResult> requestCode：%s,resultCode：%s", requestCode, resultCode));
        // PictureChooser handles the result first, and the Uri is read from it only afterwards.
        PictureChooser.onActivityResult(this, requestCode, resultCode, intent);
        // Check that the response is a good one
        if (resultCode ==  RESULT_OK) {
            Uri uri=PictureChooser.getOutputUri();
            // Both callback kinds get the same Uri; whichever one is pending is answered and then
            // cleared.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
            }


            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{uri});
                mFilePathCallback = null;
            }
            Log.d("CloudWebview", "onEventMainThread:onReceiveValue :" + uri);
        } else if (resultCode == RESULT_CANCELED) {
            Log.d("CloudWebview", "return cancel clear the callback");

            // Cancel and any other result code both post a CancelEvent, which onEventMainThread
            // turns into a null answer.
            PictureChooser.CancelEvent event = new PictureChooser.CancelEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

        } else {
            Log.d("CloudWebview", "default clear che callback");

            PictureChooser.CancelEvent event = new PictureChooser.CancelEvent();
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEventMainThread(PictureChooser.CancelEvent event) {
        Log.d("CloudWebview", "onEventMainThread:onReceiveValue null.");
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }


        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }

    }
}
