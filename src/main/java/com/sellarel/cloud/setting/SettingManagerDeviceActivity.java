/*
 * Lists in a grid the device modules the current account can show. On completion it applies their
 * display status and sends the account's specifications to the server. The account is read once in
 * preInitUI and used both to filter the grid and to save, so both act on the same account object.
 * Save closes the screen only after the server reports status 0, and any failure leaves it open
 * behind an error dialog.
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.manager.ModuleManager;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.setting.adapter.ModuleListAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

/**
 * 设备管理：与注册时选择设备相同的模块列表，保存后提交到服务器并关闭。
 */
public class SettingManagerDeviceActivity extends BasePermissionActivity implements View.OnClickListener
{
	private Account account;

	public static void start(Context context)
	{
		context.startActivity(new Intent(context, SettingManagerDeviceActivity.class));
	}

	@Override
	protected void preInitUI()
	{
		super.preInitUI();
		// Can be null when no one is signed in, and save checks for that before touching the
		// module manager.
		account = AccountProxy.getInstance().getCurrentAccount();
		setupActionBar();
	}

	@Override
	protected void initUI()
	{
		super.initUI();
		setContentView(R.layout.activity_setting_manager_device);
	}

	@Override
	protected void postInitUI()
	{
		super.postInitUI();
		((Button) findViewById(R.id.btn_complete)).setOnClickListener(this);
		GridView gridView = (GridView) findViewById(R.id.gv_equipment);
		// FILTER_TYPE_SINK_ALL selects which modules the grid offers, and the raw List is passed
		// straight to the adapter.
		List moduleList = DefaultModuleManager.getInstance().getFilteredModules(account, ModuleManager.ModuleFilterType.FILTER_TYPE_SINK_ALL);
		gridView.setAdapter(new ModuleListAdapter(moduleList));
	}

	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView tv_title = (TextView) actionbarView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		tv_title.setText(R.string.lastset_device_manage);

		ImageButton mImageButton = (ImageButton) actionbarView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImageButton.setImageResource(R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);

		actionBar.setCustomView(actionbarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Removes the Toolbar's start and end insets once the custom view is attached, so the bar
		// fills the full width.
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
		else if (id == R.id.btn_complete)
		{
			save();
		}
	}

	private void save()
	{
		// With no account, or when applyDisplayStatus returns false, no network call is made and
		// an error dialog with fixed codes is shown instead.
		if (account == null || !DefaultModuleManager.getInstance().applyDisplayStatus(account))
		{
			ErrorDialogManager.showErrorDialog(this, 10, 10214, true);
			return;
		}
		// Sends the specifications the manager currently holds for this account, and the listener
		// decides whether the screen closes.
		DefaultModuleManager.getInstance().fetchSpecifications(account, DefaultModuleManager.getInstance().getSpecifications(account), new OnCompleteListener()
		{
			@Override
			public void onComplete(int taskStatus, Object result)
			{
				// Skips all UI work when the callback arrives after the screen has started
				// closing.
				if (isFinishing())
				{
					return;
				}
				// A nonzero status becomes the error code in the dialog, and the screen stays open
				// so the user can try again.
				if (taskStatus != 0)
				{
					ErrorDialogManager.showErrorDialog(SettingManagerDeviceActivity.this, 15, taskStatus, true);
				}
				else
				{
					finish();
				}
			}
		});
	}
}
