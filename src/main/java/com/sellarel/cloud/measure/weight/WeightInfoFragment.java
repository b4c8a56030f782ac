/*
 * Shows and edits a body profile (height, birthday, gender and athlete type) for the contact that
 * the hosting MeasureActivity holds, then saves it and moves on in the measuring flow. onAttach
 * copies the contact's values into four fields, fillProfile cleans them up and shows them, and the
 * radio groups and picker dialogs write the user's choices back into the same fields. Tapping next
 * calls saveBodyInfo, which writes the fields into the contact and sends them either as an account
 * update or as a contact profile task, then opens the input or connect fragment. onAttach must run
 * before onCreateView, because fillProfile and setupListeners read what it copied.
 */
package com.sellarel.cloud.measure.weight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.cloud.dialog.numberpick.NumberPickDialogs;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeightInfoFragment extends MeasureBaseFragment implements View.OnClickListener{

	private LinearLayout llSetTall;
	private TextView tvTall;
	private LinearLayout llSetBirthday;
	private TextView tvBirthday;
	private RadioGroup rgGender;

	private RadioButton rbMale;
    private RadioButton rbFemale;
    private RadioGroup rgManType;
    private RadioButton rbNormalMan;
    private RadioButton rbAmateur;
    private RadioButton rbProAthlete;
    private TextView tvNext;


	/**
	 * Working copies edited by the form. gender true means male, and athleteType is 1, 2 or 3 as
	 * set by the rgManType listener. onAttach overwrites all four, so these starting values are
	 * not what the form shows.
	 */
	private boolean gender =false;
	private Integer athleteType = 1;
	private String birthday="1990-01-01";
	private String height = "165";

	/**
	 * Set in onAttach; the cast means the fragment can only be attached to a MeasureActivity.
	 */
	private MeasureActivity activity;
	private ContactPerson contactPerson;
	/**
	 * Snapshot of the current account taken at attach time; saveBodyInfo clones it, and
	 * applyToAccount writes the saved values back into it.
	 */
	private Account account;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MeasureActivity) activity;
		contactPerson = this.activity.getContactPerson();
		// A missing gender counts as false, which checks the female button, and a missing athlete
		// type counts as 1. Height and birthday are copied as they are and are normalised in
		// fillProfile.
		gender = contactPerson.getGender()!=null?contactPerson.getGender():false;
        athleteType = contactPerson.getAthleteType();
		athleteType = athleteType ==null?1:athleteType;
		birthday = contactPerson.getBirthday();
		height = contactPerson.getHeight();
		 // Read once here, so a later account change is not seen by saveBodyInfo's clone.
		 account = AccountProxy.getInstance().getCurrentAccount();
	}

	@Override
	protected void onVisible() {
		ActionBar supportActionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
		LinearLayout llTitle = (LinearLayout) view.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView titleTv = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleTv.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		titleTv.setText(activity.getContactPerson().getDisplayName());
		ImageView ivLeft = (ImageView) view.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
		// If the extra is absent it counts as true, so the left icon is hidden by default.
		if(activity.getMeasureProxy().getExtra("key_is_self_enter", Boolean.valueOf(true)).booleanValue()){
			ivLeft.setImageResource(R.drawable.guideview_ic_cutoveruser);
			ivLeft.setVisibility(View.GONE);
		}
		ImageView ivRight = (ImageView) view.findViewById(R.id.actionbar_left_img);
		ivRight.setImageResource(R.drawable.public_ic_back);
		View leftLayout = view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftLayout.setOnClickListener(this);
		TextView textRightAction = (TextView) view.findViewById(R.id.actionbar_right_text);
		textRightAction.setText(getResources().getString(R.string.input_title));
		View rightLayout = view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		rightLayout.setOnClickListener(this);
		rightLayout.setVisibility(View.GONE);
		supportActionBar.setCustomView(view, params);
		supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		supportActionBar.setDisplayShowCustomEnabled(true);
		// Removes the toolbar's content insets so the custom view spans the full width; the cast
		// requires the custom view's parent to be a Toolbar.
		if(!(supportActionBar.getCustomView()==null)) {
			if(supportActionBar.getCustomView().getParent()!=null) ((Toolbar)supportActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weight_info, container, false);
		// The order matters: the widgets must be bound before fillProfile writes into them,
		// and setupListeners registers the listeners before it checks the athlete-type button, so
		// that check also runs the listener with the same code.
		onVisible();
		bindViews(view);
		fillProfile();
		setupListeners();
		return view;
	}

	private void fillProfile(){
		// Only the integer part of the height is shown; empty, "null" or zero values fall back to 165
		if(!TextUtils.isEmpty(height)){
			// Splitting on the dot keeps the whole centimetres, e.g. "172.5" becomes "172" and
			// "0.0" becomes "0", which is then replaced by 165.
			if(height.contains(".")){
				String[] tallArr = height.split("\\.");
				if(TextUtils.equals("0",tallArr[0])){
					tallArr[0]="165";
				}
				height=tallArr[0];
				tvTall.setText(tallArr[0]);
			}else if("null".equalsIgnoreCase(height)){
				height="165";
				tvTall.setText(height);
			}else if("0".equals(height)){
				height="165";
				tvTall.setText(height);
			}else{
				tvTall.setText(height);
			}
		}else{
			height="165";
			tvTall.setText(height);
		}
		// The birthday is kept as yyyy-MM-dd text, the form the picker writes and saveNewContact
		// parses.
		if(!TextUtils.isEmpty(birthday)){
			tvBirthday.setText(birthday);
		}else{
			birthday="1990-01-01";
			tvBirthday.setText(birthday);
		}
		// The gender listener is not registered yet, so checking a button here leaves the field
		// unchanged, and the button checked here already matches it.
		if(gender){
			rbMale.setChecked(true);
		}else{
			rbFemale.setChecked(true);
		}
	}
	private void bindViews(View view) {
		 llSetTall = (LinearLayout) view.findViewById(R.id.ll_set_tall);
		 tvTall = (TextView) view.findViewById(R.id.tv_tall);
		 llSetBirthday = (LinearLayout) view.findViewById(R.id.ll_set_birthday);
		 tvBirthday = (TextView) view.findViewById(R.id.tv_birthday);
		 rgGender = (RadioGroup) view.findViewById(R.id.rg_gender);
		 rbMale = (RadioButton) view.findViewById(R.id.rb_male);
		 rbFemale = (RadioButton) view.findViewById(R.id.rb_female);
		 rgManType = (RadioGroup) view.findViewById(R.id.rg_man_type);
		 rbNormalMan = (RadioButton) view.findViewById(R.id.rb_normal_man);
		 rbAmateur = (RadioButton) view.findViewById(R.id.rb_amateur);
		 rbProAthlete = (RadioButton) view.findViewById(R.id.rb_pro_athlete);
		 tvNext = (TextView) view.findViewById(R.id.tv_next);
	}

	private void setupListeners() {
		llSetTall.setOnClickListener(this);
		llSetBirthday.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.rb_male:
						gender = true;
						break;
					case R.id.rb_female:
						gender = false;

						break;
				}
			}
		});
		rgManType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
					case R.id.rb_normal_man:
						athleteType = 1;

						break;
					case R.id.rb_amateur:
						athleteType = 2;

						break;
					case R.id.rb_pro_athlete:
						athleteType = 3;

						break;
				}
			}
		});
		// Values outside 1 to 3 fall to the default branch, which checks the normal button and
		// resets the field to 1, so the value saved later is always in range.
		switch (athleteType) {
			case 1:
				rgManType.check(R.id.rb_normal_man);
				rbNormalMan.setChecked(true);
				rbNormalMan.setSelected(true);
				break;
			case 2:
				rgManType.check(R.id.rb_amateur);
				rbAmateur.setChecked(true);
				break;
			case 3:
				rgManType.check(R.id.rb_pro_athlete);
				rbProAthlete.setChecked(true);
				break;
			default:
				rgManType.check(R.id.rb_normal_man);
				rbNormalMan.setChecked(true);
				athleteType = 1;
				break;
		}
	}

	@Override
	public void handleBack() {
		Bundle bundle = getArguments();
		// Back goes to the connect fragment only when the arguments carry a key named by that
		// fragment's class name; otherwise the whole activity closes.
		if(bundle !=null && bundle.containsKey(WeightConnectFragment.class.getName())){
			activity.showFragment(new WeightConnectFragment());
		}else{
			activity.finish();
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case com.sellarel.widget.R.id.actionbar_left:
				handleBack();
				break;
			case R.id.ll_set_birthday:
				showBirthdayPicker(tvBirthday,R.string.birthday_setting);
				break;
			case R.id.ll_set_tall:
				showHeightPicker(tvTall);
				break;
			case R.id.tv_next:
				saveBodyInfo();
				// The "toinput" argument picks the manual input screen over the device connect
				// screen; the profile is saved first in both cases.
				if(getArguments().getBoolean("toinput", false)){
					activity.showFragment(new WeightInputFragment());
				}else {
					activity.showFragment(new WeightConnectFragment());
				}

				break;
		}
	}

	private void showHeightPicker(final TextView target) {

		// The picker starts from the displayed text, which fillProfile has already cut to
		// whole centimetres, for example "172.5" shown as "172", so the text parses as an integer.
		int current = Integer.valueOf(target.getText().toString().trim());
		Dialog dialog = NumberPickDialogs.createNumberPickDialog(getActivity(), new NumberPickDialogs.ResultCallback() {
			public void onCancel(){

			}

			public void onConfirm(Object data){
				// The picker is limited to 10 to 240 cm, and the chosen integer is stored as text,
				// e.g. 180 becomes "180", ready for Float.valueOf when saving.
				height=""+(Integer) data;
				target.setText(height);
			}
		}, 10, 240, current,"cm", getString(R.string.setting_height), "确定", "取消");
		dialog.show();
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showBirthdayPicker(final TextView target, int titleRes) {
		// The dialog opens on the birthday currently held by the form, not on today's date.
		Calendar calendar =DateUtils.parseDateToCalendar(birthday);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
		View dialogContent = getActivity().getLayoutInflater().inflate(
				com.sellarel.subscribe.R.layout.datepick_content, null);
		final DatePicker datePicker = (DatePicker) dialogContent.findViewById(com.sellarel.subscribe.R.id.data);
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
											  int monthOfYear, int dayOfMonth) {

					}
				});

		// Dates are limited to 1 January 1900 through now; the limits are set only on Honeycomb or
		// later, the level where these DatePicker setters exist.
		if (CloudApplication.isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
			long curTime = System.currentTimeMillis();
			datePicker.setMinDate((new GregorianCalendar(1900, Calendar.JANUARY,1)).getTimeInMillis());
			datePicker.setMaxDate(curTime);
		}
		builder.setView(dialogContent);
		builder.setTitle(titleRes);

		builder.setPositiveButton(com.sellarel.subscribe.R.string.public_submit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth is zero-based, so one is added before padding; picking 5 March
						// 2001 gives month 2, which becomes "03", and day "05", giving
						// "2001-03-05".
						String monthStr = (datePicker.getMonth() + 1) < 10 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1) + "";
						String dayStr = datePicker.getDayOfMonth() < 10 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth() + "";
						birthday = datePicker.getYear() + "-" + monthStr + "-" + dayStr;
						target.setText(birthday);
					}
				});
		builder.setNegativeButton(com.sellarel.subscribe.R.string.public_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		Dialog dialog = builder.create();
		// Only the two buttons close the dialog; a tap outside it does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// The logged-in user's own profile goes through the account update; any other contact through the contact update
	private void saveBodyInfo() {
		// The contact is updated in place first, so saveNewContact reads back these same trimmed
		// values.
		contactPerson.setGender(this.gender);
		contactPerson.setAthleteType(this.athleteType);
		contactPerson.setBirthday(this.birthday.trim());
		contactPerson.setHeight(this.height.trim());

		int currentAccountID = AccountProxy.getInstance()
				.getCurrentAccount().getId();
		// The contact is the logged-in user when its ID equals the current account's ID; only then
		// is the account path used.
		if (contactPerson.getContactPersonID() == currentAccountID) {
			try {
				// A clone is sent so the stored account stays unchanged until the update reports
				// success and applyToAccount copies the values in.
				Account account = (Account) this.account.clone();
				account.setMale(this.gender);
				account.setAthleteType(this.athleteType);
				account.setTall(Float.valueOf(this.height));
				Date birthday = DateUtils.parseDate(
						this.birthday, DateUtils.DATE_PATTERN);
				account.setBirthday(birthday);
				// The prebornday value is cleared whenever a birthday is saved through this path.
				account.setPrebornday(null);
				updateAccount(account);
			} catch (CloneNotSupportedException e) {
                e.printStackTrace();
			}
		} else {
			try {
				saveNewContact();
			} catch (ParseException e) {
                e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a new Account holding only the body fields read back from the contact; a birthday
	 * that doesn't match yyyy-MM-dd throws ParseException, which saveBodyInfo catches and prints.
	 */
	private void saveNewContact() throws ParseException {
		Account account = new Account();

		account.setAccessToken(account.getAccessToken());
		account.setAthleteType(contactPerson.getAthleteType());
		account.setTall(Float.valueOf(contactPerson.getHeight()));
		account.setMale(contactPerson.getGender());
		Date birthDate = new SimpleDateFormat("yyyy-MM-dd").parse(contactPerson
				.getBirthday());
		account.setBirthday(birthDate);

		// On error code 0 the contact cache is refreshed through updateTag; the cast requires the
		// cache controller to be a ContactPersonController.
		TaskLauncher.startProfileFetch(getActivity(), contactPerson.getContactPersonID(), account, new TaskListener() {
			@Override
			public void onPostExecute(int profileId, TaskResult taskResult) {
				super.onPostExecute(profileId, taskResult);
				JsonResponse response = (JsonResponse) taskResult;
				if (response.getErrorCode() == 0) {
					((ContactPersonController) ContactManager.getInstance()
							.getCacheController()).updateTag(null, null, null);
				}
			}
		});

	}
	/**
	 * On error code 0, an account tagged "update" triggers a fresh fetch of the account details,
	 * and any other account has the form's values copied into the stored snapshot.
	 */
	private void updateAccount(final Account account) {
		TaskLauncher.startProfileUpdate(getActivity(), account, new TaskListener() {
			@Override
			public void onPostExecute(int profileId, TaskResult taskResult) {
				super.onPostExecute(profileId, taskResult);
				JsonResponse response = (JsonResponse) taskResult;
				if (response.getErrorCode() == 0) {
					if (TextUtils.equals(account.getTag(), "update")) {
						AccountProxy.getInstance().fetchAccountDetail();
					} else {
						applyToAccount(account);
					}
				}
			}
		});
	}

	/**
	 * Copies the fragment's fields, not the argument's values, into the account snapshot taken in
	 * onAttach, so it matches what was just saved.
	 */
	private void applyToAccount(Account account) {
		this.account.setMale(gender);
		this.account.setAthleteType(athleteType);
		this.account.setTall(Float.valueOf(this.height));

		this.account.setBirthday(DateUtils.parseDate(this.birthday,
				DateUtils.DATE_PATTERN));
	}

}
