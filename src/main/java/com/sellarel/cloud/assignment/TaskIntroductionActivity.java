/*
 * Shows a web page in a CloudWebView with a back button; start puts the page URL and an id into
 * the intent, and initUI loads the URL when one is given.
 */
package com.sellarel.cloud.assignment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.mcloud.annotation.BindView;
import com.sellarel.mcloud.annotation.Layout;
import com.sellarel.mcloud.rafy.R;

@Layout(layout = R.layout.activity_introduction_task)
public class TaskIntroductionActivity extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Extra keys shared by start, which writes both, and initUI, which reads the URL.
     */
    private static String urlKey = "url";
    private static String idKey = "id";
    private String[] categoryNames = new String[]{"血糖", "尿检", "胎心", "胎动", "血压", "体重", "产检"};

	@BindView(id = R.id.cwv_page)
	private CloudWebView webView;

	@Override
	protected void initUI() {
		super.initUI();
		initViews();

		Intent intent = getIntent();
		if (intent == null)
			return;

		String url = intent.getStringExtra(urlKey);

		// A null or empty URL leaves the page blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	private void initViews() {
		findViewById(R.id.actionbar_left).setOnClickListener(this);
	}

    /**
     * The id goes into the "id" extra beside the URL.
     */
    public static void start(Context context, String url, int id) {

        Intent intent = new Intent(context, TaskIntroductionActivity.class);
        intent.putExtra(urlKey, url);
        intent.putExtra(idKey, id);
        context.startActivity(intent);
    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.actionbar_left:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is destroyed along with the activity whenever the binding has set it.
		if (webView != null) {
			webView.destroy();
		}
	}
}
