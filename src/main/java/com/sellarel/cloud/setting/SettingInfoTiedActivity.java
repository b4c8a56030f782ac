/*
 * Shows the current account's bound personal details (avatar, nickname, account id, real name,
 * phone, ID card, email, location) and sends taps on each row to an edit screen. The views are
 * looked up in initUI, filled from AccountProxy in postInitUI, and filled again whenever a
 * "property_refresh_account" event arrives through PropertyCenter. The activity registers with
 * PropertyCenter in onStart and unregisters only in onDestroy. Events fired while a launched edit
 * screen is in front therefore still update it. Row taps pass a "key_type" extra that tells
 * SettingUpdateInfoTiedActivity which field to edit.
 */
package com.sellarel.cloud.setting;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.profile.R;
import com.sellarel.widget.RoundedImageView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 设置中，个人信息，绑定信息的Activity
 */
public class SettingInfoTiedActivity extends BasePermissionActivity implements
		View.OnClickListener, PropertyChangeListener {

	/**
	 * Clickable rows; bindClickListeners wires each one, and onClick opens the editor for its
	 * field.
	 */
	private LinearLayout usernameLayout;
	private LinearLayout mobileLayout;
	private LinearLayout idLayout;
	private LinearLayout emailLayout;
	private LinearLayout addressLayout;

	/**
	 * Value labels for the rows above; showAccountInfo writes either the account's value or the
	 * not_filled string into each.
	 */
	private TextView usernameText;
	private TextView mobileText;
	private TextView idText;
	private TextView emailText;
	private TextView addressText;

	private TextView accountIdText;
	private TextView nicknameText;

	private RoundedImageView iconImage;

	@Override
	protected void onStart() {
		super.onStart();
		// Removing before adding means repeated onStart calls, such as on return from an edit
		// screen, cannot leave this activity registered twice if the center keeps duplicates.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	protected void preInitUI() {
		setupActionBar();
	}

	/**
	 * 初始化ActionBar
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		// Inflating with a null parent drops the layout root's own params, so these MATCH_PARENT,
		// centered params are passed to setCustomView instead.
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionbarView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView tv_title = (TextView) actionbarView
				.findViewById(R.id.actionbar_title);
		tv_title.setText(com.sellarel.mcloud.rafy.R.string.actionbar_title_setting_bind_information);
		ImageButton mImageButton = (ImageButton) actionbarView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		mImageButton.setOnClickListener(this);
		// 设置自定义的layout;
		actionBar.setCustomView(actionbarView, layoutParams);
		// setDisplayOptions replaces every display flag, so only the custom view shows and the
		// default title and home button are turned off.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// actionBar去掉padding
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			// The custom view sits inside the support Toolbar; zeroing its start and end insets
			// lets the custom layout reach both edges of the bar.
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	protected void initUI() {
		setContentView(com.sellarel.mcloud.rafy.R.layout.activity_setting_tied_info);

		usernameLayout = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_username);
		mobileLayout = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_mobile);
		idLayout = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_ID);
		emailLayout = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_email);
		addressLayout = (LinearLayout) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_address);

		usernameText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_usernameTV);
		mobileText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_mobileTV);
		idText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_IDTV);
		emailText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_emailTV);
		addressText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_addressTV);

		accountIdText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.setting_tied_info_accountIdTV);
		nicknameText = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.tv_personal_nickname);
		iconImage = (RoundedImageView) findViewById(com.sellarel.mcloud.rafy.R.id.im_personal_icon);

	}

	@Override
	protected void postInitUI() {

		// Uses the views found in initUI, so initUI must already have run; a null current account
		// leaves every label as the layout defined it.
		showAccountInfo(AccountProxy.getInstance().getCurrentAccount());

		bindClickListeners();

	}

	/**
	 * 给个点击事件
	 */
	private void bindClickListeners() {
		usernameLayout.setOnClickListener(this);
		mobileLayout.setOnClickListener(this);
		idLayout.setOnClickListener(this);
		emailLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
	}

	/**
	 * Each field is checked on its own, and an empty string counts like null: a nickname of ""
	 * shows the not_filled text rather than a blank label. An empty avatar URL leaves the previous
	 * image in place, and an id of -1 leaves the account id label unchanged.
	 */
	public void showAccountInfo(Account account) {
		if (account != null) {
			if (!TextUtils.isEmpty(account.getHeadPortRait())) {
				ImageLoader.getInstance().displayImage(account.getHeadPortRait(), iconImage);
			}
			if (!TextUtils.isEmpty(account.getNickname())) {
				nicknameText.setText(account.getNickname());
			} else {
				nicknameText.setText(com.sellarel.mcloud.rafy.R.string.not_filled);
			}
			if (account.getId() != -1) {

				// The id is passed as the argument to the mcloud_day format string via
				// String.format.
				accountIdText.setText(String.format(
						getString(com.sellarel.mcloud.rafy.R.string.mcloud_day),
						account.getId()));
			}
			if (!TextUtils.isEmpty(account.getRealName())) {
				usernameText.setText(account.getRealName());
			} else {
				usernameText.setText(com.sellarel.mcloud.rafy.R.string.not_filled);
			}
			if (!TextUtils.isEmpty(account.getPhone2())) {
				mobileText.setText(account.getPhone2());
			} else {
				mobileText.setText(com.sellarel.mcloud.rafy.R.string.not_filled);
			}
			if (!TextUtils.isEmpty(account.getIDCard())) {
				idText.setText(account.getIDCard());
			} else {
				idText.setText(com.sellarel.mcloud.rafy.R.string.not_filled);
			}
			if (!TextUtils.isEmpty(account.getEmail2())) {
				emailText.setText(account.getEmail2());
			} else {
				emailText.setText(com.sellarel.mcloud.rafy.R.string.not_filled);
			}
			if (!TextUtils.isEmpty(account.getLocation())) {
				addressText.setText(account.getLocation());
			} else {
				addressText.setText(com.sellarel.mcloud.rafy.R.string.not_filled);
			}
		}
	}

	/**
	 * The four text rows open the same editor and differ only in the key_type extra. The address
	 * row opens its own screen with no extra.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.mcloud.rafy.R.id.setting_tied_info_username:
			Intent usernameIntent = new Intent(SettingInfoTiedActivity.this,
					SettingUpdateInfoTiedActivity.class);
			usernameIntent.putExtra("key_type", "realName");
			startActivity(usernameIntent);
			break;
		case com.sellarel.mcloud.rafy.R.id.setting_tied_info_mobile:
			Intent mobileIntent = new Intent(SettingInfoTiedActivity.this,
					SettingUpdateInfoTiedActivity.class);
			mobileIntent.putExtra("key_type", "phone2");
			startActivity(mobileIntent);
			break;
		case com.sellarel.mcloud.rafy.R.id.setting_tied_info_ID:
			Intent IDIntent = new Intent(SettingInfoTiedActivity.this,
					SettingUpdateInfoTiedActivity.class);
			IDIntent.putExtra("key_type", "IDCard");
			startActivity(IDIntent);
			break;
		case com.sellarel.mcloud.rafy.R.id.setting_tied_info_email:
			Intent emailIntent = new Intent(SettingInfoTiedActivity.this,
					SettingUpdateInfoTiedActivity.class);
			emailIntent.putExtra("key_type", "email2");
			startActivity(emailIntent);
			break;
		case com.sellarel.mcloud.rafy.R.id.setting_tied_info_address:
			startActivity(new Intent(SettingInfoTiedActivity.this,
					SettingChangeAddressActivity.class));
			break;
		default:
			break;
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("property_refresh_account")) {
			// The event's old and new values are not used; the current account is read again from
			// AccountProxy.
			Account account = AccountProxy.getInstance()
					.getCurrentAccount();
			// An exception while updating the views is caught and printed, so it does not
			// reach the code that fired the event.
			try {
				showAccountInfo(account);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onStart; without it PropertyCenter would keep calling into a
		// destroyed activity.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}
}
