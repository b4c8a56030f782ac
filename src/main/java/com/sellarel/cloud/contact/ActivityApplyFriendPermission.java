/*
 * Screen that asks for a permission level (test, view or edit) on one contact, optionally with a
 * code typed by the user. launch parks the permission type and the contact in TemporaryData, and
 * preLoadData reads them back, or reads the saved bundle on recreation. The screen closes at once
 * if there is no contact. postInitUI immediately submits one request without a code. The confirm
 * button resubmits only when a code was typed. The screen closes on a "finished" result, or when a
 * "perm_response" push with a non-empty message arrives through PropertyCenter.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.defender.CloudPush;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.CleanableEditText;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 *         申请联系人权限界面，可填写权限码；进入时先提交一次不带权限码的申请
 * 
 */
public class ActivityApplyFriendPermission extends BasePermissionActivity implements OnClickListener, PropertyChangeListener
{
	private Button						confirmButton;
	private CleanableEditText			codeEditText;

	/**
	 * Set in preLoadData; when it is still null there, the activity finishes before the UI is
	 * used.
	 */
	private ContactPerson				contactPerson;
	/**
	 * One of "allowtest", "allowview" or "allowedit", chosen by the caller of launch.
	 */
	private String						permType;

	/**
	 * @param context
	 * @param params
	 *            params[0]:[allowtest,allowview或者allowedit], params[1]:ContactPerson
	 * 
	 */
	public static void launch(Context context, Object... params)
	{
		// Both indexes are read, so a non-null params needs at least two elements; the keys match
		// the ones preLoadData looks up.
		if (params != null)
		{
			TemporaryData.save("type_perm", params[0]);
			TemporaryData.save(ContactPerson.class.getName(), params[1]);
		}
		Intent intent = new Intent(context, ActivityApplyFriendPermission.class);
		context.startActivity(intent);
	}

	/**
	 * Any other value, including null, returns null, and setText then shows an empty title.
	 */
	private String getPermissionLabel(String permType)
	{
		if (TextUtils.equals(permType, "allowtest"))
		{
			return getString(R.string.other_test_permissions);
		}
		else if (TextUtils.equals(permType, "allowview"))
		{
			return getString(R.string.other_data_permissions);
		}
		else if (TextUtils.equals(permType, "allowedit"))
		{
			return getString(R.string.other_modify_permissions);
		}
		return null;
	}

	@SuppressLint("InlinedApi")
	private void setupActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView textView = (TextView) mCustomView.findViewById(R.id.actionbar_title);
		ImageButton mImageButton = (ImageButton) mCustomView.findViewById(R.id.actionbar_left);
		mImageButton.setImageResource(R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);

		textView.setText(getPermissionLabel(permType));
		actionBar.setCustomView(mCustomView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its insets are zeroed so the custom bar
		// can span the full width.
		if (actionBar.getCustomView() != null)
		{ // set inset to 0
			if (actionBar.getCustomView().getParent() != null)
			{
				Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
				parent.setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState)
	{
		super.preLoadData(savedInstanceState);
		// A fresh start takes the values handed over by launch; a recreation uses the bundle
		// written by onSaveInstanceState under the same keys.
		if (savedInstanceState == null)
		{
			if (TemporaryData.containsKey(ContactPerson.class.getName()))
			{
				contactPerson = (ContactPerson) TemporaryData.get(ContactPerson.class.getName());
			}

			if (TemporaryData.containsKey("type_perm"))
			{
				permType = (String) TemporaryData.get("type_perm");
			}
		}
		else
		{
			contactPerson = savedInstanceState.getParcelable(ContactPerson.class.getName());
			permType = savedInstanceState.getString("type_perm");
		}
		if (contactPerson == null)
		{
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in preLoadData.
		outState.putParcelable(ContactPerson.class.getName(), contactPerson);
		outState.putString("type_perm", permType);
	}

	@Override
	protected void preInitUI()
	{
		super.preInitUI();
		setupActionBar();
		setContentView(R.layout.activity_apply_friend_permission);
	}

	@Override
	protected void initUI()
	{
		super.initUI();
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		codeEditText = (CleanableEditText) findViewById(R.id.et_code);
	}

	@Override
	protected void postInitUI()
	{
		super.postInitUI();
		// Passing true sends the request even though the code box is still empty, so the first
		// request never carries a code.
		submitApply(true);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.actionbar_left:
				// 返回
				finish();
				break;
			case R.id.btn_confirm:
				submitApply(false);
				break;
		}
	}

	/**
	 * 提交申请
	 */
	private void submitApply(final boolean putMsgCode)
	{
		ContactPersonController controller = (ContactPersonController) ContactManager.getInstance().getCacheController();
		// Trimmed, so "  123 " is sent as "123" and a box of only spaces counts as empty.
		final String code = codeEditText.getText().toString().trim();
		// A confirm click with an empty code does nothing, while the automatic first call always
		// goes through.
		if (!TextUtils.isEmpty(code) || putMsgCode)
		{
			controller.updatePermission(contactPerson, permType, code, new OnCompleteListener()
			{
				@Override
				public void onComplete(int taskGroupId, Object returnValue)
				{
					// Only group id 0 is handled, and its return value is read as a result string;
					// other ids are ignored.
					if (taskGroupId == 0)
					{
						String rs = (String) returnValue;

						// Granted: a refresh event carrying the contact id is fired for the
						// contact detail views, and this screen closes.
						if (TextUtils.equals(rs, "finished"))
						{
							ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_005));
							// 刷新UI部分
							PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());
							finish();
						}
						else if (TextUtils.equals(rs, "pending"))
						{
							if (TextUtils.isEmpty(code))
							{
								ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_006));
							}
							else
							{
								ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_007));
							}
						}
					}
				}
			});
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// A null push, another push type or an empty message leaves the screen open.
		if (evt.getPropertyName().equals("property_refresh_notify"))
		{
			CloudPush cloudPush = (CloudPush) evt.getNewValue();
			if (cloudPush == null)
			{
				return;
			}

			if (TextUtils.equals(cloudPush.getType(), "perm_response"))
			{
				String msg = cloudPush.getMessage();
				if (TextUtils.isEmpty(msg))
				{
					return;
				}
				finish();
			}
		}

	}
}
