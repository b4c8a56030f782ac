/*
 * Shows one contact's settings screen and sends each change to a cache controller. The contact
 * comes from the saved-state bundle or from TemporaryData under "contact_person_detail". initUI
 * rebuilds visibility, texts and checkbox states from the held contactPerson and runs again after
 * every update result and on matching refresh events. Each toggle sends a changed clone through
 * updateContact and applies the change to the held contact only when the result code is 0. finish
 * broadcasts a refresh event when a change was marked, and deletion goes through a confirm dialog
 * that also fires delete events.
 */
package com.sellarel.cloud.contact;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 好友的具体功能设置
 *
 */
public class ActivityViewFriendDetailSetting extends BasePermissionActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        PropertyChangeListener {

    private LinearLayout remarkTagLayout;// 备注与标签
    private LinearLayout completeProfileLayout;// 补充完善档案
    private LinearLayout measureNotifyLayout;// 测量提醒
    private LinearLayout geguaDataLayout;// 查看个呱数据
    private LinearLayout starFriendLayout;// 标星好友
    private LinearLayout helpMeasureLayout;// 帮他测量
    private LinearLayout viewHistoryLayout;// 查看历史和概况
    private LinearLayout shieldChatLayout;// 屏蔽聊天
    private LinearLayout shieldMeasureNotifyLayout;// 屏蔽测量提醒
    private LinearLayout applyViewPermLayout;// 申请查看权限
    private LinearLayout applyGeguaPermLayout;// 申请个呱数据权限
    private Button deleteButton;// 删除好友
    private TextView remarkText;// 备注与标签文本
    private TextView measureNotifyText;// 测量提醒文本
    private CheckBox starFriendCheck;// 标星好友选框
    private CheckBox helpMeasureCheck;// 帮他测量选框
    private CheckBox viewHistoryCheck;// 查看历史和概况选框
    private CheckBox shieldChatCheck;// 屏蔽聊天选框
    private CheckBox shieldMeasureNotifyCheck;// 屏蔽测量提醒选框
    private TextView applyViewPermText;// 申请查看权限文本
    private TextView applyGeguaPermText;// 申请个呱数据权限文本

    /**
     * Labels loaded in showSubscriptionDialog; the position of each label is used directly as the
     * subsType value, so the array order must match 0 to 3.
     */
    private String[] subsTypeItems;// 测量提醒类型
    /**
     * Seeded from the contact's current subsType each time the dialog opens, changed by the list
     * callback and read only by the submit callback.
     */
    private int selectedSubsType;// 选中的测量提醒类型

    /**
     * True only when the contact's stateFlag is 2; initUI uses it to choose between the friend and
     * non-friend layouts.
     */
    private boolean isFriend;// 是否是好友关系

    /**
     * The single contact this screen edits. It is mutated in place only after a successful update
     * and is written to the saved-state bundle so it survives recreation.
     */
    private ContactPerson contactPerson;// 联系人对象
    private ContactPersonController cacheController;// 缓存控制器
    /**
     * Built the first time a delete is requested and reused on every later request.
     */
    private Dialog confirmDialog;// 确认删除对话框

    /**
     * Set by markNeedsRefresh, cleared after a delete and read only in finish to decide whether to
     * broadcast a refresh event.
     */
    @Deprecated
    private boolean needsRefresh = false;

