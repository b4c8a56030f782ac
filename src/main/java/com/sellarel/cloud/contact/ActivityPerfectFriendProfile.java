/*
 * Edits another person's profile (ID card, phone, gender, birthday, height, weight, labor) and
 * manages that person's list of contacts. The person comes in through TemporaryData under a fixed
 * key or, after recreation, from the saved Bundle. preLoadData checks it, and loadContactPerson
 * fetches the matching Account through TaskLauncher.startLogin. Two Account objects are shared:
 * account holds the loaded values, while cachedAccount is a clone from getAccountCopy that each
 * picker dialog writes into. Saving sends that clone through TaskLauncher.startProfileFetch; on
 * success syncFromAccount copies it back into account and the ContactPerson, and a PropertyCenter
 * event is fired. Contacts are fetched, added and removed through the ContactPersonController
 * cache, and updateContactListState redraws the banner after each change.
 */
package com.sellarel.cloud.contact;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.Constants;
import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.adapter.AdapterPerfectFriendProfile;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.dialog.numberpick.NumberPickDialogs;
import com.sellarel.cloud.setting.SettingUpdateInfoTiedActivity;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;

/**
 * Listens both to its own views, through one onClick switch on view id, and to PropertyCenter
 * events. It registers for those events in onStart and unregisters in onDestroy.
 */
public class ActivityPerfectFriendProfile extends BaseActivity implements OnClickListener, PropertyChangeListener {

    /**
     * Hands the person over through TemporaryData rather than Intent extras. preLoadData reads the
     * same key string, so the two literals must stay identical.
     */
    public static void start(Context context, ContactPerson contactPerson) {
        TemporaryData.save("key_contact_person", contactPerson);
        context.startActivity(new Intent(context, ActivityPerfectFriendProfile.class));
    }

    private RoundedImageView iconImage;
    private TextView nameText, genderText, birthdayText, heightText, weightText, laborText, phoneText, idCardText, emptyContactText;
    private ListView contactList;
    private ImageView addContactButton, phoneIndicator;
    /**
     * Clickable profile rows, each routed by id in onClick. updateProfileViews drops phoneRow's
     * listener when the account already has a phone.
     */
    private View idCardRow, phoneRow, birthdayRow, heightRow, weightRow, laborRow;
    private LinearLayout genderRow;


    /**
     * Contacts of the edited person. It stays null until the loadContactList or addContact
     * callback sets it, and those callbacks replace null with an empty list.
     */
    private List<ContactPerson> contactPersons;
    private AdapterPerfectFriendProfile contactAdapter;
    /**
     * The person being edited. Its ContactPersonID keys every server and cache call, and
     * syncFromAccount and fillInfoFromIdCard write back into it.
     */
    private ContactPerson contactPerson;
    /**
     * Loaded profile used to draw the views. Before the server reply, or when the reply fails, it
     * is seeded from contactPerson; on a successful reply it is replaced by Account.createAccount.
     */
    private Account account;
    /**
     * Editable clone of account handed out by getAccountCopy. Dialogs change only this object, so
     * edits stay unsaved until saveProfile succeeds and syncFromAccount copies them over.
     */
    private Account cachedAccount;

    /**
     * A saved Bundle takes priority over TemporaryData, so recreation restores the same person.
     * The edit-permission check runs only on the TemporaryData path.
     */
    @Override
    protected void preLoadData(Bundle arg0) {
        super.preLoadData(arg0);
        String contact_key = "key_contact_person";

        if (arg0 != null) {
            contactPerson = arg0.getParcelable(contact_key);
        } else if (TemporaryData.containsKey(contact_key)) {
            contactPerson = (ContactPerson) TemporaryData.get(contact_key);
            // Only an explicit false closes the screen; a null permission flag is treated as
            // allowed.
            if (contactPerson.getAlloweditFM() != null && !contactPerson.getAlloweditFM()) {
                if (FrameworkFlags.verboseMode)
                    ToastUtil.show(getApplicationContext(), "无修改他人资料的权限");
                finish();
                return;
            }
        }

        // Reached both when neither source held the person and when the Bundle had no parcel under
        // the key. In either case the screen closes, with a toast only in verbose mode.
        if (contactPerson == null) {
            if (FrameworkFlags.verboseMode)
                ToastUtil.show(getApplicationContext(), "空参数传入:异常关闭");
            finish();
            return;
        }

        // Starts the account load; its network callback redraws the profile through
        // updateProfileViews.
        this.loadContactPerson();
    }

