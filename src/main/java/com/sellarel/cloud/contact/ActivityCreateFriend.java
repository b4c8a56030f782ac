/*
 * Lets the user add a contact by typing a name, an optional phone or email and an optional ID
 * number, or by filling name and ID from an ID card reader whose results arrive on handler.
 * preLoadData fills the fields from intent extras and starts the reader, and handler reacts to
 * connect and read messages, keeping the last card in idInfo. submitForm validates the inputs,
 * buildContactPerson turns them into a ContactPerson, and addContact either sends it through
 * cacheController or, with no network, stores it locally. phoneOptions and PhoneOptionAdapter back
 * a drop-down picker that show attaches below a given view.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.framework.util.PreferenceStore;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.Bluetooth2Helper;
import com.sellarel.mcloud.background.idcard.IDInfo;
import com.sellarel.mcloud.background.util.IDCReader;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.CleanableEditText;

/**
 * Screen for adding a contact by name, phone and ID number, typed in or filled from a card reader.
 * The reader connects on create, is released in onStop and connects again in onStart.
 */
public class ActivityCreateFriend extends BasePermissionActivity implements View.OnClickListener {

	private ContactPersonController cacheController;
	private CleanableEditText nameEdit, phoneEdit, idCodeEdit;
	private IDCReader idCardReader;
	/**
	 * Last successful card read; when set, submitForm takes gender and location from it, and takes
	 * the portrait from it if no avatar extra was passed.
	 */
	private IDInfo idInfo;

	private String phone;
	private String nickname;
	/**
	 * Avatar from the intent extra; it takes precedence over the card photo in submitForm.
	 */
	private String avatar = null;

	private Account account;
	private Button nextButton;

