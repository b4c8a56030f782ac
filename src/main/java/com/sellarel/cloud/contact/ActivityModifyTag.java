/*
 * Creates a new contact tag or edits or deletes an existing one. preLoadData reads "key_source" (0
 * create, 1 modify) and, when modifying, the tag name in "key_tag", and on a fresh launch adds a
 * ModifyTagFragment that tracks which contacts are added to or removed from the tag. Save checks
 * the name, requires at least one added contact, rejects a duplicate name when creating, then
 * calls updateTagsRemote and, on success, handleTagChanges for the removed and the added contacts.
 * Delete goes through a confirmation dialog that removes the tag on the server and then locally.
 * finish is overridden so that leaving first ends the fragment's delete mode.
 */
package com.sellarel.cloud.contact;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.List;

public class ActivityModifyTag extends BasePermissionActivity implements View.OnClickListener {

	private EditText tagInput;
	private Button deleteButton;
	private Dialog dialog;
	private final String logTag = "TagManager";
	// 0: create a tag, 1: modify an existing tag
	private int source = 1;
	/**
	 * Stays null when creating, so saveTags then passes null as the old tag.
	 */
	private String tag = null;

	/**
	 * Read once when the activity object is built and shared by submit, saveTags and the delete
	 * dialog.
	 */
	private ContactPersonController cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customNav = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customNav.findViewById(R.id.actionbar_title);
		ImageButton back = (ImageButton) customNav.findViewById(com.sellarel.widget.R.id.actionbar_left);
		back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		back.setOnClickListener(this);
		ImageButton save = (ImageButton) customNav.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		save.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		save.setOnClickListener(this);
		title.setText(com.sellarel.mcloud.rafy.R.string.group_management);
		actionBar.setCustomView(customNav, lp);// 设置自定义显示方式
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);// 设置可显示自定义的view
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			if (parent != null)
				parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);
		// extract args.
		Intent intent = getIntent();
		source = intent.getIntExtra("key_source", 0);
		if (source == 1) {
			tag = intent.getStringExtra("key_tag");
		}
		// The fragment is added only on a fresh launch; after recreation the fragment manager
		// restores the existing one.
		if (savedInstanceState == null) {
			ModifyTagFragment tagFragment = new ModifyTagFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(com.sellarel.mcloud.rafy.R.id.tag_contact_manager, tagFragment);
			transaction.commit();
		}
	}

	@Override
	protected void preInitUI() {
		super.preInitUI();
		// Views are bound here so postInitUI can fill them.
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_modify_tag);
		tagInput = (EditText) findViewById(com.sellarel.subscribe.R.id.et_input);
		deleteButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.btn_del_tag);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new Intent to the running screen only reloads the fragment's logs; source and tag keep
		// the values read at creation.
		if (getTagFragment() != null) {
			getTagFragment().reloadModifyLogs();
		}
	}

	@Override
	protected void initUI() {
		setupActionBar();
	}

	@Override
	protected void postInitUI() {
		// Only modify mode prefills the name and shows the delete button; in create mode the
		// button keeps its layout visibility and has no listener.
		if (source == 1) {
			tagInput.setText(tag);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(this);
		}
		setupEditorAction();
	}

	@Deprecated
	private void setupEditorAction() {
		tagInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Enter calls keyBoardCancel; returning true consumes every editor action,
				// so the default IME handling never runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					keyBoardCancel();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			finish();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			// Save does nothing without the fragment, and submit runs only when the fragment
			// reports it is ready.
			if (getTagFragment() == null)
				return;

			if (getTagFragment().checkReadyToSubmit())
				submit();
		} else if (id == com.sellarel.mcloud.rafy.R.id.btn_del_tag) {
			showDialog(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title),
					getString(com.sellarel.mcloud.rafy.R.string.group_delete_tag),
					getString(com.sellarel.mchat.R.string.action_confirm),
					getString(com.sellarel.mchat.R.string.action_cancel));
		}
	}

	@Override
	public void finish() {
		// While the fragment is in delete mode, finish only ends that mode, which also applies to
		// the finish calls after a successful save or delete.
		if (getTagFragment() != null && getTagFragment().getEditState() == ModifyTagFragment.EditState.DEL) {
			getTagFragment().cancelDeleteMode();
		} else {
			super.finishWithAnimation();
		}
	}

	/**
	 * @description 对分组实行的联系人最终决议，牵扯两组数据的删除与添加。
	 *              删除原分组的联系人，更新新分组中的联系人。
	 * @param oldTag
	 *            原分组
	 * @param newTag
	 *            现分组
	 * @param contactsToUpdate
	 *            将要更新分组的CP
	 * @param contactsToDelete
	 *            将要删除指定分组的CP
	 */
	private void saveTags(final String oldTag, final String newTag, final List<ContactPerson> contactsToUpdate, final List<ContactPerson> contactsToDelete) {
		// Local tag data changes only after the server accepts the update; on failure an error
		// dialog is shown and the screen stays open.
		cacheController.updateTagsRemote(oldTag, newTag, contactsToUpdate, new OnCompleteListener() {
			@Override
			public void onComplete(int status, Object description) {
				if (status != 0) {
					ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, status, true);
				} else {
					if (contactsToDelete != null)
						FrameworkLog.logInfo(logTag, "希望删除分组：(" + oldTag + ")，对应数量：" + contactsToDelete.size());
					// Removed contacts lose the old tag first, then the added contacts are moved
					// from the old tag to the new one; when creating, the old tag is null.
					cacheController.handleTagChanges(contactsToDelete, oldTag, null);

					if (contactsToUpdate != null)
						FrameworkLog.logInfo(logTag, "希望更新或者添加分组：(" + newTag + ")，对应数量：" + contactsToUpdate.size());
					cacheController.handleTagChanges(contactsToUpdate, oldTag, newTag);
					finish();
				}
			}
		});

	}

	private void submit() {

		String tagName = tagInput.getText().toString();
		// Codes 10070, 10071 and 10072 each show their own toast; any other non-zero code returns
		// without a message.
		final int resultCode = AccountUtils.checkTagName(tagName);
		if (resultCode != 0) {
			switch (resultCode) {
			case 10070:
				ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_022));
				return;
			case 10071:
				ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_023));
				return;
			case 10072:
				ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_024));
				return;
			default:
				break;
			}
			return;
		}

		if (getTagFragment() != null) {
			List<ContactPerson> add = getTagFragment().getAddedContacts();
			List<ContactPerson> del = getTagFragment().getDeletedContacts();

			if (FrameworkFlags.verboseMode) {
				FrameworkLog.logDebug(logTag, "提交时：add:" + add.size());
				FrameworkLog.logDebug(logTag, "提交时：del:" + del.size());
			}

			// At least one added contact is required; the message is formatted with the size,
			// which is 0 here.
			if (add.isEmpty()) {
				ToastUtil.show(getApplicationContext(), String.format(getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_003), add.size()));
				return;
			}

			/* 分组添加 */
			{
				// Only creation checks whether a tag with the same name already exists.
				if (source == 0) {
					// 首先判断是否存在相同的分组名
					if (cacheController.hasTag(tagName)) {
						ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_021));
					} else {
						// 将addList中的所有对象的所属分组改为当前分组，并更新DB与服务器数据。
						saveTags(tag, tagName, add, del);
					}
				}
				/* 分组修改 */
				else if (source == 1) {
					saveTags(tag, tagName, add, del);
				}
			}
		}
	}

	/**
	 * @description 删除分组
	 * @param title
	 *            对话框标题
	 * @param content
	 *            描述信息
	 * @param confirm
	 *            确认文言
	 * @param cancel
	 *            取消文言
	 */
	private void showDialog(String title, String content, String confirm, String cancel) {
		// The dialog is built once and reused, so the texts passed on later calls are ignored.
		if (dialog == null) {
			createDialog(title, content, confirm, cancel);
		}
		dialog.show();
	}

	private void createDialog(String title, String content, String confirm, String cancel) {
		ConfirmDialog.ConfirmDialogListener result = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				dialog.dismiss();

				// The contacts holding the tag are collected before the remote delete so
				// handleTagChanges can strip it from them after success.
				List<ContactPerson> containedByRemove = ((ContactPersonDao) cacheController.getCache()).findByTag(tag);

				// A null new tag and a null list ask the server to delete the tag. A failure is
				// logged and shown in an error dialog.
				cacheController.updateTagsRemote(tag, null, null, new OnCompleteListener() {
					@Override
					public void onComplete(int status, Object description) {
						if (status != 0) {
							FrameworkLog.logInfo(logTag, "批量删除分组失败:" + status);
							ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, status, true);
						} else {
							cacheController.handleTagChanges(containedByRemove, tag, null);

							finish();
						}
					}
				});
			}

			@Override
			public void onCancel() {
				dialog.dismiss();
			}
		};
		dialog = new ConfirmDialog(this, 1, result, title, content, confirm, cancel).create();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int compareState = state;

	}

	private int state = 1;

	/**
	 * Returns the fragment only when it is the first one in the manager; otherwise null, which
	 * each caller checks.
	 */
	private ModifyTagFragment getTagFragment() {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null && fragments.size() != 0) {
			if (fragments.get(0) instanceof ModifyTagFragment) {
				return (ModifyTagFragment) fragments.get(0);
			}
			return null;
		}
		return null;
	}
}
