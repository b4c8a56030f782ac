/*
 * Edits the signed-in account's nickname, gender and birthday, then sends the account to the
 * server through a profile update task. preInitUI reads the account, initUI finds the three
 * inputs, and postInitUI fills them from the account and wires the save button. save writes the
 * inputs into that same account object and then launches the update. Error code 0 shows a saved
 * toast and closes the screen, and any other code shows an error dialog.
 */
package com.sellarel.cloud.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 完善个人资料：昵称、性别、生日，保存后同步到服务器。
 */
public class SettingPersonalInfoActivity extends BasePermissionActivity implements View.OnClickListener
{
	/**
	 * One pattern both shows and reads the birthday, for example 1990-05-04, so a shown date
	 * parses back to the same day.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	private Account account;
	private EditText nicknameEdit;
	private EditText birthdayEdit;
	private RadioGroup genderGroup;

	public static void start(Context context)
	{
		context.startActivity(new Intent(context, SettingPersonalInfoActivity.class));
	}

	@Override
	protected void preInitUI()
	{
		super.preInitUI();
		account = AccountProxy.getInstance().getCurrentAccount();
		setupActionBar();
	}

	@Override
	protected void initUI()
	{
		super.initUI();
		setContentView(R.layout.activity_setting_personal_info);
		nicknameEdit = (EditText) findViewById(R.id.et_personal_nickname);
		birthdayEdit = (EditText) findViewById(R.id.et_personal_birthday);
		genderGroup = (RadioGroup) findViewById(R.id.rg_personal_gender);
	}

	@Override
	protected void postInitUI()
	{
		super.postInitUI();
		((Button) findViewById(R.id.btn_personal_save)).setOnClickListener(this);
		// With no account the fields stay empty, and save then closes the screen without sending
		// anything.
		if (account != null)
		{
			nicknameEdit.setText(account.getNickname());
			if (account.getBirthday() != null)
			{
				birthdayEdit.setText(dateFormat.format(account.getBirthday()));
			}
			// isMale may be null. Only an explicit false selects female, so null and true both
			// check male.
			genderGroup.check(Boolean.FALSE.equals(account.isMale()) ? R.id.rb_personal_female : R.id.rb_personal_male);
		}
	}

	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView tv_title = (TextView) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tv_title.setText(R.string.lastset_personal_info);

		ImageButton mImageButton = (ImageButton) actionbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImageButton.setImageResource(R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);

		actionBar.setCustomView(actionbarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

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
		else if (id == R.id.btn_personal_save)
		{
			save();
		}
	}

	private void save()
	{
		if (account == null)
		{
			finish();
			return;
		}
		account.setNickname(nicknameEdit.getText().toString().trim());
		// Any state other than female being checked, including no selection at all, is saved as
		// male.
		account.setMale(genderGroup.getCheckedRadioButtonId() != R.id.rb_personal_female);
		try
		{
			// Empty text also throws ParseException, so clearing the field keeps the old birthday
			// rather than removing it.
			account.setBirthday(dateFormat.parse(birthdayEdit.getText().toString().trim()));
		}
		catch (ParseException e)
		{
			// An unreadable date leaves the birthday as it was.
		}
		// The account goes out with all three fields already written into it. The listener only
		// decides between the toast and the error dialog.
		TaskLauncher.startProfileUpdate(this, account, new TaskListener()
		{
			@Override
			public void onPostExecute(int taskId, TaskResult result)
			{
				super.onPostExecute(taskId, result);
				// Ignores a result that arrives after the screen has started closing.
				if (isFinishing())
				{
					return;
				}
				if (result.getErrorCode() == 0)
				{
					ToastUtil.show(SettingPersonalInfoActivity.this, R.string.lastset_saved);
					finish();
				}
				else
				{
					ErrorDialogManager.showErrorDialog(SettingPersonalInfoActivity.this, 10, result.getErrorCode(), true);
				}
			}
		});
	}
}
