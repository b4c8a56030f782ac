/*
 * Lets the user edit the remark of one contact person. start keeps the contact in TemporaryData
 * under "RTM_CP_OBJ" and opens the screen. preLoadData reads it back on a fresh launch, initUI
 * binds the views, and postInitUI fills the remark field and a comma-joined tag label, closing the
 * screen if no contact was found. The save button checks the text, clones the contact with the new
 * remark and sends the clone through the contact cache controller. On success, or on two listed
 * codes for contacts whose state flag is 1, the held contact takes the remark, is passed to
 * removeLocal, a "property_cp_detail_refresh" change is fired with its id, and the screen closes.
 */
package com.sellarel.cloud.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;

import java.util.List;

public class ActivityModifyFriendRemark extends BasePermissionActivity implements View.OnClickListener {

	/**
	 * Keeps the first argument (the contact) in TemporaryData and opens this screen.
	 */
	public static void start(Context context, Object... resture) {
		// Only the first argument is kept; it is handed over through TemporaryData rather than the
		// Intent, so the Intent below carries no extras.
		if (resture != null) {
			Object contact = resture[0];
			TemporaryData.save("RTM_CP_OBJ", contact);
		}

		Intent intent = new Intent(context, ActivityModifyFriendRemark.class);
		context.startActivity(intent);
	}

	private EditText remarkInput;
	private Button tagButton;
	private ContactPerson contactPerson;

	@SuppressLint("InlinedApi")
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Fills the whole action bar and centres the custom view that replaces the standard title.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customNav.findViewById(R.id.actionbar_title);
		ImageButton back = (ImageButton) customNav.findViewById(com.sellarel.widget.R.id.actionbar_left);
		back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		back.setOnClickListener(this);
		ImageButton save = (ImageButton) customNav.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		save.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		save.setOnClickListener(this);
		title.setText(com.sellarel.mcloud.rafy.R.string.edit_name);
		actionBar.setCustomView(customNav, lp);// 设置自定义显示方式
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置可显示自定义的view
		actionBar.setDisplayShowCustomEnabled(true);
		// Clears the parent Toolbar's content insets so the custom bar reaches both edges.
		if (actionBar.getCustomView() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			if (parent != null) {
				parent.setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		setupActionBar();
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_modify_friend_remark);
		// On a recreated activity the contact is not read again, so contactPerson stays null and
		// postInitUI closes the screen.
		if (savedInstanceState == null) {
			/**
			 * @see ActivityModifyFriendRemark start(Context,
			 *      Object...resture);
			 */
			if (TemporaryData.containsKey("RTM_CP_OBJ")) {
				contactPerson = (ContactPerson) TemporaryData.get("RTM_CP_OBJ");
			}
		}
	}

	@Override
	protected void initUI() {
		remarkInput = (EditText) findViewById(com.sellarel.subscribe.R.id.et_remark);
		tagButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.btn_tag_manage_for_cp);
	}

	@Override
	protected void postInitUI() {
		// Without a contact there is nothing to edit, so the screen closes before any view is
		// filled.
		if (contactPerson == null) {
			finish();
			return;
		}
		remarkInput.setText(contactPerson.getRemark());
		// Each tag is followed by a comma, e.g. ["a","b"] gives "a,b,"; a null or empty list gives
		// "".
		String computingTags = "";
		final List<String> tags = contactPerson.getTagsList();
		if (tags != null && tags.size() != 0) {
			for (String s : tags) {
				computingTags += s;
				computingTags += ",";
			}
		}
		tagButton.setText(computingTags);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			finish();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			saveRemark();
		}
	}

	private void saveRemark() {
		String remark = remarkInput.getText().toString();
		// A non-zero code means the format is invalid; an error dialog is shown and nothing is
		// sent.
		final int code = AccountUtils.checkRemarkFormat(remark);// 验证
		if (code != 0) {
			ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, code, true);
			return;
		}
		ContactPerson newCP = null;
		// The clone carries the new remark to the server while the held contact stays unchanged
		// until the reply; if cloning fails newCP stays null and a toast is shown.
		try {
			newCP = (ContactPerson) contactPerson.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		if (newCP == null) {
			ToastUtil.show(getApplicationContext(), com.sellarel.mcloud.rafy.R.string.MODIFY_CODE_001);
			return;
		}
		// The content check runs only after the format check and the clone have passed.
		int filterResult = AccountUtils.checkRemarkContent(remark);
		if (filterResult != 0) {
			ErrorDialogManager.showErrorDialog(this, 16, filterResult, true);
			return;
		}
		newCP.setRemark(remark);

		// Without a cache controller nothing is saved; the toast appears only in verbose mode.
		final ContactPersonController controller = (ContactPersonController) ContactManager.getInstance().getCacheController();
		if (controller == null) {
			if (FrameworkFlags.verboseMode) {
				ToastUtil.show(getApplicationContext(), com.sellarel.mcloud.rafy.R.string.MODIFY_CODE_003);
			}
			return;
		}

		controller.updateContact(this, newCP, new OnCompleteListener() {

			@Override
			public void onComplete(int status, Object description) {
				if (status != 0) {
					// on these two codes only contacts with state flag 1 keep the new remark
					if (status == 10001 || status == 41200) {
						// With these codes and any other state flag, nothing happens and the
						// screen stays open.
						if (contactPerson.getStateFlag().intValue() == 1) {
							contactPerson.setRemark(remark);

							controller.removeLocal(contactPerson);
							PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());

							finish();
							if (FrameworkFlags.verboseMode) {
								ToastUtil.show(getApplicationContext(), com.sellarel.mcloud.rafy.R.string.MODIFY_CODE_002);
							}
						}
					} else {
						ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, status, true);
					}
				} else {
					// The remark is copied onto the held contact only after the server accepts it,
					// then listeners are told to refresh that contact's details.
					contactPerson.setRemark(remark);
					controller.removeLocal(contactPerson);
					// 通知高阶界面数据发生更改
					PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());
					finish();
				}
			}
		});

	}
}
