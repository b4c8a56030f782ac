/*
 * Shows the phone's address book as an always-expanded, grouped list and then marks each contact
 * with an integer state returned by the server for its numbers. onCreate builds the views and
 * reads the contacts right away when READ_CONTACTS is already granted, or in
 * onRequestPermissionsResult once the user grants it. Both paths end in showContacts, which builds
 * the adapter, expands every group, wires the letter index and then calls loadFriendState. The
 * server reply maps each key to a state, setContactState writes it into the matching contact, and
 * the same list is handed back to the adapter so the rows redraw with their states.
 */
package com.sellarel.cloud.contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.ContactSearchTask;
import com.sellarel.cloud.contact.adapter.AdapterListPhoneFriendState;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.cloud.contact.sort.AssortView;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.profile.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户手机通讯录列表
 *
 */
public class ActivityListPhoneFriendState extends BasePermissionActivity implements View.OnClickListener {

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult,
     * so the callback ignores results of other permission requests.
     */
    private static final int REQUEST_READ_CONTACTS = 17;

    private ExpandableListView contactList;

    private LinearLayout emptyView;

    private AssortView assortView;

    private AdapterListPhoneFriendState contactAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ActivityListPhoneFriendState.class);
        context.startActivity(intent);
    }

    /**
     * Replaces the default action bar content with a custom layout holding the title and a back
     * button; the button reports to onClick, which closes the activity.
     */
    private void setupActionBar() {
        ActionBar actionbar = getSupportActionBar();
        ActionBar.LayoutParams layout_p = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionbar2 = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) actionbar2.findViewById(R.id.actionbar_title);
        textView.setText(getString(com.sellarel.mcloud.rafy.R.string.contacts_biji));
        //监听左上角按钮
        ImageButton mBackButton = (ImageButton) actionbar2.findViewById(com.sellarel.widget.R.id.actionbar_left);
        mBackButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        mBackButton.setOnClickListener(this);

        actionbar.setCustomView(actionbar2, layout_p);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar to zero its content insets, so the custom
        // layout spans the full bar width instead of starting after the default left inset.
        if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }


    /**
     * Scans the list in order and gives the state only to the first contact that holds the number;
     * the break means a number shared by two contacts updates just the earlier one. A null or
     * empty list leaves nothing to update.
     */
    private void setContactState(List<PhoneContact> contactList, String phone, int state) {
        if (contactList == null || contactList.size() == 0)
            return;
        for (PhoneContact contact : contactList) {
            if (contact.hasPhone(phone)) {
                contact.putPhoneType(phone, state);
                break;
            }
        }
    }

    /**
     * Sends every contact's key in one request and, when it succeeds, applies the returned states
     * to the same list objects that are already on screen. Does nothing for a null or empty list,
     * which is also why the callback can rely on contactAdapter being set: showContacts only
     * creates the adapter for a non-empty list.
     */
    private void loadFriendState(final List<PhoneContact> contactList) {

        if (contactList == null || contactList.size() == 0) {
            return;
        }
        final String contactKeys = ContactSearchTask.joinContactKeys(contactList);
        Log.d("dev", contactKeys);
        Account account = AccountProxy.getInstance().getCurrentAccount();
        ContactSearchTask task = new ContactSearchTask(account.getAccessToken(), contactKeys);
        task.setListener(new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                super.onPostExecute(taskId, result);
                // Any non-zero error code leaves the list as first shown, with no states applied.
                if (result.getErrorCode() == 0) {
                    JsonResponse response = (JsonResponse) result;
                    JSONObject jsonObj = response.getJsonObject();
                    Iterator<String> iterator = jsonObj.keys();
                    while (iterator.hasNext()) {
                        // The try sits inside the loop so a value that cannot be read as an int
                        // skips only that key and the remaining keys are still applied.
                        try {
                            String contactKey = iterator.next();
                            int type = jsonObj.getInt(contactKey);
                            // Each key of the reply is looked up as a phone number among the
                            // contacts; keys that match no contact change nothing.
                            setContactState(contactList, contactKey, type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    contactAdapter.showContacts(contactList);
                }
            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_list_phone_friend_state);
        contactList = (ExpandableListView) findViewById(com.sellarel.mcloud.rafy.R.id.expandlv_contacts);
        assortView = (AssortView) findViewById(com.sellarel.mcloud.rafy.R.id.assort_contact);
        assortView.setMode(AssortView.FilterMode.ONLINE);
        emptyView = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.relay_empty_view);

        // check permission
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        } else {
            List<PhoneContact> contacts = ContactPersonDao.readPhoneContacts(getContentResolver());
            showContacts(contacts);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returns for other request codes and for an empty permissions array, which is what
        // arrives when the request is interrupted.
        if (requestCode != REQUEST_READ_CONTACTS || permissions.length == 0) return;
        String permission = permissions[0];
        if (TextUtils.equals(permission, Manifest.permission.READ_CONTACTS)) {
            // If the user denies access, nothing is read or shown and the list stays empty.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                List<PhoneContact> contacts = ContactPersonDao.readPhoneContacts(getContentResolver());
                showContacts(contacts);
            }
        }
    }

    /**
     * For a non-empty list this rebuilds the adapter, hides the empty view and shows the letter
     * index; for a null or empty list it only shows the empty view. loadFriendState runs in both
     * cases and returns at once when there is nothing to look up.
     */
    private void showContacts(List<PhoneContact> contacts) {
        if (contacts != null && contacts.size() > 0) {
            assortView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            contactAdapter = new AdapterListPhoneFriendState(ActivityListPhoneFriendState.this);
            contactAdapter.showContacts(contacts);
            contactList.setAdapter(contactAdapter);
            contactList.setGroupIndicator(null);
            contactList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes every group click, so groups expanded by
                    // expandAllGroups can never be collapsed by the user.
                    return true;
                }
            });
            expandAllGroups();
            setupAssortView();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        loadFriendState(contacts);
    }

    /**
     * Expands every group of the current adapter; called right after setAdapter so all contacts
     * are visible under their headers.
     */
    private void expandAllGroups() {
        if (contactList == null || contactAdapter == null) return;
        int count = contactAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            contactList.expandGroup(i);
        }
    }


    /**
     * Connects the side letter index to the list: touching a letter scrolls to that letter's group
     * and shows a centred popup with the letter, and clearing the selection removes the popup. The
     * popup and its text view live in the listener, so one popup is reused for the whole drag.
     */
    private void setupAssortView() {
        assortView.setOnLetterChangedListener(new AssortView.OnLetterChangedListener() {
            private PopupWindow popupWindow;

            private View menuView = LayoutInflater.from(ActivityListPhoneFriendState.this).inflate(com.sellarel.mcloud.rafy.R.layout.alert_dialog_menu_layout, null);

            private TextView contentView = (TextView) menuView.findViewById(com.sellarel.mcloud.rafy.R.id.content);

            @Override
            public void onSelectionCleared() {//清除选中的时候
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                popupWindow = null;
            }

            @Override
            public void onLetterChanged(String letter, int index, char c) {
                //根据字母找到组索引
                int groupIndex = contactAdapter.getGroups().getSections().indexOf(String.valueOf(c));
                if (groupIndex != -1) {
                    contactList.setSelectedGroup(groupIndex);
                } else if (index == 0) {
                    contactList.setSelection(0);
                }
                // 初始化文字信息
                if (popupWindow != null) {
                    contentView.setText(letter);
                } else {
                    // Created only on the first letter of a drag, as a 250 by 250 pixel
                    // non-focusable popup centred on the window; onSelectionCleared dismisses it
                    // and sets it to null so the next drag creates a new one.
                    popupWindow = new PopupWindow(menuView, 250, 250, false);
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
                contentView.setText(letter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the activity.
        if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
            finish();
        }
    }
}