    /**
     * Returns false if the controller, its cache or the person is missing. A person with an id
     * counts as cached only if an entry with the same id is in the cache snapshot, and a person
     * without an id counts as cached. Example: id 7 with snapshot ids 3 and 7 gives true.
     */
    private boolean isPersonCached(ContactPerson person) {
        if (cacheController == null) {
            return false;
        }

        if (cacheController.getCache() == null) {
            return false;
        }

        if (person == null) {
            return false;
        }

        if (person.getId() != null) {
            final int id = person.getId();
            // The cache is cast to ContactPersonDao, so this only works when the controller's
            // cache is that type.
            for (ContactPerson item : ((ContactPersonDao) cacheController.getCache()).snapshot()) {
                if (item.getId() == id) {
                    return true;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * Passes no extras, so the caller must first save the contact in TemporaryData under
     * "contact_person_detail". Otherwise preLoadData finds nothing and the screen closes at once.
     */
    public static void launch(Context context){
        context.startActivity(new Intent(context,ActivityViewFriendDetailSetting.class));
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        Log.i(getClass().getSimpleName(), "preLoadData");

        // Saved state takes priority, so after recreation the contact saved in onSaveInstanceState
        // is used instead of whatever TemporaryData holds now.
        if (savedInstanceState != null) {
            contactPerson = savedInstanceState.getParcelable("contact_person_detail");
        }else{
            if(TemporaryData.containsKey("contact_person_detail")){
                contactPerson = (ContactPerson) TemporaryData.get("contact_person_detail");
            }
        }

        cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();

        // With no contact the activity closes before isFriend is computed, so isFriend keeps its
        // default of false. finish reads contactPerson only when needsRefresh is set, which is
        // still false here.
        if (contactPerson == null) {
            finish();
            return;
        }
        isPersonCached(contactPerson);
        // Only stateFlag 2 counts as a friend, and any other value gets the reduced non-friend
        // layout.
        isFriend = contactPerson.getStateFlag() == 2;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key written here must match the one read in preLoadData, or a recreated activity
        // would find no contact and close.
        super.onSaveInstanceState(outState);
        Log.i(getClass().getSimpleName(), "onSaveInstanceState");
        // 这是作为一个Activity终止时缓存状态信息
        outState.putParcelable("contact_person_detail", contactPerson);
    }

    /**
     * 初始化ActionBar
     */
    protected void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The title and the back button both use this activity as their click listener. onClick
        // has a case for the back button only, so taps on the title do nothing.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image_more, null);
        TextView titleTextView = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
        titleTextView.setText(R.string.contact_settings);
        titleTextView.setOnClickListener(this);
        ImageButton leftImageButton = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        leftImageButton.setBackgroundResource(R.drawable.public_ic_back);
        leftImageButton.setOnClickListener(this);
        actionBar.setCustomView(view, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // Sets the Toolbar's content insets to zero so the custom view can span the whole bar. The
        // cast assumes the custom view's parent is a Toolbar, and the call is skipped when it has
        // no parent.
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();
        // The action bar is set up before the content layout is inflated, and every view is bound
        // here so that initUI and postInitUI can use the fields.
        initActionBar();
        setContentView(R.layout.activity_view_friend_detail_setting);
        remarkTagLayout = (LinearLayout) findViewById(R.id.ll_remark_tag);
        completeProfileLayout = (LinearLayout) findViewById(R.id.ll_complete_prifile);
        measureNotifyLayout = (LinearLayout) findViewById(R.id.ll_measure_notify);
        starFriendLayout = (LinearLayout) findViewById(R.id.ll_star_friend);
        helpMeasureLayout = (LinearLayout) findViewById(R.id.ll_help_measure);
        viewHistoryLayout = (LinearLayout) findViewById(R.id.ll_view_history);
        shieldChatLayout = (LinearLayout) findViewById(R.id.ll_shield_chat);
        shieldMeasureNotifyLayout = (LinearLayout) findViewById(R.id.ll_shield_measure_notify);
        geguaDataLayout = (LinearLayout) findViewById(R.id.ll_view_gegua_data);
        applyViewPermLayout = (LinearLayout) findViewById(R.id.ll_apply_view_perm);
        applyGeguaPermLayout = (LinearLayout) findViewById(R.id.ll_apply_gegua_perm);
        applyViewPermText = (TextView) findViewById(R.id.tv_apply_view_perm);
        applyGeguaPermText = (TextView) findViewById(R.id.tv_apply_gegua_perm);
        deleteButton = (Button) findViewById(R.id.btn_del);
        remarkText = (TextView) findViewById(R.id.tv_remark_tag);
        measureNotifyText = (TextView) findViewById(R.id.tv_measure_notify);
        starFriendCheck = (CheckBox) findViewById(R.id.cb_star_friend);
        helpMeasureCheck = (CheckBox) findViewById(R.id.cb_help_measure);
        viewHistoryCheck = (CheckBox) findViewById(R.id.cb_view_history);
        shieldChatCheck = (CheckBox) findViewById(R.id.cb_shield_chat);
        shieldMeasureNotifyCheck = (CheckBox) findViewById(R.id.cb_shield_measure_notify);

    }

    @Override
    protected void initUI() {
        // Runs again after every update callback and on refresh events, recomputing the screen
        // from contactPerson. Rows hidden on an earlier pass are shown again only where a branch
        // below sets them visible.
        super.initUI();
        // 屏蔽聊天直接隐藏
        shieldChatLayout.setVisibility(View.GONE);
        /* 线下测量时，测量提醒隐藏 */
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network the measure-reminder row is hidden together with the dividers above
            // and below it.
            findViewById(R.id.v_divider_above).setVisibility(View.GONE);
            measureNotifyLayout.setVisibility(View.GONE);
            findViewById(R.id.v_divider_below_two).setVisibility(View.GONE);
        }

        // 非好友时只显示备注与标签和个呱数据
        if (!isFriend) {
            // Non-friends see only the remark row and the personal data row, and every divider and
            // the lower block are hidden.
            remarkTagLayout.setVisibility(View.VISIBLE);

            completeProfileLayout.setVisibility(View.GONE);
            findViewById(R.id.v_complete_profile).setVisibility(View.GONE);

            helpMeasureLayout.setVisibility(View.GONE);
            measureNotifyLayout.setVisibility(View.GONE);
            shieldChatLayout.setVisibility(View.GONE);
            starFriendLayout.setVisibility(View.GONE);
            viewHistoryLayout.setVisibility(View.GONE);

            geguaDataLayout.setVisibility(View.VISIBLE);
            applyViewPermLayout.setVisibility(View.GONE);
            applyGeguaPermLayout.setVisibility(View.GONE);
            findViewById(R.id.v_view_gegua_data).setVisibility(View.VISIBLE);

            findViewById(R.id.v_divider_above).setVisibility(View.GONE);
            findViewById(R.id.v_divider_below).setVisibility(View.GONE);
            findViewById(R.id.v_divider_below_two).setVisibility(View.GONE);
            findViewById(R.id.v_divider_below_three).setVisibility(View.GONE);
            findViewById(R.id.v_divider_end).setVisibility(View.GONE);

            findViewById(R.id.ll_below).setVisibility(View.GONE);
            findViewById(R.id.v_measure_notify).setVisibility(View.GONE);
            findViewById(R.id.v_apply_gegua_perm).setVisibility(View.GONE);
            findViewById(R.id.v_apply_view_perm).setVisibility(View.GONE);
        } else {
            // The two permission-request rows are hidden in the friend branch as well, though
            // their texts and click handling are still set below.
            applyViewPermLayout.setVisibility(View.GONE);
            applyGeguaPermLayout.setVisibility(View.GONE);
            findViewById(R.id.v_divider_below_three).setVisibility(View.GONE);
            findViewById(R.id.v_divider_end).setVisibility(View.GONE);

            // Guards the permission fields below, since the screen may already be closing without
            // a contact.
            if (contactPerson == null) {
                return;
            }

            final boolean showGeguaData = contactPerson.getAllowgaugeFM();
            // 联系人个呱数据权限
            geguaDataLayout.setVisibility(showGeguaData ? View.VISIBLE : View.GONE);
            findViewById(R.id.v_view_gegua_data).setVisibility(showGeguaData ? View.VISIBLE : View.GONE);
            // 联系人是否允许完善档案
            final boolean showEditProfile = contactPerson.getAlloweditFM();
            completeProfileLayout.setVisibility(showEditProfile ? View.VISIBLE : View.GONE);
            findViewById(R.id.v_complete_profile).setVisibility(showEditProfile ? View.VISIBLE : View.GONE);
            // View type 0 shows the "no_hold" text, makes the request row clickable and hides the
            // measure reminder. Types 1 and 2 show "hold" and remove the click, and any other
            // value leaves the earlier state unchanged.
            switch (contactPerson.getAllowViewTypeFM()) {
                // 联系人是否允许查看历史和概况(0:无权限)
                case 0:
                    applyViewPermText.setText(R.string.no_hold);
                    applyViewPermLayout.setOnClickListener(this);
                    // 无查看权限时隐藏测量提醒
                    findViewById(R.id.v_divider_above).setVisibility(View.GONE);
                    measureNotifyLayout.setVisibility(View.GONE);
                    findViewById(R.id.v_divider_below_two).setVisibility(View.GONE);
                    break;
                case 1:
                case 2:
                    applyViewPermText.setText(R.string.hold);
                    applyViewPermLayout.setOnClickListener(null);
                    break;
            }
            // The data-permission request row mirrors showGeguaData and can be clicked only when
            // the permission is missing.
            if (showGeguaData) {
                applyGeguaPermText.setText(R.string.hold);
                applyGeguaPermLayout.setOnClickListener(null);
            } else {
                applyGeguaPermText.setText(R.string.no_hold);
                applyGeguaPermLayout.setOnClickListener(this);
            }
        }

        if (contactPerson == null) {
            return;
        }
        remarkText.setText(contactPerson.getRemark());
        // Maps subsType 0 to 3 to none, SMS, cloud or email labels. Any other value leaves the
        // previous text in place.
        switch (contactPerson.getSubsType()) {
            case 0:
                measureNotifyText.setText(R.string.no_subscription);
                break;
            case 1:
                measureNotifyText.setText(R.string.sms_subscription);
                break;
            case 2:
                measureNotifyText.setText(R.string.mcloud_subscription);
                break;
            case 3:
                measureNotifyText.setText(R.string.email_subscription);
                break;
        }
        // Once postInitUI has attached the listeners, setChecked on a box whose state changes here
        // calls onCheckedChanged and sends another update. Each toggle handler therefore detaches
        // its own box's listener while its request runs.
        starFriendCheck.setChecked(contactPerson.isCare());
        helpMeasureCheck.setChecked(contactPerson.getAllowgauge());
        // Any nonzero allowViewType, such as 1 or 2, shows as checked.
        if (contactPerson.getAllowViewType() == 0) {
            // 联系人不允许查看本人联系人的历史和概况
            viewHistoryCheck.setChecked(false);
        } else {
            // 联系人允许查看本人联系人的历史和概况
            viewHistoryCheck.setChecked(true);
        }
        shieldChatCheck.setChecked(contactPerson.getAllowchat());
        shieldMeasureNotifyCheck.setChecked(contactPerson.getAllowpush());
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        // The permission-request rows are missing from this list because initUI attaches or
        // removes their click handling depending on the contact's permissions.
        remarkTagLayout.setOnClickListener(this);
        completeProfileLayout.setOnClickListener(this);
        measureNotifyLayout.setOnClickListener(this);
        geguaDataLayout.setOnClickListener(this);
        starFriendCheck.setOnCheckedChangeListener(this);
        helpMeasureCheck.setOnCheckedChangeListener(this);
        viewHistoryCheck.setOnCheckedChangeListener(this);
        shieldChatCheck.setOnCheckedChangeListener(this);
        shieldMeasureNotifyCheck.setOnCheckedChangeListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(getClass().getSimpleName(), "onStart");
        // Removing before adding keeps repeated onStart calls from stacking registrations. The
        // listener stays registered through onStop and is removed only in onDestroy, so refresh
        // events still redraw the screen while it is in the background.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(getClass().getSimpleName(), "onStop");
    }

    @Override
    protected void onDestroy() {
        Log.i(getClass().getSimpleName(), "onDestroy");
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                // The delete dialog is built from these four strings only on its first use, and
                // later calls show the same dialog.
                showDeleteDialog(getString(R.string.history_list_delete_title), getString(R.string.group_delete_friend),
                        getString(R.string.action_delete), getString(com.sellarel.mchat.R.string.action_cancel));
                break;
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                break;
            case R.id.ll_remark_tag:
                ActivityModifyFriendRemark.start(ActivityViewFriendDetailSetting.this, contactPerson);
                break;
            case R.id.ll_complete_prifile:
                markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                ActivityPerfectFriendProfile.start(ActivityViewFriendDetailSetting.this, contactPerson);
                break;
            case R.id.ll_measure_notify:
                showSubscriptionDialog();
                break;
            case R.id.ll_view_gegua_data:
                // The personal data screen receives the contact through TemporaryData under the
                // class name instead of through the launch call.
                TemporaryData.save(ContactPerson.class.getName(), contactPerson);
                ActivityViewFriendGeguaData.start(ActivityViewFriendDetailSetting.this);
                break;
            case R.id.ll_apply_view_perm:
                // The string argument chooses which permission is requested: "allowview" for
                // history and overview, "allowtest" for the personal data.
                ActivityApplyFriendPermission.launch(ActivityViewFriendDetailSetting.this, "allowview", contactPerson);
                break;
            case R.id.ll_apply_gegua_perm:
                ActivityApplyFriendPermission.launch(ActivityViewFriendDetailSetting.this, "allowtest", contactPerson);
                break;
        }
    }

    /**
     * 弹出通知订阅类型的对话框
     */
    private void showSubscriptionDialog() {
        // Pre-selects the contact's current type, so pressing submit without choosing sends the
        // same value back.
        selectedSubsType = contactPerson.getSubsType();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.indicator_setting) + getString(R.string.contacts_subscription));
        //0:无订阅，不提醒,1:短信提醒,2:云端提醒,3:邮箱提醒
        subsTypeItems = getResources().getStringArray(R.array.subscription);
        dialog.setSingleChoiceItems(subsTypeItems, selectedSubsType, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the choice; nothing is sent until the positive button is pressed,
                // and dismissing the dialog changes nothing.
                selectedSubsType = which;
            }
        });
        dialog.setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactPerson newContact = null;
                try {
                    // The edit is made on a clone so the held contact keeps its old value until
                    // the server reports success.
                    newContact = (ContactPerson) contactPerson.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                newContact.setSubsType(selectedSubsType);
                cacheController.updateContact(ActivityViewFriendDetailSetting.this, newContact, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        // The result can arrive after the screen has started closing, and then no
                        // view is touched.
                        if (isFinishing()) {
                            return;
                        }
                        // On success the new type is copied into the held contact and the label
                        // redrawn. On failure initUI redraws from the unchanged contact.
                        if (resultCode == 0) {
                            markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                            contactPerson.setSubsType(selectedSubsType);
                            initUI();
                        } else {
                            switch (resultCode) {
                                // Code 10001 shows its own toast and then still reaches the error
                                // dialog below, like every other failure code.
                                case 10001:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_030));
                                    break;
                            }
                            ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, resultCode, true);
                            initUI();
                        }
                    }
                });

            }
        });
        dialog.show();
    }

    /**
     * 当前联系人的详情需要刷新时，重新初始化界面
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Reacts only to the refresh event whose new value is an Integer equal to this contact's
        // id. Other ids, a null value and other event names are ignored.
        if (event.getPropertyName().equals("property_cp_detail_refresh")) {
            final Integer cpptID = (Integer) event.getNewValue();
            if (cpptID != null && cpptID.intValue() == contactPerson.getId().intValue()) {
                try {
                    // Exceptions from the redraw are caught and printed, so a failed refresh does
                    // not propagate out of the event dispatch.
                    initUI();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton check, final boolean isChecked) {
        switch (check.getId()) {
            case R.id.cb_star_friend:
                // Detaching first stops the initUI calls in the callback from firing this handler
                // again through setChecked. The listener is attached again at the end of the
                // callback unless the screen is finishing.
                starFriendCheck.setOnCheckedChangeListener(null);
                ContactPerson newStarFriend = null;
                try {
                    newStarFriend = (ContactPerson) contactPerson.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Care is flipped from the clone's own value instead of copied from isChecked, so
                // the request always inverts the stored state.
                newStarFriend.setCare(!newStarFriend.isCare());
                cacheController.updateContact(ActivityViewFriendDetailSetting.this, newStarFriend, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        if (isFinishing()) {
                            return;
                        }
                        // On success the held contact is updated through the controller's
                        // toggleCare instead of a direct setter.
                        if (resultCode == 0) {
                            markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                            cacheController.toggleCare(contactPerson);
                            initUI();
                        } else {
                            // 10001 shows a fixed message, 41201 shows the returned data as text,
                            // and any other code opens the error dialog. Every failure path calls
                            // initUI so the box returns to the stored value.
                            switch (resultCode) {
                                case 10001:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_031));
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtil.show(getApplicationContext(), "" + data);
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, resultCode, true);
                                    initUI();
                                    break;
                            }
                        }
                        starFriendCheck.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                    }
                });
                break;
            case R.id.cb_help_measure:
                helpMeasureCheck.setOnCheckedChangeListener(null);
                ContactPerson newMeasure = null;
                try {
                    newMeasure = (ContactPerson) contactPerson.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Kept final so the callback applies exactly the value that was sent.
                final boolean allowGauge = !newMeasure.getAllowgauge();
                newMeasure.setAllowgauge(allowGauge);
                cacheController.updateContact(ActivityViewFriendDetailSetting.this, newMeasure, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (resultCode == 0) {
                            markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                            // After setting the value on the held contact, removeLocal is called
                            // with it before the screen is redrawn.
                            contactPerson.setAllowgauge(allowGauge);
                            cacheController.removeLocal(contactPerson);
                            initUI();
                        } else {
                            switch (resultCode) {
                                case 10001:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_032));
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtil.show(getApplicationContext(), "" + data);
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, resultCode, true);
                                    initUI();
                                    break;
                            }
                        }
                        helpMeasureCheck.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                    }
                });
                break;
            case R.id.cb_view_history:
                viewHistoryCheck.setOnCheckedChangeListener(null);
                ContactPerson newView = null;
                try {
                    newView = (ContactPerson) contactPerson.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Toggles between 0 and 2: 0 becomes 2, and any other value becomes 0, so a
                // contact with type 1 is sent 0.
                int viewType = newView.getAllowViewType() == 0 ? 2 : 0;
                newView.setAllowViewType(viewType);
                // A final copy so the callback can apply the same type that was sent.
                final int type = viewType;
                cacheController.updateContact(ActivityViewFriendDetailSetting.this, newView, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (resultCode == 0) {
                            markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                            contactPerson.setAllowViewType(type);
                            cacheController.removeLocal(contactPerson);
                            initUI();
                        } else {
                            switch (resultCode) {
                                case 10001:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_033));
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtil.show(getApplicationContext(), "" + data);
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, resultCode, true);
                                    initUI();
                                    break;
                            }
                        }
                        viewHistoryCheck.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                    }
                });
                break;
            case R.id.cb_shield_chat:
                // Same pattern as the other toggles, here inverting the contact's allowchat value.
                shieldChatCheck.setOnCheckedChangeListener(null);
                ContactPerson newChat = null;
                try {
                    newChat = (ContactPerson) contactPerson.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                final boolean allowChat = !newChat.getAllowchat();
                newChat.setAllowchat(allowChat);
                cacheController.updateContact(ActivityViewFriendDetailSetting.this, newChat, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (resultCode == 0) {
                            markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                            contactPerson.setAllowchat(allowChat);
                            cacheController.removeLocal(contactPerson);
                            initUI();
                        } else {
                            switch (resultCode) {
                                case 10001:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_034));
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtil.show(getApplicationContext(), "" + data);
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, resultCode, true);
                                    initUI();
                                    break;
                            }
                        }
                        shieldChatCheck.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                    }
                });
                break;
            case R.id.cb_shield_measure_notify:
                shieldMeasureNotifyCheck.setOnCheckedChangeListener(null);
                ContactPerson newNotify = null;
                try {
                    newNotify = (ContactPerson) contactPerson.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                // Inverts the stored push flag, whatever isChecked reports.
                final boolean allowPush = !newNotify.getAllowpush();
                newNotify.setAllowpush(allowPush);
                cacheController.updateContact(ActivityViewFriendDetailSetting.this, newNotify, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        if (isFinishing()) {
                            return;
                        }
                        if (resultCode == 0) {
                            markNeedsRefresh();// 在finish执行前设置needsRefresh标志位
                            contactPerson.setAllowpush(allowPush);
                            cacheController.removeLocal(contactPerson);
                            initUI();
                        } else {
                            switch (resultCode) {
                                case 10001:
                                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_035));
                                    initUI();
                                    break;
                                case 41201:
                                    ToastUtil.show(getApplicationContext(), "" + data);
                                    initUI();
                                    break;
                                default:
                                    ErrorDialogManager.showErrorDialog(getApplicationContext(), 16, resultCode, true);
                                    initUI();
                                    break;
                            }
                        }
                        shieldMeasureNotifyCheck.setOnCheckedChangeListener(ActivityViewFriendDetailSetting.this);
                    }
                });
                break;
        }
    }

    /**
     * 标记关闭时需要通知刷新联系人详情
     */
    @Deprecated
    public void markNeedsRefresh() {
        // Only finish reads this flag, and each successful toggle and the profile-completion click
        // set it.
        needsRefresh = true;
    }

    @Deprecated
    public void clearNeedsRefresh() {
        // Used after a delete so finish does not broadcast a refresh for a contact that no longer
        // exists.
        needsRefresh = false;
    }

    @Override
    public void finish() {
        // The event carries the contact id and matches what propertyChange listens for. It is
        // fired before super.finish, while this screen's own listener is still registered.
        if (needsRefresh) {
            PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, contactPerson.getId());
        }
        super.finish();
    }

    /**
     * 弹出确认删除对话框
     */
    private void showDeleteDialog(String title, String message, String confirm, String cancel) {
        // Only the first call's title and button texts are used, because later calls show the
        // dialog that already exists.
        if (confirmDialog == null) {
            createDeleteDialog(title, message, confirm, cancel);
        }
        confirmDialog.show();
    }

    private void createDeleteDialog(String title, String message, String confirm, String cancel) {
        ConfirmDialog.ConfirmDialogListener confirmDialogListener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                // The dialog is closed before the request, so a failed delete leaves the screen
                // open with no prompt.
                confirmDialog.dismiss();
                // The request is made with a null second argument, and the result decides below
                // whether the contact is deleted locally.
                cacheController.joinChatroom(contactPerson, null, new OnCompleteListener() {

                    @Override
                    public void onComplete(int resultCode, Object data) {
                        // 10001 shows a toast and stops, so nothing is deleted.
                        switch (resultCode) {
                            case 10001:
                                ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_036));
                                return;
                        }
                        // Only 0 and 41100 delete the contact, and any other code ends silently
                        // with the contact kept.
                        switch (resultCode) {
                            case 0:// 接口返回成功
                            case 41100:// 也按删除成功处理
                                // The removed contact is kept in TemporaryData under "del_person"
                                // before the cache entry is deleted.
                                TemporaryData.save("del_person", contactPerson);
                                cacheController.deleteContact(contactPerson);
                                // The flag is cleared before the finish below so that finish does
                                // not broadcast a refresh for the removed id.
                                clearNeedsRefresh();
                                // Both delete events carry null values, so listeners get no id
                                // with them.
                                PropertyCenter.getInstance().firePropertyChange("property_cp_detail_del", null, null);
                                PropertyCenter.getInstance().firePropertyChange("property_chat_list_delete", null, null);
                                ActivityViewFriendDetailSetting.this.finish();
                                break;
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
                confirmDialog.dismiss();
            }

        };
        // The listener refers to confirmDialog, which is assigned here when the dialog is created
        // and so is set by the time either button is pressed.
        confirmDialog = new ConfirmDialog(this, 1, confirmDialogListener, title, message, confirm, cancel).create();
    }

}
