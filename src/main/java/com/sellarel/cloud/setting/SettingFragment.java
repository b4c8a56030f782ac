/*
 * This is the settings landing screen. It shows the current account's avatar, nickname, login
 * name, balance and coupon count, and sends a tap on each row to another screen. The account
 * snapshot is taken in onAttach. The view is inflated and looked up once, then reused, and
 * onViewCreated fills it and wires one shared click listener. Balance and coupons are read again
 * from AccountProxy on every onStart. The fragment registers with PropertyCenter in onStart and
 * unregisters in onDestroy, and the events it receives redraw either the whole header or only the
 * avatar.
 */
package com.sellarel.cloud.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.AccountManager;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.ActivityFriend;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.hospital.patient.HisPatientActivity;
import com.sellarel.cloud.hospital.register.HisRegisterActivity;
import com.sellarel.cloud.information.activity.InformationFavoriteActivity;
import com.sellarel.cloud.recharge.RechargeRecordActivity;
import com.sellarel.cloud.share.AppShare;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mchat.MChatActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.profile.ProfileActivity;
import com.sellarel.profile.model.ProfileModel;
import com.sellarel.questionnaire.QuestionnaireEditActivity;
import com.sellarel.subscribe.CouponsActivity;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Description 设置首个页面。
 */
public class SettingFragment extends BaseFragment implements PropertyChangeListener {

    /**
     * Rows that can be tapped; bindListeners gives every one of them the same
     * SettingClickListener.
     */
    private LinearLayout healthLayout, sharedLayout, settingLayout, registerHistoryLayout, aboutLayout, registerPatientLayout, contactRafyLayout, qaLayout, favoriteLayout, feedbackLayout, accountBalanceLayout, couponsLayout, contactLayout;

    private RoundedImageView avatarImage;

    private TextView nameText, loginAccountText, perfectInfoText, aboutText, balanceText, couponsText;

    private ImageView arrowImage;

    /**
     * 当前账户信息。
     */
    private Account account;

    /**
     * 当前登录账户信息。
     */
    @Deprecated
    private String loginAccount;

    /**
     * Cached root view, kept across onCreateView calls so that inflation and the findViewById
     * lookups run only once per fragment instance.
     */
    private View rootView;

    public SettingFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Snapshot of the account at attach time. refreshAccountInfo, refreshAvatar and the chat
        // and hospital clicks read this field, while balance, coupons, profile and questionnaire
        // read AccountProxy afresh each time.
        account = AccountProxy.getInstance().getCurrentAccount();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the first call builds the view; later calls reuse it with its views and the mode
        // label already appended.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);

