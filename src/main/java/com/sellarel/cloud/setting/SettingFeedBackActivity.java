/*
 * Shows a feedback form whose title, hint, note and prefilled text come from the launching intent,
 * and sends the trimmed text as a titled content task. start packs the four strings under the
 * EXTRA_ keys. preInitUI builds the action bar from the title, initUI fills the form, and
 * postInitUI wires the submit button. The back button and submit both go through onClick. A result
 * with error code 0 closes the screen, and any other code shows an error dialog.
 */
package com.sellarel.cloud.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.task.TitledContentTask;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;

/**
 * 意见反馈。标题、提示语、备注说明和预填的反馈内容（如工作室状态）由调用者传入。
 */
public class SettingFeedBackActivity extends BasePermissionActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys. start writes these four and the UI methods read the same four, so a
	 * renamed key must change in both places.
	 */
	private static final String EXTRA_TITLE = "feedback_title";
	private static final String EXTRA_HINT = "feedback_hint";
	private static final String EXTRA_NOTE = "feedback_note";
	private static final String EXTRA_REMARK = "feedback_remark";

	private EditText contentEdit;

	/**
	 * Any of the strings may be null: a null note hides the note row, and a null remark leaves the
	 * content field empty.
	 */
	public static void start(Context context, String title, String hint, String note, String remark)
	{
		Intent intent = new Intent(context, SettingFeedBackActivity.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_HINT, hint);
		intent.putExtra(EXTRA_NOTE, note);
		intent.putExtra(EXTRA_REMARK, remark);
		context.startActivity(intent);
	}

	@Override
	protected void preInitUI()
	{
		super.preInitUI();
		setupActionBar();
	}

	@Override
	protected void initUI()
	{
		super.initUI();
		setContentView(R.layout.activity_setting_feedback);
		contentEdit = (EditText) findViewById(R.id.et_feedback_content);
		TextView hintText = (TextView) findViewById(R.id.tv_feedback_hint);
		TextView noteText = (TextView) findViewById(R.id.tv_feedback_note);
		hintText.setText(getIntent().getStringExtra(EXTRA_HINT));
		String note = getIntent().getStringExtra(EXTRA_NOTE);
		noteText.setText(note);
		// TextUtils.isEmpty treats null and "" alike, so either one removes the note row from the
		// layout instead of leaving an empty gap.
		noteText.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);
		// Prefills the editable content with the caller's text, which the user can change before
		// sending.
		contentEdit.setText(getIntent().getStringExtra(EXTRA_REMARK));
	}

	@Override
	protected void postInitUI()
	{
		super.postInitUI();
		((Button) findViewById(R.id.btn_feedback_submit)).setOnClickListener(this);
	}

	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView tv_title = (TextView) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tv_title.setText(getIntent().getStringExtra(EXTRA_TITLE));

		ImageButton mImageButton = (ImageButton) actionbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImageButton.setImageResource(R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);

		actionBar.setCustomView(actionbarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is the support Toolbar only once it is attached. Zeroing its
		// content insets lets the bar span the full width instead of starting after the default
		// inset.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
		{
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left)
		{
			finish();
		}
		else if (id == R.id.btn_feedback_submit)
		{
			submit();
		}
	}

	/**
	 * 反馈内容为空时不提交，只提示。
	 */
	private void submit()
	{
		String content = contentEdit.getText().toString().trim();
		// The text is trimmed first, so text of only spaces counts as empty: "   " shows the toast
		// and sends nothing.
		if (TextUtils.isEmpty(content))
		{
			ToastUtil.show(this, R.string.lastset_feedback_empty);
			return;
		}
		// The feedback's title is the screen title taken from the intent, and the second argument
		// is passed as null.
		TitledContentTask task = new TitledContentTask(getIntent().getStringExtra(EXTRA_TITLE), null, content);
		task.setListener(new TaskListener()
		{
			@Override
			public void onPostExecute(int taskId, TaskResult result)
			{
				super.onPostExecute(taskId, result);
				// The task may finish after the user has left, so a finishing activity shows
				// neither the toast nor the dialog.
				if (isFinishing())
				{
					return;
				}
				if (result.getErrorCode() == 0)
				{
					ToastUtil.show(SettingFeedBackActivity.this, R.string.lastset_feedback_sent);
					finish();
				}
				else
				{
					ErrorDialogManager.showErrorDialog(SettingFeedBackActivity.this, 10, result.getErrorCode(), true);
				}
			}
		});
		task.execute();
	}
}