	/**
	 * Loaded from the "CVR-SCANNER" preference in initCardReader; null until a reader has
	 * connected once, and reused for every retry.
	 */
	private String readerAddress = null;
	/**
	 * Reset to 3 in initCardReader and counted down by the connect-failure branch of handler.
	 */
	private int retryCount;
	private ImageView scanButton;
	/**
	 * Starts empty, so PhoneOptionAdapter reports zero rows until this array is replaced.
	 */
	private String[] phoneOptions = new String[0];
	PopupWindow popupWindow;
	private PhoneOptionAdapter phoneAdapter = new PhoneOptionAdapter();

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);

		// The layout must be set before any of the findViewById calls below.
		setContentView(R.layout.activity_create_friend);

		cacheController = (ContactPersonController) ContactManager.getInstance().getCacheController();
		account = AccountProxy.getInstance().getCurrentAccount();

		// These extras exist only when the caller passed a non-empty phone to start; otherwise all
		// three are null and the fields start empty.
		phone = getIntent().getStringExtra("phone");
		nickname = getIntent().getStringExtra("nickname");
		avatar = getIntent().getStringExtra("avatar");

		initActionBar();

		nameEdit = (CleanableEditText) findViewById(R.id.ce_name);
		idCodeEdit = (CleanableEditText) findViewById(R.id.ce_idcode);
		nextButton = (Button) findViewById(R.id.btn_next);
		scanButton = (ImageView) findViewById(R.id.scan_id_card);
		phoneEdit = (CleanableEditText) findViewById(R.id.ce_phone);
		phoneEdit.setText(phone);
		nameEdit.setText(nickname);
		scanButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// The reader starts connecting with the scan button hidden; handler shows it only after a
		// connect result with arg1 0.
		initCardReader();
		updateViewVisibility(true, false);

		// Enter pressed in the ID field submits the form just like the next button; returning true
		// consumes that key, and all other keys fall through.
		idCodeEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					submitForm();
					keyBoardCancel();
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Extras are added only when phone is non-empty, so a nickname passed without a phone is
	 * dropped.
	 */
	public static void start(Context context, String phone, String nickname) {

		Intent intent = new Intent(context, ActivityCreateFriend.class);
		if (!TextUtils.isEmpty(phone)) {
			intent.putExtra("phone", phone);
			intent.putExtra("nickname", nickname);
		}
		context.startActivity(intent);
	}

	/**
	 * Same as the two-argument form, but also passes avatar, again only when phone is non-empty.
	 */
	public static void start(Context context, String phone, String nickname, String avatar) {

		Intent intent = new Intent(context, ActivityCreateFriend.class);
		if (!TextUtils.isEmpty(phone)) {
			intent.putExtra("phone", phone);
			intent.putExtra("nickname", nickname);
			intent.putExtra("avatar", avatar);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();

		TextView tv = (TextView) findViewById(R.id.tv_idcard_hint);
		tv.setHint(R.string.please_input_idcard);

		// On the first start the reader made in preLoadData still exists, so nothing happens;
		// after onStop has cleared it, a new reader is built and connects to the saved address.
		if (idCardReader == null) {
			updateViewVisibility(true, false);
			initCardReader();
		}
	}

	@Override
	protected void onStop() {
		// Nulling the reader lets onStart know it must reconnect, and makes handler drop any
		// result that arrives later.
		if (idCardReader != null) {
			idCardReader.disconnect();
			idCardReader = null;
		}
		if (bluetoothHelper != null) {
			bluetoothHelper.uninit(this);
			bluetoothHelper = null;
		}
		super.onStop();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = LayoutInflater.from(this).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(R.string.create_account);
		title.setOnClickListener(this);

		ImageButton imageButtonLeft = (ImageButton) customView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		imageButtonLeft.setImageResource(R.drawable.public_ic_back);
		imageButtonLeft.setOnClickListener(this);

		actionBar.setCustomView(customView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its insets are zeroed so the custom view
		// can span the full bar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			finish();
			break;
		case R.id.btn_next:
			submitForm();
			break;
		// Starts another card read; the button is only visible and enabled after a successful
		// connect.
		case R.id.scan_id_card:
			idCardReader.read();
			break;
		default:
			break;
		}

	}

	/**
	 * 更新视图的显示样式
	 * 
	 * @param inputVisible
	 * @param buttonVisible
	 */
	private void updateViewVisibility(boolean inputVisible, boolean buttonVisible) {
		// inputVisible shows or hides the ID and phone rows together; buttonVisible shows and
		// enables, or hides and disables, the scan button.
		View idCardCode = findViewById(R.id.ll_idcode);
		View phoneCode = findViewById(R.id.ll_phone);
		if (inputVisible) {
			idCardCode.setVisibility(View.VISIBLE);
			phoneCode.setVisibility(View.VISIBLE);
		} else {
			idCardCode.setVisibility(View.GONE);
			phoneCode.setVisibility(View.GONE);
		}

		if (buttonVisible) {
			scanButton.setVisibility(View.VISIBLE);
			scanButton.setEnabled(true);
		} else {
			scanButton.setVisibility(View.GONE);
			scanButton.setEnabled(false);
		}
	}

	/**
	 * 初始化身份证读卡器
	 */
	private void initCardReader() {
		// The reader reports back through handler; readerAddress is null when no reader has been
		// saved yet and is passed to connect as it is.
		idCardReader = new IDCReader(getApplicationContext(), handler);
		readerAddress = PreferenceStore.getString(this, "CVR-SCANNER", null);
		idCardReader.connect(readerAddress);
		retryCount = 3;
	}

	private void onReaderConnected(String address) {
		// Saving the address lets later initCardReader calls connect straight to the same reader.
		PreferenceStore.saveString(this, "CVR-SCANNER", address);
		FrameworkLog.logVerbose(getClass().getSimpleName(), "身份证读卡器连接：" + address + "成功!");
	}

	private Bluetooth2Helper bluetoothHelper;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages are dropped while the screen is finishing or inactive, or after onStop has
			// cleared the reader.
			if (isFinishing()) {
				return;
			}

			if (!isActive) {
				return;
			}

			if (idCardReader == null) {
				return;
			}

			switch (msg.what) {
			// This message only calls connect with no address.
			case 16385: {
				idCardReader.connect(null);
				break;
			}
			// result of a connection attempt
			case 1: {
				if (msg.arg1 == 0) {
					updateViewVisibility(true, true);
					onReaderConnected((String) msg.obj);
					idCardReader.read();
				} else if (msg.arg1 == -2) {
					bluetoothHelper = new Bluetooth2Helper(handler);
					bluetoothHelper.init(ActivityCreateFriend.this);
					bluetoothHelper.search(DeviceType.ID_CARD, null);
				} else if (msg.arg1 == -3) {
					String s = (String) msg.obj;
					FrameworkLog.logVerbose(ActivityCreateFriend.class.getSimpleName(), s);
					// Post-decrement means the checked values are 3, 2, 1 and 0, so up to four
					// reconnects follow the first attempt; the fifth failure sees -1 and stops.
					if (retryCount-- < 0) {
						return;
					}
					idCardReader.connect(readerAddress);
				}
				break;
			}
			// result of reading a card
			case 2: {
				// On success the card fills the name and ID fields and is kept in idInfo; the
				// phone field is left unchanged.
				if (msg.arg1 == 0) {
					idInfo = (IDInfo) msg.obj;
					nameEdit.setText(idInfo.name);
					idCodeEdit.setText(idInfo.id);
					idCodeEdit.setText(idInfo.id);

				} else {
					switch (msg.arg1) {
					case -5:
						ToastUtil.show(getApplicationContext(), getString(R.string.china_card));
						break;
					case -99:
						ToastUtil.show(getApplicationContext(), getString(R.string.red_china_card));
						break;
					default:
						break;
					}
					// Any failed read, whether or not a toast was shown, starts a new read at
					// once, so reading repeats until a card is read or the reader is released.
					idCardReader.read();
				}

				break;
			}
			}

			// After handling, the message is passed on to the base Handler.
			super.handleMessage(msg);
		}
	};

	/**
	 * 提交表单
	 */
	private void submitForm() {

		String nickName = nameEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		// The ID is trimmed and formatted, then written back so the field shows the exact value
		// that is validated and saved.
		String idCardNo = AccountUtils.formatIdCard(idCodeEdit.getText().toString().trim());
		idCodeEdit.setText(idCardNo);

		Boolean gender = null;
		// Checks run in order: empty name, then an invalid phone or email (an empty phone passes),
		// then ID validity; each failure shows a message and returns. A valid ID sets gender to
		// true when it yields the male string and false otherwise, and an empty ID leaves gender
		// null.
		if (TextUtils.isEmpty(nickName)) {
			ToastUtil.show(this, getString(R.string.nickname_null));
			return;

		} else if (!TextUtils.isEmpty(phone) && !AccountUtils.isValidPhoneOrEmail(phone)) {
			ToastUtil.show(getApplicationContext(), getString(R.string.errr_phoneoremail));
			return;
		} else if (!TextUtils.isEmpty(idCardNo)) {
			int ret = AccountUtils.validateIdCard(idCardNo);

			if (ret == 0) {
				gender = AccountUtils.getGenderFromIdCard(idCardNo) == R.string.start_person_male;
			} else {
				ErrorDialogManager.showErrorToast(this, 15, ret);
				return;
			}
		}

		String location = null;
		String headPortrait = avatar;
		// Card data overrides what was typed: gender becomes true only for sex "Male" and false
		// for anything else, and location comes from the card address.
		if (idInfo != null) {
			location = idInfo.addr;
			if (avatar == null) {
				headPortrait = idInfo.headPortrait;

			}
			gender = (TextUtils.equals(idInfo.sex, "Male") ? true : false);
		}

		// A name that is not empty can still fail validateNickname; that status is shown with
		// error category 16 and nothing is saved.
		int nameStatus = AccountUtils.validateNickname(nickName);
		if (nameStatus != 0) {
			ErrorDialogManager.showErrorToast(getApplicationContext(), 16, nameStatus);

		} else if (!TextUtils.isEmpty(phone)) {
			if (AccountUtils.isValidPhoneOrEmail(phone)) {
				addContact(buildContactPerson(nickName, phone, idCardNo, location, headPortrait, gender));
			} else {
				ToastUtil.show(getApplicationContext(), getString(R.string.errr_phoneoremail));
			}
		} else {

			addContact(buildContactPerson(nickName, phone, idCardNo, location, headPortrait, gender));
		}

	}

	private void addContact(ContactPerson cp) {

		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

			// Online path: the outcome arrives in the callback, and only code 0 closes the screen,
			// so on any error the user can edit the form and try again.
			cacheController.addContact(this, cp, null, true, new OnCompleteListener() {

				@Override
				public void onComplete(int code, Object result) {

					if (code == 0) {
						ContactPerson cp = (ContactPerson) result;
						FrameworkLog.logDebug("jordan", cp.getDisplayName() + ": actionTag:" + cp.getActionFlag());
						// 1000: normal, 1500: apply
						int actionTag = cp.getActionFlag() == null ? 1000 : cp.getActionFlag().intValue();

						// Flag 1500 opens the apply detail screen; any other value, including a
						// missing flag counted as 1000, shows the online toast and opens the
						// profile screen.
						if (actionTag == 1500) {
							FrameworkLog.logDebug("jordan", cp.getDisplayName() + ": ACTION_APPLY");
							ActivityApplyFriendDetail.start(ActivityCreateFriend.this, cp);
						} else {
							FrameworkLog.logDebug("jordan", cp.getDisplayName() + ": ACTION_NORMAL");
							ToastUtil.show(getApplicationContext(), getString(R.string.online_add));
							ActivityPerfectFriendProfile.start(ActivityCreateFriend.this, cp);
						}

						// Notifies PropertyCenter listeners that the contact list changed before
						// closing.
						PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);
						finish();
					} else if (code == 41000) {
						ToastUtil.show(getApplicationContext(), getString(R.string.CONTACT_CODE_015));
					} else if (code == 41002) {
						// This message has the submitted phone formatted into it.
						ToastUtil.show(getApplicationContext(), String.format(getString(R.string.CONTACT_CODE_012), phone));
					} else {
						ErrorDialogManager.showErrorToast(getApplicationContext(), 16, code);
					}
				}
			});

		} else {

			// Without a network nothing is sent. cp is stored locally, still flagged 1 (not
			// synced), and the screen closes.
			cacheController.saveLocal(cp);
			ToastUtil.show(getApplicationContext(), getString(R.string.offline_add));
			finish();
		}
	}

	private ContactPerson buildContactPerson(String nickName, String phone, String idCardNo, String location, String avatar, Boolean gender) {
		ContactPerson cp = new ContactPerson();
		cp.setPhone(phone);
		cp.setRemark(nickName);
		cp.setIDCard(idCardNo);
		// Age is derived only from an ID exactly 18 characters long; any other length leaves age
		// unset.
		if (!TextUtils.isEmpty(idCardNo) && idCardNo.length() == 18) {
			cp.setAge(Integer.parseInt(AccountUtils.getAgeFromIdCard(idCardNo)));
		}
		cp.setLocation(location);
		cp.setHeadPortraits(avatar);
		cp.setGender(gender);
		// The contact starts with care off, every allow flag off, and view and subscription types
		// 0.
		cp.setCare(false);
		cp.setAllowchat(false);
		cp.setAllowgauge(false);
		cp.setAllowedit(false);
		cp.setAllowpush(false);
		cp.setAllowViewType(0);
		cp.setSubsType(0);
		// 隐私相关设置
		cp.setAllowchatFM(false);
		cp.setAllowpushFM(false);
		// In the FM set, edit and gauge are allowed while chat and push are not, with view type 2
		// and push type 0.
		cp.setAlloweditFM(true);
		cp.setAllowgaugeFM(true);
		cp.setAllowViewTypeFM(2);
		cp.setAllowPushTypeFM(0);

		cp.setStateFlag(1);
		// Ties the contact to the account read in preLoadData.
		cp.setBelongAccount(account);
		return cp;
	}

	public void show(View view) {
		LinearLayout popView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.configure_setting_list, null);
		ListView mListView = (ListView) popView.findViewById(R.id.options_phone_list);
		mListView.setAdapter(phoneAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				// The clicked position indexes phoneOptions directly, matching what the adapter
				// shows for that row.
				phoneEdit.setText(phoneOptions[position]);
				popupWindow.dismiss();
			}
		});
		popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The background drawable, outside touch and focus are set together so a tap outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(view);
	}

	class PhoneOptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return phoneOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return phoneOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A new row is inflated and styled only when no recycled view is given; recycled
				// rows keep that styling, and the text is set on every call.
				view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_call, parent, false);
				TextView tvPhoneCall = (TextView) view.findViewById(R.id.tv_phone_call);
				tvPhoneCall.setTextColor(0xFF333333);
				tvPhoneCall.setTextSize(14);
			}
			((TextView) view.findViewById(R.id.tv_phone_call)).setText(phoneOptions[position]);
			return view;
		}
	}
}
