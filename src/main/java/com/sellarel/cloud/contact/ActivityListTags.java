/*
 * Lists the contact tags held in the shared contact cache and lets the user open a tag's members,
 * delete a tag or start adding contacts. The adapter reads tags from the cache and is registered
 * as an observer of the contact controller, so it refreshes when cached contacts change; it is
 * unregistered in onDestroy. Opening a tag, by tap or by the long-press menu, stores the tag's
 * current members in TemporaryData under "tag_modified_add", clears "tag_modified_del" and starts
 * ActivityModifyTag with the tag name. Deleting a tag asks for confirmation, removes the tag on
 * the server first and, only when that returns 0, removes it from the locally cached contacts.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.AdapterListTags;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.ConfirmDialog;

import java.util.List;

public class ActivityListTags extends BasePermissionActivity implements View.OnClickListener {

    private ListView listView;

    private LinearLayout emptyView;

    private AdapterListTags tagAdapter;

    private ContactPersonController contactController;

    /**
     * Menu labels for the long-press dialog, reloaded on every long press; their order decides the
     * which index handled in the dialog callback.
     */
    private String[] tagActions;

    /**
     * Tag picked by the most recent long press; the menu callback, the confirm dialog and the
     * server callback all read this field when they run, not a copy taken at press time.
     */
    private String selectedTag;

    /**
     * Built once on first use and reused afterwards, so only the title, message and button texts
     * of the first showConfirmDialog call ever take effect.
     */
    private Dialog confirmDialog;

    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        ActionBar.LayoutParams layout_p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar2 = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) actionbar2.findViewById(R.id.actionbar_title);
        textView.setText(com.sellarel.mcloud.rafy.R.string.group_management);
        // 监听左上角按钮
        ImageButton mBackButton = (ImageButton) actionbar2.findViewById(com.sellarel.widget.R.id.actionbar_left);
        mBackButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        mBackButton.setOnClickListener(this);
        ImageButton mAddButton = (ImageButton) actionbar2.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        mAddButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.serviceview_ic_add);
        mAddButton.setOnClickListener(this);

        actionbar.setCustomView(actionbar2, layout_p);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Creates the adapter only once; the cache and observer are attached only when a controller
     * exists, and the empty view is shown or hidden from the adapter's count at the moment of the
     * call.
     */
    private void setupAdapter() {
        if (tagAdapter == null) {
            tagAdapter = new AdapterListTags(this);
            tagAdapter.setEmptyView(emptyView);
            // register cache
            if (contactController != null) {
                tagAdapter.setCache((ContactPersonDao) contactController.getCache());
                // register observer
                contactController.addObserver(tagAdapter);
            }
        }
        if (tagAdapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_list_tags);

        // initialize views;
        listView = (ListView) findViewById(com.sellarel.mcloud.rafy.R.id.lv_tags);
        emptyView = (LinearLayout) findViewById(com.sellarel.subscribe.R.id.ll_empty);
        // initialize data;
        // get controller;
        contactController = (ContactPersonController) ContactManager.getInstance()
                .getCacheController();

        // Must run after contactController is assigned, because the adapter takes its cache and
        // observer registration from it.
        setupAdapter();
        // 设置adapter
        listView.setAdapter(tagAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item's text is used as the tag name for the cache lookup and for the
                // next screen.
                Object item = tagAdapter.getItem(position);

                String tag = item.toString();
                // initialize temperary data;
                TemporaryData.save(
                        "tag_modified_add",
                        ((ContactPersonDao) contactController.getCache())
                                .findByTag(tag));
                // Clearing the removal list means ActivityModifyTag starts from the tag's current
                // members with no pending removals.
                TemporaryData.save("tag_modified_del", null);

                Intent intent = new Intent(getApplicationContext(), ActivityModifyTag.class);
                intent.putExtra("key_source", 1);
                intent.putExtra("key_tag", tag);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved in a field because the menu and the confirm dialog act on it later, after
                // this method has returned.
                selectedTag = tagAdapter.getItem(position).toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityListTags.this);

                // 标题为item点击的值
                builder.setTitle(selectedTag);
                tagActions = getResources().getStringArray(com.sellarel.mcloud.rafy.R.array.viewtag);
                builder.setItems(tagActions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 一个标签下的联系人
                        List<ContactPerson> tagPersons = ((ContactPersonDao) contactController.getCache()).findByTag(selectedTag);
                        // which is the position of the chosen label in the viewtag array: 0 starts
                        // deletion, 1 opens member management. The members are looked up before
                        // the switch but used only by case 1.
                        switch (which) {
                            case 0:// 标签删除
                                showConfirmDialog(getString(com.sellarel.mcloud.rafy.R.string.history_list_delete_title), getString(com.sellarel.mcloud.rafy.R.string.group_delete_tag), getString(com.sellarel.mcloud.rafy.R.string.action_delete), getString(com.sellarel.mchat.R.string.action_cancel));
                                break;
                            case 1:// 联系人管理
                                TemporaryData.save("tag_modified_add", tagPersons);
                                TemporaryData.save("tag_modified_del", null);

                                Intent intent = new Intent(getApplicationContext(), ActivityModifyTag.class);
                                intent.putExtra("key_source", 1);
                                intent.putExtra("key_tag", selectedTag);
                                startActivity(intent);
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }

        });
    }

    /**
     * Unregisters the adapter so the controller stops notifying it once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        // unregister observer;
        if (contactController != null)
            contactController.deleteObserver(tagAdapter);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        } else if (id == com.sellarel.mchat.R.id.actionbar_right) {
            // Opens the friend chooser only when the cache holds at least one contact; with an
            // empty cache it shows a message instead.
            if (((ContactPersonDao) contactController.getCache()).snapshot().size() > 0) {
                Intent intent = new Intent(this, ActivityChooseFriend.class);
                startActivity(intent);
            } else {
                ToastUtil.show(getApplicationContext(),
                        getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_037));
            }
        }
    }

    /**
     * Builds the dialog on the first call only, then shows the same instance every time.
     */
    private void showConfirmDialog(String mTitle, String mMessage, String okText, String cancelText) {
        if (confirmDialog == null) {
            buildConfirmDialog(mTitle, mMessage, okText, cancelText);
        }
        confirmDialog.show();
    }

    /**
     * Creates the confirmation dialog; cancel just closes it, confirm closes it and starts the
     * remote tag removal whose result decides the next step.
     */
    private void buildConfirmDialog(String mTitle, String mMessage, String okText, String cancelText) {
        ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                confirmDialog.dismiss();

                // 在服务器上删除指定的标签信息
                contactController.updateTagsRemote(selectedTag, null, null,
                        new OnCompleteListener() {
                            @Override
                            public void onComplete(int resultCode, Object result) {
                                switch (resultCode) {
                                    // On success the contacts that still carry the tag are passed
                                    // with a null new tag so the controller clears the tag locally
                                    // and notifies observers such as the adapter.
                                    case 0:
                                        // 从本地cp表内删除对应标签,并通知更新数据.
                                        contactController
                                                .handleTagChanges(
                                                        ((ContactPersonDao) contactController.getCache()).findByTag(selectedTag), selectedTag, null);
                                        break;
                                    // 10001 gets its own message; every other non-zero code is
                                    // passed to ErrorDialogManager together with the fixed value
                                    // 16.
                                    case 10001:
                                        ToastUtil
                                                .show(getApplicationContext(),
                                                        getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_038));
                                        break;
                                    default:
                                        ErrorDialogManager.showErrorToast(getApplicationContext(),
                                                16, resultCode);
                                        break;
                                }
                            }
                        });

            }
        };
        confirmDialog = new ConfirmDialog(this, 1,
                confirmDialogListener, mTitle, mMessage, okText, cancelText)
                .create();
    }

}