    /**
     * Stores the person under the same key that preLoadData reads back, so it survives rotation or
     * process recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_contact_person", contactPerson);
    }

    /**
     * Builds a custom action bar with a back image, a title and a save button, all routed through
     * onClick by id. actionbar_left finishes and actionbar_right saves; the title id has no case
     * and falls to default.
     */
    @Override
    protected void preInitUI() {

        final ActionBar bar = getSupportActionBar();
        ActionBar.LayoutParams titleLayoutParams = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        View customView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_text_2, null);
        TextView actionbar_title = (TextView) customView.findViewById(R.id.actionbar_title);
        actionbar_title.setText(R.string.contact_setting_information);
        actionbar_title.setOnClickListener(this);
        ImageView back = (ImageView) customView.findViewById(R.id.actionbar_left);
        back.setImageResource(R.drawable.public_ic_back);
        back.setOnClickListener(this);
        Button submit = (Button) customView.findViewById(R.id.actionbar_right);
        submit.setText(R.string.save);
        submit.setOnClickListener(this);

        bar.setCustomView(customView, titleLayoutParams);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayShowCustomEnabled(true);
        // Zeroing the Toolbar content insets lets the custom view span the full width. The cast
        // assumes the custom view's parent is a Toolbar.
        if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
            ((Toolbar) bar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
        }
    }

    /**
     * Only binds views here; listeners and the adapter are attached in postInitUI.
     */
    @Override
    protected void initUI() {

        setContentView(R.layout.activity_perfect_friend_profile);

        addContactButton = (ImageView) findViewById(R.id.btn_add_contact);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
        birthdayText = (TextView) findViewById(R.id.tv_personal_birth);
        heightText = (TextView) findViewById(R.id.tv_personal_height);
        weightText = (TextView) findViewById(R.id.tv_personal_weight);
        laborText = (TextView) findViewById(R.id.tv_personal_labor);
        phoneText = (TextView) findViewById(R.id.tv_personal_phone);

        emptyContactText = (TextView) findViewById(R.id.tv_empty_contact);

        phoneIndicator = (ImageView) findViewById(R.id.tv_phone_indicator);

        idCardRow = findViewById(R.id.relay_id_card);
        phoneRow = findViewById(R.id.relay_phone);
        birthdayRow = findViewById(R.id.relay_birthday);
        weightRow = findViewById(R.id.relay_weight);
        heightRow = findViewById(R.id.relay_height);
        laborRow = findViewById(R.id.relay_labor);

        contactList = (ListView) findViewById(R.id.lv_add_contact);

        nameText = (TextView) findViewById(R.id.tv_personal_name);
        iconImage = (RoundedImageView) findViewById(R.id.im_personal_icon);
        genderRow = (LinearLayout) findViewById(R.id.relay_gender);
        genderText = (TextView) findViewById(R.id.tv_personal_gender);

    }

    @Override
    protected void postInitUI() {

        // Wrapped so that an exception while drawing, for example a NumberFormatException from the
        // age parse in fillInfoFromIdCard, does not stop the listener setup below.
        try {
            updateProfileViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        idCardRow.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        phoneRow.setOnClickListener(this);

        genderRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        weightRow.setOnClickListener(this);
        heightRow.setOnClickListener(this);
        laborRow.setOnClickListener(this);

        contactAdapter = new AdapterPerfectFriendProfile(this);
        // Item taps do nothing. Delete taps go through confirmDeleteContact, so nothing is removed
        // without a confirmation.
        contactAdapter.setOnContactActionListener(new AdapterPerfectFriendProfile.OnContactActionListener() {

            @Override
            public void onItemClick(ContactPerson group) {

            }

            @Override
            public void onDeleteClick(final ContactPerson contactPerson) {
                confirmDeleteContact(contactPerson);
            }
        });
        contactList.setAdapter(contactAdapter);

        /* 获取数据 */
        loadContactList();
    }

    /**
     * Registration happens here but removal only in onDestroy, so events still arrive while the
     * activity is stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroy();
    }

    /**
     * Draws contactPerson's nickname and avatar first, then lets account values override them
     * where present. Each field is set only when its value is non-null, so a missing value leaves
     * whatever the view already shows.
     */
    private void updateProfileViews() {

        if (contactPerson == null) {
            return;
        }
        if (contactPerson.getNickname() != null) {
            nameText.setText(contactPerson.getNickname());
        }
        if (!TextUtils.isEmpty(contactPerson.getDisplayHeadPortraits())) {
            ImageLoader.getInstance().displayImage(contactPerson.getDisplayHeadPortraits(), iconImage);
        }

        // Without an account, only the name and avatar from contactPerson are shown.
        if (account == null) {
            return;
        }

        // Besides showing the number, fillInfoFromIdCard derives birthday and gender from it into
        // any views that are still empty.
        if (account.getIDCard() != null) {

            if (idCardText != null)
                idCardText.setText(account.getIDCard());

            // 性别 & 生日处理
            this.fillInfoFromIdCard();
        }
        // Once the account has a phone, the row becomes read-only: the indicator is hidden and its
        // click listener is removed.
        if (account.getPhone() != null) {
            phoneText.setText(account.getPhone());
            // 手机号码只做了填写，不做更改。
        	phoneIndicator.setVisibility(View.GONE);
        	phoneRow.setOnClickListener(null);
        }
        if (account.getNickname() != null)
            nameText.setText(account.getNickname());
        if (!TextUtils.isEmpty(account.getHeadPortRait())) {

            ImageLoader.getInstance().displayImage(account.getHeadPortRait(), iconImage);
        }
        if (account.getBirthday() != null) {
            birthdayText.setText(DateUtils.formatDate(account.getBirthday().getTime(), DateUtils.DATE_PATTERN));
        }
        // Height is shown as a whole number followed by the cm unit; for example 172.6 is shown as
        // "172" plus the unit.
        if (account.getTall() != null) {
            heightText.setText(String.valueOf(account.getTall().intValue()));
            heightText.append(Constants.UNIT_ch_CM);
        }
        if (account.getWeight() != null) {
            weightText.setText(String.valueOf(account.getWeight()));
            weightText.append(Constants.UNIT_ch_KG);
        }

        // Labor sits in the extension JSON. has and isNull guard against a missing key or JSON
        // null, and a read failure passes null on to getLaborIndex.
        if (account.getExtsJSON() != null && account.getExtsJSON().has("labor") && !account.getExtsJSON().isNull("labor")) {
            String labor;
            try {
                labor = account.getExtsJSON().getString("labor");
            } catch (JSONException e) {
                labor = null;
                e.printStackTrace();
            }
            // The index is kept in selectedLaborIndex so showLaborDialog opens with it
            // preselected. It is shown only when it falls inside the labels array.
            selectedLaborIndex = AccountUtils.getLaborIndex(labor);
            String[] laborSettingValues = getResources().getStringArray(R.array.labor_setting_values);
            if (selectedLaborIndex >= 0 && selectedLaborIndex < laborSettingValues.length) {
                laborText.setText(laborSettingValues[selectedLaborIndex]);
            }
        }

        // Index 0 of gender_setting_values is used for male and index 1 for female, the same
        // mapping showGenderDialog uses. A null gender returns early and leaves the text
        // unchanged.
        Boolean gender = account.isMale();
        if (gender == null) {
            return;
        }
        if (gender) {
            genderText.setText(getResources().getStringArray(R.array.gender_setting_values)[0]);
        } else {
            genderText.setText(getResources().getStringArray(R.array.gender_setting_values)[1]);
        }
    }

    /**
     * Picks one of three states by list size. With 0 contacts, the add prompt shows on white with
     * the add button visible. With 2 or more, the deleted_contact text shows on the error
     * background and the add button is hidden. With exactly 1, the banner is hidden and the button
     * stays.
     */
    private void updateContactListState() {

        if (contactPersons == null) {
            return;
        }

        if (contactPersons.size() <= 0) {
            emptyContactText.setVisibility(View.VISIBLE);
            emptyContactText.setText(R.string.add_contact);
            emptyContactText.setBackgroundColor(getResources().getColor(android.R.color.white));
            addContactButton.setVisibility(View.VISIBLE);
        } else if (contactPersons.size() >= 2) {
            emptyContactText.setVisibility(View.VISIBLE);
            emptyContactText.setBackgroundColor(getResources().getColor(R.color.group_net_error_bg));
            emptyContactText.setText(R.string.deleted_contact);
            addContactButton.setVisibility(View.GONE);
        } else {
            emptyContactText.setVisibility(View.GONE);
            addContactButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * -1 means no labor chosen yet. It is passed straight to setSingleChoiceItems, where -1
     * preselects no item.
     */
    int selectedLaborIndex = -1;

    /**
     * Opens a date picker seeded from the copy's birthday, or 1 January 1960 when none is set. On
     * API 11 and up the range runs from 1 January 1900 to now. Confirming writes the date text and
     * the parsed Date into the cached copy.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showBirthdayPicker() {

        final Account copy = this.getAccountCopy(false);
        if (copy == null)
            return;

        Calendar calendar = Calendar.getInstance();
        if (copy.getBirthday() != null) {
            calendar.setTime(copy.getBirthday());
        } else {
            // Calendar months are zero-based, so (1960, 0, 1) is 1 January 1960.
            calendar.set(1960, 0, 1);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(com.sellarel.subscribe.R.layout.datepick_content, null);

        final DatePicker datePicker = (DatePicker) layout.findViewById(com.sellarel.subscribe.R.id.data);

        // setMinDate and setMaxDate exist from API 11, hence the guard. init is inside the same
        // guard, so on older devices the picker opens at its default date instead of the seeded
        // one.
        if (CloudApplication.isSdkAtLeast(11)) {
            long currentTime = System.currentTimeMillis();
            long beginTime = new GregorianCalendar(1900, 0, 1).getTimeInMillis();

            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                }
            });

            datePicker.setMinDate(beginTime);
            datePicker.setMaxDate(currentTime);
        }
        builder.setView(layout);
        builder.setTitle(R.string.birthday_setting);
        builder.setPositiveButton(com.sellarel.subscribe.R.string.public_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The month is shifted back to 1-based and is not zero-padded. For example, year
                // 1985, getMonth 2 and day 7 give "1985-3-7", which is then parsed with
                // DateUtils.parseDate using DATE_PATTERN.
                StringBuffer date = new StringBuffer();
                date.append(datePicker.getYear()).append("-").append((datePicker.getMonth() + 1) + "").append("-")
                        .append(datePicker.getDayOfMonth());
                birthdayText.setText(date.toString());

                // Fetches the copy again instead of reusing copy. Both refer to cachedAccount
                // unless an override replaced it while the dialog was open.
                Account account = getAccountCopy(false);
                if (account != null) {
                    account.setBirthday(DateUtils.parseDate(date.toString(), DateUtils.DATE_PATTERN));
                }
            }
        });

        builder.setNegativeButton(com.sellarel.subscribe.R.string.public_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        Dialog dialog = builder.create();

        // Taps outside cannot close the dialog, so only its two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers 10 to 240 cm, starting at the stored height or 160 when none is set. The callback
     * receives an Integer, which is stored in the copy as a whole-number Float.
     */
    private void showHeightPicker() {

        final Account copy = this.getAccountCopy(false);
        if (copy == null)
            return;
        int heightValue;
        if (copy.getTall() == null) {
            heightValue = 160;
        } else {
            heightValue = copy.getTall().intValue();
        }
        NumberPickDialogs.createNumberPickDialog(this, new NumberPickDialogs.ResultCallback() {

                    @Override
                    public void onConfirm(Object result) {
                        heightText.setText(((Integer) result) + Constants.UNIT_ch_CM);
                        Account account = getAccountCopy(false);
                        if (account != null) {
                            account.setTall(new Float(((Integer) result).intValue()));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                },

                10, 240, heightValue, Constants.UNIT_ch_CM, getString(R.string.setting_height), "确定", "取消").show();
    }

    /**
     * Offers 2 to 149 kg, starting at the stored weight (truncated to int) or 60 when none is set.
     * The chosen Integer goes into the copy as a whole-number Float.
     */
    private void showWeightPicker() {

        final Account copy = this.getAccountCopy(false);
        if (copy == null)
            return;

        int weightValue;
        if (copy.getWeight() == null) {
            weightValue = 60;
        } else {
            weightValue = copy.getWeight().intValue();
        }
        NumberPickDialogs.createNumberPickDialog(this, new NumberPickDialogs.ResultCallback() {

                    @Override
                    public void onConfirm(Object result) {
                        weightText.setText(((Integer) result) + Constants.UNIT_ch_KG);
                        Account account = getAccountCopy(false);
                        if (account != null) {
                            account.setWeight(new Float(((Integer) result).intValue()));
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                },

                2, 149, weightValue, Constants.UNIT_ch_KG, getString(R.string.setting_weight), "确定", "取消").show();
    }

    /**
     * A single-choice list preselected with selectedLaborIndex. A pick stores the index, shows the
     * label and writes AccountUtils.getLaborValue(which) under "labor" in the copy's extension
     * JSON, then closes.
     */
    private void showLaborDialog() {

        Dialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(getResources().getStringArray(R.array.labor_setting_values), selectedLaborIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] laborSettingValues = getResources().getStringArray(R.array.labor_setting_values);
                if (which >= 0 && which < laborSettingValues.length) {
                    selectedLaborIndex = which;
                    laborText.setText(laborSettingValues[which]);

                    try {
                        Account account = getAccountCopy(false);
                        if (account != null) {
                            // JSONObject.put returns the same object, so the whole extension
                            // object is serialised and stored back through setExtsJSON.
                            account.setExtsJSON(account.getExtsJSON().put("labor", AccountUtils.getLaborValue(which)).toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (dialog != null)
                    dialog.dismiss();
            }
        }).create();

        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * removeContact runs only from the positive button; the negative button just closes the
     * dialog.
     */
    private void confirmDeleteContact(final ContactPerson contactPerson) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.action_delete));
        builder.setMessage(getString(R.string.contact_is_delete_alarm));

        builder.setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                removeContact(contactPerson);
            }
        });
        builder.setNegativeButton(getString(com.sellarel.subscribe.R.string.public_cancle), null);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Uses the layout's own complete and cancel views instead of builder buttons. A failed check
     * then returns without calling dismiss, so the dialog stays open for correction.
     */
    private void showAddContactDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_add_contact, null);

        final CleanableEditText nameEdit = (CleanableEditText) layout.findViewById(com.sellarel.subscribe.R.id.et_name);
        final CleanableEditText phoneEdit = (CleanableEditText) layout.findViewById(com.sellarel.subscribe.R.id.et_phone);
        TextView completeView = (TextView) layout.findViewById(R.id.tv_complete);
        TextView cancelView = (TextView) layout.findViewById(R.id.tv_cancel);

        builder.setView(layout);

        final Dialog dialog = builder.create();

        cancelView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        completeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                String phone = phoneEdit.getText().toString();
                int checkNameStatus;
                // checkName returns 0 for an acceptable name. Each of the three listed nonzero
                // codes shows its own toast, and any other nonzero code returns without a message.
                checkNameStatus = AccountUtils.checkName(name);

                if (checkNameStatus != 0) {
                    switch (checkNameStatus) {
                        case 10070:
                            ToastUtil.show(getApplicationContext(), (getString(R.string.CONTACT_CODE_025)));
                            break;
                        case 10071:
                            ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_026));
                            break;
                        case 10072:
                            ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_027));
                            break;
                    }
                    return;
                }

                if (!AccountUtils.isPhoneValid(phone)) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_028));
                    return;
                } else {

                    // The typed name is stored as the new contact's remark, not its nickname.
                    ContactPerson person = new ContactPerson();
                    person.setRemark(nameEdit.getText().toString());
                    person.setPhone(phoneEdit.getText().toString());

                    // The dialog closes at once; the list only changes when addContact's callback
                    // reports success.
                    addContact(person);

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reuses the add-contact layout and hides phone_layout before showing. A person who already
     * has a phone gets an error toast instead, so the phone can be entered here only once.
     */
    private void showPhoneDialog() {

        if (contactPerson == null) {
            return;
        }

        // 忽略对手机号码体检者的修改。
        if (!TextUtils.isEmpty(contactPerson.getPhone())) {
            ErrorDialogManager.showErrorToast(this, 16, 21001);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_add_contact, null);

        final CleanableEditText phoneEdit = (CleanableEditText) view.findViewById(com.sellarel.subscribe.R.id.et_phone);
        LinearLayout name_Layout = (LinearLayout) view.findViewById(R.id.phone_layout);
        TextView completeView = (TextView) view.findViewById(R.id.tv_complete);
        TextView cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        name_Layout.setVisibility(View.GONE);

        builder.setView(view);

        final Dialog dialog = builder.create();

        completeView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                if (!AccountUtils.isPhoneValid(phone)) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_028));
                    return;
                } else {
                    // A valid number updates only the view and the copy; the server receives it
                    // when the profile is saved.
                    phoneText.setText(phone);
                    Account account = getAccountCopy(false);
                    if (account != null) {
                        account.setPhone(phone);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Routes action bar and row clicks by view id. The ID card row opens
     * SettingUpdateInfoTiedActivity with the copy, which is null when no account has been loaded
     * yet.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();
                break;
            case R.id.actionbar_right:
                saveProfile();
                break;
            case R.id.relay_id_card:

                 SettingUpdateInfoTiedActivity.start(this,
                 "IDCard", this.getAccountCopy(false));

                break;

            case R.id.relay_phone:
                this.showPhoneDialog();
                break;
            case R.id.btn_add_contact:
                showAddContactDialog();
                break;

            case R.id.relay_gender:
                showGenderDialog();
                break;

            case R.id.relay_birthday:
                showBirthdayPicker();
                break;
            case R.id.relay_height:
                showHeightPicker();
                break;
            case R.id.relay_weight:
                showWeightPicker();
                break;
            case R.id.relay_labor:
                showLaborDialog();
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing for a null person or one whose state flag is 1. If account is still null, it is
     * seeded from contactPerson so the pickers have an object to edit before the network reply. A
     * successful reply replaces it with the server account; an error shows a toast.
     */
    private void loadContactPerson() {

        if (contactPerson == null) {
            return;
        }

        AccountProxy.getInstance().getCurrentAccount();

        // A state flag of 1 skips this fetch and also the list fetch in loadContactList.
        if (contactPerson.getStateFlag().intValue() == 1) {
            return;
        }

        if (this.account == null) {
            this.account = new Account();
            this.getAccountCopy(true);
            fillAccountFromContact();
        }

        TaskLauncher.startLogin(this, AccountProxy.getInstance().getCurrentAccount(), contactPerson.getContactPersonID().intValue(), new TaskListener() {

            @Override
            public void onPostExecute(int progress, TaskResult result) {

                // Each async callback checks isFinishing so no views are touched after the
                // activity starts closing.
                if (isFinishing())
                    return;

                JsonResponse response = (JsonResponse) result;
                if (response.getErrorCode() != 0) {
                    if (ActivityPerfectFriendProfile.this.account == null) {
                        ActivityPerfectFriendProfile.this.account = new Account();
                        fillAccountFromContact();
                        ActivityPerfectFriendProfile.this.getAccountCopy(true);
                        updateProfileViews();
                    }
                    // 弹出消息
                    ErrorDialogManager.showErrorToast(ActivityPerfectFriendProfile.this, 16, response.getErrorCode());
                    return;
                }

                // On success, account is replaced wholesale and re-cloned with override true,
                // which discards any unsaved edits in the copy.
                ActivityPerfectFriendProfile.this.account = Account.createAccount(response);

                ActivityPerfectFriendProfile.this.getAccountCopy(true);

                updateProfileViews();
            }
        });
    }

    /**
     * Copies the person's ID, height, weight, phone, ID card and gender into account. Height and
     * weight are strings parsed only when non-empty; for example "170" becomes 170.0f. A
     * non-numeric string would make Float.valueOf throw.
     */
    private void fillAccountFromContact() {
        if (this.contactPerson == null) {
            return;
        }
        account.setId(contactPerson.getContactPersonID());
        String height = contactPerson.getHeight();
        if (!TextUtils.isEmpty(height)) {
            account.setTall(Float.valueOf(height));
        }
        String weight = contactPerson.getWeight();
        if (!TextUtils.isEmpty(weight)) {
            account.setWeight(Float.valueOf(weight));
        }
        account.setPhone(contactPerson.getPhone());
        account.setIDCard(contactPerson.getIDCard());
        account.setMale(contactPerson.getGender());
    }

    /**
     * Skips the same null-person and flag-1 cases as loadContactPerson. On completion, a null
     * result keeps the previous list or falls back to an empty one, so setData and
     * updateContactListState always get a list.
     */
    private void loadContactList() {
        if (contactPerson == null) {
            return;
        }
        if (contactPerson.getStateFlag().intValue() == 1) {
            return;
        }

        ((ContactPersonController) ContactManager.getInstance().getCacheController()).fetchContactList(AccountProxy.getInstance().getCurrentAccount(), contactPerson.getContactPersonID(),
                Integer.valueOf(1), new OnCompleteListener() {
                    @Override
                    public void onComplete(int code, Object result) {

                        if (isFinishing())
                            return;

                        if (result != null) {
                            contactPersons = (List<ContactPerson>) result;
                        }
                        if (contactPersons == null) {
                            contactPersons = new ArrayList<ContactPerson>();
                        }
                        contactAdapter.setData(contactPersons);

                        // 更新ContactList状态
                        updateContactListState();
                    }
                });

    }

    /**
     * Asks the controller to add the person under the owner's ID. On code 0 the same person object
     * is appended locally instead of refetching the list; any other code shows an error toast.
     */
    private void addContact(final ContactPerson person) {
        if (person == null)
            return;
        ((ContactPersonController) ContactManager.getInstance().getCacheController()).addContact(this, person, contactPerson.getContactPersonID(), true, new OnCompleteListener() {
            @Override
            public void onComplete(int code, Object result) {

                if (isFinishing())
                    return;

                if (code != 0) {
                    ErrorDialogManager.showErrorToast(ActivityPerfectFriendProfile.this, 16, code);
                    return;
                }

                if (contactPersons == null) {
                    contactPersons = new ArrayList<ContactPerson>();
                }
                contactPersons.add(person);

                contactAdapter.setData(contactPersons);

                // 更新ContactList状态
                updateContactListState();

            }
        });
    }

    /**
     * Sends the copy for this person's ID, and does so only when account, contactPerson and the
     * copy all exist.
     */
    private void saveProfile() {

        final Account account = this.getAccountCopy(false);

        if (this.account == null) {
            return;
        }
        if (contactPerson == null) {
            return;
        }
        if (account == null) {
            return;
        }
        // Male or unknown gender clears prebornday before sending. The null check short-circuits
        // before the Boolean is unboxed.
        if (account.isMale() == null || account.isMale()) {
            account.setPrebornday(null);
        }

        TaskLauncher.startProfileFetch(this, contactPerson.getContactPersonID().intValue(), account, new TaskListener() {
            @Override
            public void onPostExecute(int progress, TaskResult result) {
                super.onPostExecute(progress, result);

                if (isFinishing())
                    return;

                JsonResponse response = (JsonResponse) result;
                int result_code = response.getErrorCode();
                // Success copies the saved values into account and contactPerson, tells list
                // listeners through property_cp_list, then closes the screen.
                if (result_code == 0) {
                    syncFromAccount();
                    PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
                    ActivityPerfectFriendProfile.this.finish();
                } else if (result_code == 40700) {
                    ToastUtil.show(ActivityPerfectFriendProfile.this, response.getErrorMessage());
                    phoneText.setText(null);
                    
                    if(!TextUtils.isEmpty(response.getErrorMessage()) && response.getErrorMessage().contains("手机号码")){
                    	account.setPhone(null);
                    }
                } else {
                    ErrorDialogManager.showErrorToast(ActivityPerfectFriendProfile.this, 16, response.getErrorCode());
                }

            }
        });

    }

    /**
     * Calls the controller's joinChatroom with the person and the owner's ID. Only on code 0 is
     * the person dropped from the local list, matched by equals, and the adapter and banner
     * refreshed.
     */
    private void removeContact(final ContactPerson person) {
        if (person == null)
            return;
        ((ContactPersonController) ContactManager.getInstance().getCacheController()).joinChatroom(person, contactPerson.getContactPersonID(), new OnCompleteListener() {
            @Override
            public void onComplete(int code, Object result) {

                if (isFinishing())
                    return;

                if (code != 0) {
                    ErrorDialogManager.showErrorToast(ActivityPerfectFriendProfile.this, 16, code);
                    return;
                }

                contactPersons.remove(person);
                contactAdapter.setData(contactPersons);

                // 更新ContactList状态
                updateContactListState();
            }
        });
    }

    /**
     * Copies the edited values from the copy into both account and contactPerson, and only
     * non-null values. A birthday also recomputes the person's age through DateUtils.getAge.
     * Height and weight go to the person as whole-number strings; for example 72.5 becomes "72".
     */
    private void syncFromAccount() {
        final Account account = this.getAccountCopy(false);

        if (account == null || contactPerson == null) {
            return;
        }
        if (account.getBirthday() != null) {
            contactPerson.setAge(DateUtils.getAge(account.getBirthday()));
            this.account.setBirthday(account.getBirthday());
        }    
        if (account.getTall() != null) {
            contactPerson.setHeight(account.getTall().intValue() + "");
            this.account.setTall(account.getTall());
        }
        if (account.getWeight() != null) {
            contactPerson.setWeight(account.getWeight().intValue() + "");
            this.account.setWeight(account.getWeight());
        }
        if (account.getPhone() != null) {
            contactPerson.setPhone(account.getPhone());
            this.account.setPhone(account.getPhone());
        }
        // Gender is copied even when null, unlike the fields above.
        contactPerson.setGender(account.isMale());
        this.account.setMale(account.isMale());
        updateProfileViews();
    }

    /**
     * Preselects 0 for male or unknown and 1 for female. A pick sets the copy's gender and the
     * text, then closes; any other index returns without a change.
     */
    private void showGenderDialog() {
        final Account account = this.getAccountCopy(false);
        if (account == null)
            return;
        int select = 0;
        if (account.isMale() != null) {
            select = account.isMale() ? 0 : 1;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(getResources().getStringArray(R.array.gender_setting_values), select, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int select) {
                switch (select) {
                    case 0:
                        account.setMale(true);
                        genderText.setText(getResources().getStringArray(R.array.gender_setting_values)[0]);
                        if (dialog != null)
                            dialog.dismiss();
                        return;
                    case 1:
                        account.setMale(false);
                        genderText.setText(getResources().getStringArray(R.array.gender_setting_values)[1]);
                        if (dialog != null)
                            dialog.dismiss();
                        return;
                    default:

                        return;
                }
            }
        }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * property_connect_state resyncs from the copy and calls updateTag with nulls when a
     * controller exists. property_refresh_tag reloads the account unless the screen is finishing.
     * property_refresh_account shows the current account's getIDCardSecret value in the ID card
     * view.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (TextUtils.equals(evt.getPropertyName(), "property_connect_state")) {
            this.syncFromAccount();

            ContactPersonController cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();

            if (cacheController == null) {
                return;
            }

            cacheController.updateTag(null, null, null);

        } else if (TextUtils.equals(evt.getPropertyName(), "property_refresh_tag")) {
            if (isFinishing())
                return;

            /** 更新资料 */
            this.loadContactPerson();

        } else if (evt.getPropertyName().equals("property_refresh_account")) {
            final Account account = AccountProxy.getInstance().getCurrentAccount();
            idCardText.setText(account.getIDCardSecret());
        }
    }

    /**
     * Runs only for 18-character ID cards. It fills empty birthday and gender views, a missing or
     * zero age on contactPerson, and a null birthday or gender on account, each derived by
     * AccountUtils. Values already present are never overwritten.
     */
    private void fillInfoFromIdCard() {
        if (account != null && account.getIDCard() != null && account.getIDCard().length() == 18) {

            if (TextUtils.isEmpty(birthdayText.getText().toString())) {
                birthdayText.setText(AccountUtils.getBirthdayFromIdCard(account.getIDCard()));
            }

            if (TextUtils.isEmpty(genderText.getText().toString())) {
                genderText.setText(AccountUtils.getGenderFromIdCard(account.getIDCard()));
            }

            if (contactPerson.getAge() == null || contactPerson.getAge() == 0) {
                // Integer.parseInt throws if the derived age is not numeric.
                contactPerson.setAge(Integer.parseInt(AccountUtils.getAgeFromIdCard(account.getIDCard())));
            }

            if (account.getBirthday() == null) {
                String birthdayString = AccountUtils.getBirthdayFromIdCard(account.getIDCard());
                // The derived birthday string is read as yyyy-MM-dd; a parse failure leaves
                // account's birthday null.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = format.parse(birthdayString);
                    account.setBirthday(date);
                } catch (ParseException e) {
                    account.setBirthday(null);
                }
            }
            if (account.isMale() == null) {
                // getGenderFromIdCard returns a string resource id (also passed to setText above),
                // and male is set when that string equals 男.
                account.setMale("男".equals(getString(AccountUtils.getGenderFromIdCard(account.getIDCard()))));
            }
        }
    }

    /**
     * Returns the shared editable clone, creating it on first use or when override is true. With
     * false, later dialogs get the same object, so their edits build up until a save or override.
     * fillInfoFromIdCard runs on account first, so derived ID-card data is in account before any
     * clone. With no account it starts loadContactPerson and returns null, so every caller checks
     * for null.
     */
    private Account getAccountCopy(boolean override) {

        fillInfoFromIdCard();

        if (this.cachedAccount == null || override) {
            if (account != null) {
                try {
                    this.cachedAccount = (Account) account.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    // A clone failure returns null and leaves cachedAccount as it was.
                    return null;
                }
            } else {
                this.loadContactPerson();
                return null;
            }
        }
        return this.cachedAccount;
    }
}
