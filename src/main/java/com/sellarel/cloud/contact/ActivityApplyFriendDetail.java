/*
 * Shows a found person's profile and sends a friend request for that person. start hands the
 * ContactPerson over through TemporaryData rather than the Intent, and preLoadData reads it back,
 * falling back to the saved instance state, then builds the views and fills them. postInitUI
 * queries the server again by phone and, on success, updates the same object and refreshes the
 * views. The add button copies selected fields into a new ContactPerson owned by the current
 * account and passes it to the cache controller's addContact, whose error code picks the toast and
 * decides whether the screen finishes.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.CustomDialogProgressWithImage;
import com.sellarel.widget.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApplyFriendDetail extends BasePermissionActivity implements View.OnClickListener {

    private RoundedImageView avatarView;
    private TextView nickView;
    private TextView ageView;
    private ImageView genderView;
    private Button addFriendButton;

    /**
     * Null when neither TemporaryData nor the saved state held the person; every method that uses
     * it returns early in that case.
     */
    private ContactPerson contactPerson;
    private Account account;
    private ContactPersonController cacheController;

    /**
     * Stored under "key_contact_person", the same key that onSaveInstanceState uses.
     */
    public static void start(Context context, ContactPerson person) {
        TemporaryData.save("key_contact_person", person);
        Intent intent = new Intent(context, ActivityApplyFriendDetail.class);
        context.startActivity(intent);
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        ActionBar.LayoutParams layoutparams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // With a non-null root and no attach flag, inflate attaches the layout to the new
        // LinearLayout and returns that LinearLayout. It therefore becomes the custom view, and
        // the lookups below search inside it.
        View actionbarview = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, new LinearLayout(this));

        TextView title = (TextView) actionbarview.findViewById(R.id.actionbar_title);
        ImageButton actionbarLeft = (ImageButton) actionbarview.findViewById(com.sellarel.widget.R.id.actionbar_left);

        title.setText(com.sellarel.mcloud.rafy.R.string.add_contacts);
        actionbarLeft.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        actionbarLeft.setOnClickListener(this);

        actionbar.setCustomView(actionbarview, layoutparams);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // Zeroing the Toolbar's content insets lets the custom view fill the full width.
        if ((actionbar.getCustomView() != null) && (actionbar.getCustomView().getParent() != null))
            ((Toolbar) (actionbar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gives preLoadData a second source when TemporaryData has no entry for the key;
        // putParcelable requires ContactPerson to be Parcelable.
        outState.putParcelable("key_contact_person", contactPerson);
    }

    @Override
    protected void preLoadData(Bundle savedInstanceState) {
        super.preLoadData(savedInstanceState);
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_contact_addcontactdetails);
        initActionBar();
        cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();

        account = AccountProxy.getInstance().getCurrentAccount();

        // TemporaryData takes priority, so whenever the key is present the object passed to start
        // is used instead of the saved copy.
        if (TemporaryData.containsKey("key_contact_person")) {
            contactPerson = (ContactPerson) TemporaryData.get("key_contact_person");
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey("key_contact_person")) {
                contactPerson = (ContactPerson) savedInstanceState.get("key_contact_person");
            }
        }
        avatarView = (RoundedImageView) findViewById(com.sellarel.mcloud.rafy.R.id.tv_group_member_icon);
        nickView = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.tv_group_member_nick);
        ageView = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.tv_group_member_age);
        genderView = (ImageView) findViewById(com.sellarel.mcloud.rafy.R.id.iv_sex_img);
        // Runs before the button lookup because it only touches the four profile views; it shows
        // the data passed in until the server reply arrives.
        refreshViews();
        addFriendButton = (Button) findViewById(com.sellarel.mcloud.rafy.R.id.add_friend);
        addFriendButton.setOnClickListener(this);
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();
        loadContactDetails();
    }

    /**
     * 查询联系人信息
     */
    private void loadContactDetails() {
        if (contactPerson == null) {
            return;
        }
        // Queries by the person's current phone. On code 0 the fields are written onto the same
        // contactPerson, so a later add uses the server values.
        final CustomDialogProgressWithImage dialog = new CustomDialogProgressWithImage(this, getString(com.sellarel.mcloud.rafy.R.string.conatct_task_run_searchcontact), getResources().getDrawable(com.sellarel.mcloud.rafy.R.drawable.set_ic_load));
        TaskLauncher.startContactQuery(this, contactPerson.getPhone(), null, dialog, new TaskListener() {
            @Override
            public void onPostExecute(int taskId, TaskResult result) {
                super.onPostExecute(taskId, result);
                int code = result.getResultCode();
                switch (code) {
                    case 0:
                        final JSONObject jsonObject = ((JsonResponse) result).getJsonObject();
                        try {
                            // Each field is copied only when it is present and not JSON null; a
                            // JSONException leaves the remaining fields unchanged.
                            if (jsonObject.has("username") && !jsonObject.isNull("username")) {
                                contactPerson.setUsername(jsonObject.getString("username"));
                            }
                            if (jsonObject.has("phone") && !jsonObject.isNull("phone")) {
                                contactPerson.setPhone(jsonObject.getString("phone"));
                            }
                            if (jsonObject.has("weight") && !jsonObject.isNull("weight")) {
                                contactPerson.setWeight(jsonObject.getString("weight"));
                            }
                            if (jsonObject.has("birthday") && !jsonObject.isNull("birthday")) {
                                // A birthday that is not in yyyy-MM-dd form is only logged, and
                                // calculateAge then receives a null date.
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = null;
                                try {
                                    date = format.parse(jsonObject.getString("birthday"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                contactPerson.setAge(DateUtils.calculateAge(date));
                            }
                            if (jsonObject.has("nickname") && !jsonObject.isNull("nickname")) {
                                contactPerson.setNickname(jsonObject.getString("nickname"));
                            }
                            if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                                contactPerson.setEmail(jsonObject.getString("email"));
                            }
                            if (jsonObject.has("location") && !jsonObject.isNull("location")) {
                                contactPerson.setLocation(jsonObject.getString("location"));
                            }
                            if (jsonObject.has("imagefile") && !jsonObject.isNull("imagefile")) {
                                contactPerson.setHeadPortraits(jsonObject.getString("imagefile"));
                            }
                            if (jsonObject.has("gender") && !jsonObject.isNull("gender")) {
                                // true only for "男"; refreshViews maps true to gender_male and
                                // false to gender_female.
                                contactPerson.setGender(jsonObject.getString("gender").equals("男"));
                            }
                            if (jsonObject.has("tall") && !jsonObject.isNull("tall")) {
                                contactPerson.setHeight(jsonObject.getString("tall"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        refreshViews();
                        break;
                    // Other codes keep the data passed to start on screen.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A null gender hides the icon; otherwise the Boolean picks the male or female drawable as a
     * background.
     */
    private void refreshViews() {
        if (contactPerson == null) {
            return;
        }
        nickView.setText(contactPerson.getNickname());
        ImageLoader.getInstance().display(contactPerson.getDisplayHeadPortraits(), avatarView);
        // Appending "" passes a String; an int passed to TextView.setText would be read as a
        // string resource id.
        ageView.setText(contactPerson.getAge() + "");
        if (contactPerson.getGender() == null) {
            genderView.setVisibility(View.GONE);
        } else {
            genderView.setVisibility(View.VISIBLE);
            genderView.setBackgroundResource(contactPerson.getGender() ? com.sellarel.mcloud.rafy.R.drawable.gender_male : com.sellarel.mcloud.rafy.R.drawable.gender_female);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 关闭调整
            case com.sellarel.widget.R.id.actionbar_left:
                finish();
                return;
            case com.sellarel.mcloud.rafy.R.id.add_friend:
                submitAddFriend();
                break;
        }
    }

    /**
     * The phone falls back to the email when empty, so a person known only by email is added under
     * that address. The nickname becomes the new contact's remark, and the owner is the current
     * account.
     */
    private void submitAddFriend() {
        if (contactPerson == null) {
            return;
        }
        ContactPerson createContactPerson = new ContactPerson();
        createContactPerson.setPhone(contactPerson.getPhone());
        if (TextUtils.isEmpty(contactPerson.getPhone())) {
            createContactPerson.setPhone(contactPerson.getEmail());
        }
        createContactPerson.setRemark(contactPerson.getNickname());
        createContactPerson.setLocation(contactPerson.getLocation());
        createContactPerson.setHeadPortraits(contactPerson.getHeadPortraits());
        createContactPerson.setGender(contactPerson.getGender());
        createContactPerson.setBelongAccount(account);
        createContactPerson.setIDCard(contactPerson.getIDCard());
        sendFriendRequest(createContactPerson);
    }

    private void sendFriendRequest(ContactPerson createContactPerson) {
        if (this.cacheController == null)
            return;

        // The true flag and the null argument are passed unchanged to addContact, and the outcome
        // arrives through onComplete.
        cacheController.addContact(this, createContactPerson, null, true, new OnCompleteListener() {
            @Override
            public void onComplete(int errorCode, Object data) {
                switch (errorCode) {
                    case 0:
                        final ContactPerson mCurrentCP = (ContactPerson) data;
                        // isActive is a Boolean: only an explicit false gets CONTACT_CODE_014,
                        // while null or true gets CONTACT_CODE_013. The screen finishes in both
                        // cases.
                        if (mCurrentCP.isActive() != null && !mCurrentCP.isActive()) {
                            // 判断对方是否能主动添加好友
                            ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_014));
                        } else {
                            ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_013));
                        }
                        finish();
                        break;
                    // Codes 41000 and 41002 show their own toasts and keep the screen open so the
                    // user can retry.
                    case 41000:
                        ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_015));
                        break;
                    case 41002:
                        ToastUtil.show(getApplicationContext(), getString(com.sellarel.mcloud.rafy.R.string.CONTACT_CODE_016));
                        break;
                    default:
                        // Any other code goes to ErrorDialogManager with 16 and the code.
                        ErrorDialogManager.showErrorToast(getApplicationContext(), 16, errorCode);
                        break;
                }
            }
        });
    }

}
