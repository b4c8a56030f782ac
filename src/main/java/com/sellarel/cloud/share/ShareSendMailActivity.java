/*
 * Lets the user send shared content as an email. Intent extras give the subject, a footer title,
 * footer content and an optional body. postInitUI fills the screen from them and relies on the
 * views found in initUI. The action bar's right button checks the receivers, joins the body and
 * footer with HTML breaks, and uploads the mail through TaskLauncher with the current account's
 * token. Success posts message 1 to the handler, which shows a result dialog whose confirm
 * finishes the activity. The left button finishes, and in verbose mode tapping the title fills in
 * a test receiver.
 */
package com.sellarel.cloud.share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.rafy.R;

public class ShareSendMailActivity extends BasePermissionActivity implements View.OnClickListener {

	private String subject;
	private String content;
	private TextView subjectView;
	private TextView titleView;
	private EditText contentInput;
	private EditText receiverInput;
	private TextView urlView;
	private String footTitle;
	private String footContent;
	private boolean fromApp;

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		footTitle = getIntent().getStringExtra("param_foot_title");
		subject = getIntent().getStringExtra("param_subject");
		footContent = getIntent().getStringExtra("param_foot_content");
		content = getIntent().getStringExtra("param_content");
		// Any non-empty extra_app value counts, and it makes success show the invite text instead
		// of the share text.
		fromApp = !TextUtils.isEmpty(getIntent().getStringExtra("extra_app"));
		// The body extra is not required. With footer title, subject or footer content missing,
		// the screen still loads; the dialog finishes the activity only once clicked.
		if (!hasRequiredExtras()) {
			GlobalDialogUtil.showGlobalDialog(this, getString(R.string.alert_title), getString(R.string.share_email_data_missing), new GlobalDialogUtil.onGlobalClickListener() {
				@Override
				public void onClick() {
					finish();
				}
			});

		}
	}

	@Override
	protected void preInitUI() {
		super.preInitUI();
		setupActionBar();
	}

	private boolean hasRequiredExtras() {
		// True only when all three are non-empty; an empty footTitle alone makes it false.
		return !(TextUtils.isEmpty(footTitle) || TextUtils.isEmpty(subject) || TextUtils.isEmpty(footContent));
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.activity_share_email);
		subjectView = (TextView) findViewById(R.id.tv_mail_subject);
		titleView = (TextView) findViewById(R.id.tv_mail_title);
		contentInput = (EditText) findViewById(R.id.edit_input_msg);
		receiverInput = (EditText) findViewById(R.id.edit_receiver);
		urlView = (TextView) findViewById(R.id.tv_mail_url);
	}

	@Override
	protected void postInitUI() {
		super.postInitUI();
		subjectView.setText(subject);
		titleView.setText(footTitle);
		urlView.setText(footContent);
		if (content != null) {
			contentInput.setText(content);
			if ((content.length()) > 0) {
				contentInput.setSelection(content.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each id is one of the action bar views from setupActionBar, all of which use this
		// activity as their listener.
		switch (v.getId()) {
			case com.sellarel.widget.R.id.actionbar_left:
				finish();
				break;
			case com.sellarel.mchat.R.id.actionbar_right:
				keyBoardCancel();
				String receiver = receiverInput.getText().toString();
				String body = contentInput.getText().toString();
				// An empty receiver and a malformed one show different error dialogs; either
				// returns without sending.
				if (TextUtils.isEmpty(receiver)) {
					ErrorDialogManager.showErrorDialog(this, 15, 19105, true);
					return;
				}
				if (!isValidReceivers(receiver)) {
					ErrorDialogManager.showErrorDialog(this, 15, 19101, true);
					return;
				}
				sendMail(receiver, subject, buildMailBody(body, footTitle, footContent));
				break;
			case com.sellarel.profile.R.id.actionbar_title:
				// 调试模式下直接写上自己的邮箱
				if (FrameworkFlags.verboseMode) {
					receiverInput.setText("tester@mail.example");
				}
				break;
		}
	}

	private boolean isValidReceivers(String receiver) {
		boolean blnResults = true;
		if ((receiver.contains(","))) {
			String[] each = receiver.split(",");
			for (String single : each) {
				blnResults = AccountUtils.isValidEmail(single);
				if (!blnResults) {
					break;
				}
			}
		} else {
			blnResults = AccountUtils.isValidEmail(receiver);
		}
		return blnResults;
	}

	private String buildMailBody(String inputedText, String footTitle, String footContent) {
		// For example, body "Hi", footer title "T" and footer content "C" give "Hi<br><br>T<br>C";
		// an empty body still gets the breaks and the footer.
		return inputedText + "<br><br>" + footTitle + "<br>" + footContent;
	}

	private void sendMail(String receiver, String subject, String body) {
		TaskListener mTaskListener = new TaskListener() {

			@Override
			public void onPostExecute(int taskId, TaskResult result) {
				super.onPostExecute(taskId, result);
				JsonResponse resultData = (JsonResponse) result;
				// A nonzero code shows an error dialog with that code and keeps the screen open,
				// so the user can send again.
				if (result.getErrorCode() != 0) {
					ErrorDialogManager.showErrorDialog(ShareSendMailActivity.this, 15, result.getErrorCode(), true);
				} else {
					// Success is routed through the handler as message 1 rather than showing the
					// dialog here.
					handler.sendEmptyMessage(1);
				}
			}

		};
		// Sending needs a logged-in account, since its access token goes with the upload.
		String accessToken = AccountProxy.getInstance().getCurrentAccount().getAccessToken();
		TaskLauncher.startUpload(this, accessToken, receiver, subject, body, mTaskListener);
	}

	/**
	 * Builds a custom action bar whose title, left and right views all report to onClick.
	 */
	@SuppressLint("InflateParams")
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		View layout = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_text, null);

		// title
		TextView title = (TextView) layout.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(getString(R.string.share_new_email));
		title.setOnClickListener(this);

		// left
		TextView actionbarLeft = (TextView) layout.findViewById(com.sellarel.widget.R.id.actionbar_left);
		actionbarLeft.setText(getString(com.sellarel.subscribe.R.string.public_cancle));
		actionbarLeft.setOnClickListener(this);

		// right
		TextView actionbarRight = (TextView) layout.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		actionbarRight.setText(getString(R.string.mail_send));
		actionbarRight.setOnClickListener(this);

		actionBar.setCustomView(layout, params);
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, and setDisplayOptions replaces every option, so
		// only the custom view shows, without title or home.
		actionBar.setDisplayOptions(16);
		actionBar.setDisplayShowCustomEnabled(true);
		// Clears the Toolbar's content insets so the custom view spans the full width; the cast
		// expects the view's parent to be a Toolbar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity, the
	 * main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (fromApp){
						showResultDialog(ShareTemplateDialog.TYPE_INVITE_SUCCESS);
					}else {
						showResultDialog(ShareTemplateDialog.TYPE_SHARE_SUCCESS);
					}
					break;
			}
		}

	};

	/**
	 * Maps the type to text and icon the same way as ShareTemplateDialog.createResultDialog, but
	 * confirm finishes this activity; only the two success types are passed here.
	 */
	private void showResultDialog(final int TYPE) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View shareResultView = inflater.inflate(R.layout.dialog_share_template, null);
		ImageView shareImag = (ImageView) shareResultView.findViewById(com.sellarel.subscribe.R.id.iv_icon);
		TextView declareText = (TextView) shareResultView.findViewById(R.id.tv_declare);

		switch (TYPE) {
			case ShareTemplateDialog.TYPE_SHARE_CANCEL:
				declareText.setText(R.string.cancel);
				shareImag.setImageDrawable(getResources().getDrawable(R.drawable.public_share_ic_cancel));
				break;
			case ShareTemplateDialog.TYPE_SHARE_SUCCESS:
				declareText.setText(R.string.share_info_success);
				shareImag.setImageDrawable(getResources().getDrawable(R.drawable.testresultsview_ic_done));
				break;
			case ShareTemplateDialog.TYPE_INVITE_SUCCESS:
				shareImag.setImageDrawable(getResources().getDrawable(R.drawable.testresultsview_ic_done));
				declareText.setText(R.string.invite_info_success);
				break;
			case ShareTemplateDialog.TYPE_SHARE_FAIL:
				declareText.setText(R.string.share_info_fail);
				shareImag.setImageDrawable(getResources().getDrawable(R.drawable.public_share_ic_fail));
				break;
			case ShareTemplateDialog.TYPE_INVITE_FAIL:
				declareText.setText(R.string.invite_info_fail);
				shareImag.setImageDrawable(getResources().getDrawable(R.drawable.public_share_ic_fail));
				break;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setPositiveButton(com.sellarel.mchat.R.string.action_confirm, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setView(shareResultView);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