            aboutText = (TextView) rootView.findViewById(R.id.tv_about);
            aboutLayout = (LinearLayout) rootView.findViewById(R.id.ll_about);
            healthLayout = (LinearLayout) rootView.findViewById(R.id.ll_health);
            sharedLayout = (LinearLayout) rootView.findViewById(R.id.ll_shared);
            loginAccountText = (TextView) rootView.findViewById(R.id.tv_login_account);
            avatarImage = (RoundedImageView) rootView.findViewById(R.id.im_personal_icon);
            nameText = (TextView) rootView.findViewById(R.id.tv_personal_name);
            settingLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting);


            // This id comes from the mchat module's R class, not this app's R.
            balanceText = (TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_balance);
            accountBalanceLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_balance);
            qaLayout = (LinearLayout) rootView.findViewById(R.id.ll_qa);
            couponsLayout = (LinearLayout) rootView.findViewById(R.id.ll_account_coupons);
            contactLayout = (LinearLayout) rootView.findViewById(R.id.ll_contact);
            favoriteLayout = (LinearLayout) rootView.findViewById(R.id.ll_favorite);
            feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ll_feedback);
            couponsText = (TextView) rootView.findViewById(R.id.tv_coupons);

            // This text and the arrow below are both routed to the personal-info screen in
            // SettingClickListener.
            perfectInfoText = (TextView) rootView.findViewById(R.id.tv_perfect_info_dummy);
            arrowImage = (ImageView) rootView.findViewById(R.id.iv_setting_arrow_dummy);

            registerPatientLayout = (LinearLayout) rootView.findViewById(R.id.ll_register_patient);
            registerHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_register_history);
            contactRafyLayout = (LinearLayout) rootView.findViewById(R.id.ll_contact_rafy);
            // Only the first flag that is true, checked in this order, adds its bold label, so
            // verboseMode wins over the other two.
            if (FrameworkFlags.verboseMode) {
                aboutText.append(Html.fromHtml("<b>(开发模式)</b>"));
            } else if (FrameworkFlags.networkEnabled) {
                aboutText.append(Html.fromHtml("<b>(测试模式)</b>"));
            } else if (FrameworkFlags.cacheEnabled) {
                aboutText.append(Html.fromHtml("<b>(工厂校验模式)</b>"));
            }
        }

        // A reused rootView may still sit inside the container from an earlier view creation, and
        // Android refuses to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read again on each view creation and shown by refreshAccountInfo just below.
        loginAccount = AccountManager.getInstance().getLoginAccount();
        // Binding must follow onCreateView, because the listener is attached to the views it
        // looked up.
        bindListeners();
        refreshAccountInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void bindListeners() {
        SettingClickListener listener = new SettingClickListener();
        avatarImage.setOnClickListener(listener);
        aboutLayout.setOnClickListener(listener);
        healthLayout.setOnClickListener(listener);
        sharedLayout.setOnClickListener(listener);
        settingLayout.setOnClickListener(listener);
        accountBalanceLayout.setOnClickListener(listener);
        qaLayout.setOnClickListener(listener);
        couponsLayout.setOnClickListener(listener);
        contactLayout.setOnClickListener(listener);
        favoriteLayout.setOnClickListener(listener);
        perfectInfoText.setOnClickListener(listener);
        arrowImage.setOnClickListener(listener);
        feedbackLayout.setOnClickListener(listener);
        registerPatientLayout.setOnClickListener(listener);
        registerHistoryLayout.setOnClickListener(listener);
        contactRafyLayout.setOnClickListener(listener);
    }

    private void refreshAccountInfo() {
        // With no account the header keeps its layout defaults, and balance and coupons are not
        // refreshed from here.
        if (account == null) {
            return;
        }
        // An empty or null avatar URL leaves the image as it is instead of clearing it.
        if (!TextUtils.isEmpty(account.getHeadPortRait())) {
            com.sellarel.ImageLoader.getInstance().display(account.getHeadPortRait(), avatarImage);
        }
        nameText.setText(account.getNickname());
        // In verbose mode the id is appended to the nickname, for example nickname "Tom" and id 42
        // show as "Tom(42)".
        if (FrameworkFlags.verboseMode) {
            nameText.append("(" + account.getId() + ")");
        }
        loginAccountText.setText(loginAccount);

        // The questionnaire row is shown unless the manage scheme is exactly "--" or "D"; a null
        // scheme equals neither, so it shows the row.
        if (!TextUtils.equals(AccountPreferences.getInstance().getManageScheme(), "--") && !TextUtils.equals(AccountPreferences.getInstance().getManageScheme(), "D")) {
            qaLayout.setVisibility(View.VISIBLE);
        } else {
            qaLayout.setVisibility(View.GONE);
        }

        refreshBalance();
        refreshCoupons();

    }

    /**
     * Same avatar logic as in refreshAccountInfo, used for avatar-only change events.
     */
    private void refreshAvatar() {
        if (account == null) {
            return;
        }
        if (!TextUtils.isEmpty(account.getHeadPortRait())) {
            com.sellarel.ImageLoader.getInstance().display(account.getHeadPortRait(), avatarImage);
        }
    }

    private void refreshBalance() {
        if (AccountProxy.getInstance().getCurrentAccount() == null) {
            return;
        }
        // Shows whatever text getDisplayBalance returns, with no formatting here.
        balanceText.setText(AccountProxy.getInstance().getCurrentAccount().getDisplayBalance());

    }

    private void refreshCoupons() {
        if (AccountProxy.getInstance().getCurrentAccount() == null) {
            return;
        }
        // The coupon count is shown as plain digits, for example 3 becomes "3".
        couponsText.setText(String.valueOf(AccountProxy.getInstance().getCurrentAccount().getCoupon()));

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the fragment starts, not only when the view is built, so values changed
        // on other screens show up on return.
        refreshBalance();
        refreshCoupons();
        // Remove-then-add, so each onStart does not stack another registration of this fragment.
        // Removal otherwise happens only in onDestroy, so events keep arriving while the fragment
        // is stopped.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    /**
     * 启动健康档案。
     */
    public void openHealthProfile() {

        // When offline, only a toast is shown and no screen opens.
        if (NetworkUtils.isConnected(getActivity())) {
            // The profile model carries the current access token and the "_manage" argument; the
            // settings below tune how the profile screen behaves.
            ProfileModel methodParam = new ProfileModel(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), "_manage");
            methodParam.setTitle(getResources().getString(R.string.health_title));
            methodParam.setMaxCount(300);
            // The profile opens read-only exactly when the manage scheme is "--", the same value
            // that hides the questionnaire row.
            methodParam.setReadOnly(TextUtils.equals(AccountPreferences.getInstance().getManageScheme(), "--"));
            methodParam.setSource("health");

            ProfileActivity.start(getContext(), methodParam);

        } else {
            Toast.makeText(getActivity(), R.string.error_net_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 启动设置问卷调查。
     */
    public void openQuestionnaire() {

        if (NetworkUtils.isConnected(getActivity())) {

            // Passes the access token, the account id as a string, "_dynamic", a title, a null
            // argument and the account itself.
            QuestionnaireEditActivity.start(
                    getContext(),
                    AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
                    String.valueOf(AccountProxy.getInstance().getCurrentAccount().getId()),
                    "_dynamic",
                    "疾病调查问卷", null, AccountProxy.getInstance().getCurrentAccount());

        } else {
            Toast.makeText(getActivity(), R.string.error_net_connect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Generic launcher with no extras, used for screens that need no arguments.
     */
    public void openActivity(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    public void openContacts() {
        Intent intent = new Intent(getActivity(), ActivityFriend.class);
        startActivity(intent);
    }

    public void openFavorites() {
        Intent intent = new Intent(getActivity(), InformationFavoriteActivity.class);
        startActivity(intent);
    }

    private void shareApp() {
        // This check uses isNetworkAvailable, while the profile and questionnaire paths use
        // isConnected.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            new AppShare(getActivity()).execute();
        } else {
            ErrorDialogManager.showErrorDialog(getActivity(), 13, 18100, true);
        }
    }

    /**
     * One instance handles all rows and chooses the action by view id; ids without a case do
     * nothing.
     */
    public class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both the arrow and the text open the personal-info screen.
                case R.id.iv_setting_arrow_dummy:
                case R.id.tv_perfect_info_dummy:
                    openActivity(SettingPersonalInfoActivity.class);
                    break;
                case R.id.ll_contact_rafy:
                    // Uses the account snapshot from onAttach rather than AccountProxy.
                    MChatActivity.launch(v.getContext(), account, 0, "rafy");
                    break;
                case R.id.ll_contact:
                    openContacts();
                    break;
                case R.id.ll_favorite:
                    openFavorites();
                    break;
                case R.id.ll_qa:
                    openQuestionnaire();
                    break;
                case R.id.ll_health:
                    openHealthProfile();
                    break;
                case R.id.ll_setting:
                    openActivity(SettingManageActivity.class);
                    break;
                case R.id.ll_feedback:
                    // Opens the feedback screen with a title, a prompt text and two empty strings.
                    SettingFeedBackActivity.start(v.getContext(), "意见反馈", "请详细描述您的建议或意见：", "", "");
                    break;
                case R.id.ll_account_balance:
                    openActivity(RechargeRecordActivity.class);
                    break;
                case R.id.ll_about:
                    openActivity(SettingAboutActivity.class);
                    break;
                case R.id.ll_shared:
                    shareApp();
                    break;
                case R.id.ll_register_history:
                    HisRegisterActivity.start(v.getContext(), account, 1101);
                    break;
                case R.id.ll_register_patient:
                    HisPatientActivity.start(v.getContext(), account, 1001);
                    break;
                case R.id.ll_account_coupons:
                    // Unlike the chat and hospital cases, this reads the current account from
                    // AccountProxy at tap time.
                    CouponsActivity.launch(getContext(), AccountProxy.getInstance().getCurrentAccount());
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onStart, so events stop once the fragment is destroyed.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    /**
     * 监听器。
     */
    @Override
    public void propertyChange(PropertyChangeEvent arg0) {
        // Property names must match exactly; any other event is ignored.
        if (arg0.getPropertyName().equals("property_refresh_account")) {
            // Exceptions from a refresh are printed and kept here, so they do not travel back into
            // PropertyCenter's event dispatch.
            try {
                refreshAccountInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (arg0.getPropertyName().equals("property_refresh_avatar")) {
            try {
                refreshAvatar();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
