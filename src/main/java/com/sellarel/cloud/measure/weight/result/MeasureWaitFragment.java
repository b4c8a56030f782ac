/*
 * Waits for a weighing reading from a connected scale and hands the final value to a result
 * screen. Creating the view starts measurement and arms a 15-second timeout on timeoutHandler.
 * Device messages arrive through handleDeviceMessage, which routes scale data through
 * handleWeightMessage to handleWeightData and sends a disconnect code to onDisconnected. A plain
 * number cancels the timeout and sets weightReady, while a "prefix:value" reading stops
 * measurement and shows WeightResultFragment with the value. Failures go through showDialog, which
 * lazily builds one of two cached dialogs whose buttons either restart measurement or finish the
 * activity, and tearing down the view stops measurement, drops pending timeouts and dismisses both
 * dialogs.
 */
package com.sellarel.cloud.measure.weight.result;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

public class MeasureWaitFragment extends MeasureBaseFragment implements
		View.OnClickListener {
	private MeasureActivity activity;
	private TextView connHintView;
	private ImageView personImage;
	private TextView hintView;
	/**
	 * Message 2 is the timeout posted in onCreateView; it reports an error only when no plain
	 * reading has arrived, since handleWeightData sets weightReady and removes pending messages.
	 */
	private Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (!weightReady) {
					showReceiveError();
				}
				break;
			}
		}
	};
	/**
	 * Set once the scale sends a parsable number of at most 5 characters; read only by the timeout
	 * handler.
	 */
	private boolean weightReady = false;
	/**
	 * Disconnect dialog (type 1); exitDialog and errorDialog are each created at most once by
	 * createDialog and then reused by showDialog.
	 */
	private Dialog exitDialog;
	private Dialog errorDialog;
	/**
	 * Set true by onDisconnected; once true, confirming either dialog restarts measurement instead
	 * of finishing the activity.
	 */
	private boolean exitRequested = false;
	/**
	 * Set when the disconnect dialog is requested while visible, which keeps later disconnect
	 * codes from showing it again; cleared only in the finish branch of onConfirm.
	 */
	private boolean errorShown = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a MeasureActivity; every start, stop or restart of
		// measurement goes through this reference.
		this.activity = (MeasureActivity) activity;
	}

	@Override
	public void onVisible() {
		// 设置ActionBar的视图
		final ActionBar actionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_common, null);

		LinearLayout change_mode_LinearLayout = (LinearLayout) customView
				.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView titleTV = (TextView) customView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleTV.setTextColor(getResources().getColorStateList(
				R.color.selector_share_white_font));
		// 设置标题为用户的名字
		titleTV.setText(activity.getContactPerson().getDisplayName());
		ImageView titleImgIv = (ImageView) customView
				.findViewById(com.sellarel.mchat.R.id.actionbar_iv);
		// 如果是自己选择的进入此页面
		if (activity.getMeasureProxy().getExtra("key_is_self_enter", true)) {
			titleImgIv.setImageResource(R.drawable.guideview_ic_cutoveruser);
			change_mode_LinearLayout.setOnClickListener(this);
		}
		titleImgIv.setVisibility(View.GONE);
		// 左侧取消按钮
		ImageView imageView = (ImageView) customView
				.findViewById(R.id.actionbar_left_img);
		imageView.setImageResource(R.drawable.personalinformationview_ic_cancel);
		customView.findViewById(com.sellarel.widget.R.id.actionbar_left).setOnClickListener(this);

		// 设置ActionBar右边按钮的文字
		TextView nextText = (TextView) customView
				.findViewById(R.id.actionbar_right_text);
		nextText.setText(getResources().getString(R.string.input_title));

		customView.findViewById(com.sellarel.mchat.R.id.actionbar_right).setOnClickListener(this);
		customView.findViewById(com.sellarel.mchat.R.id.actionbar_right).setVisibility(View.GONE);

		actionBar.setCustomView(customView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zeroing the Toolbar insets lets the custom view span the full width; the cast assumes
		// the custom view's parent is a Toolbar.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent()  != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	/****
	 * 开始测量
	 */
	private void startMeasure() {
		activity.startMeasure();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Measurement starts on each view creation and is stopped in onDestroyView, so the two
		// calls pair per view lifetime.
		startMeasure();
		View view = inflater.inflate(R.layout.fragment_mombaby_measure,
				container, false);
		connHintView = (TextView) view.findViewById(R.id.tv_conn_hint);
		personImage = (ImageView) view.findViewById(R.id.iv_person);
		hintView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_hint);
		hintView.setVisibility(View.GONE);
		// Arms the 15000 ms receive timeout; the first plain reading or destroying the view
		// cancels it.
		timeoutHandler.sendEmptyMessageDelayed(2, 15000L);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.stopMeasure();
		// Passing null removes every pending message, so a timeout cannot raise a dialog after the
		// view is gone.
		timeoutHandler.removeCallbacksAndMessages(null);
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}

	private void handleWeightData(String weight) {
		// A bare number of up to 5 characters such as "12.3" is an intermediate reading, anything
		// with a colon is final; a bare string that is not a number makes Float.valueOf throw and
		// the reading is ignored.
		if (!weight.contains(":") && weight.length() <= 5) {
			try {
				Float.valueOf(weight);
				connHintView.setText("请妈妈先下称\n再抱上宝宝站上体脂秤");
				personImage.setImageResource(R.drawable.iv_mom_hold_baby);
				weightReady = true;
				hintView.setVisibility(View.GONE);
				timeoutHandler.removeCallbacksAndMessages(null);
			} catch (Exception e) {
			}
		} else if (weight.contains(":")) {
			String[] ff = weight.split(":");
			// split drops trailing empty strings, so "abc:" yields one element and is ignored,
			// while "12:34.5" yields ff[1] = "34.5".
			if (ff.length < 2) {
				return;
			}
			// 体重结果
			WeightResultFragment fragment = new WeightResultFragment();
			Bundle bundle = new Bundle();
			// Measurement is stopped before the result fragment replaces this one; the text after
			// the first colon becomes its "weight" argument.
			activity.stopMeasure();
			bundle.putString("weight", ff[1]);
			fragment.setArguments(bundle);
			activity.showFragment(fragment);
		}
	}

	private void handleWeightMessage(Message msg) {
		// Readings are dropped while either dialog is up, so a late reading cannot switch screens
		// behind a prompt.
		if (exitDialog != null && exitDialog.isShowing()) {
			return;
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			return;
		}
		String weight = (String) msg.obj;
		int progress = msg.arg2;
		// arg2 selects the action: -1 shows the receive-error dialog, 0x09 passes a non-empty obj
		// string on as a reading, and any other value is ignored.
		switch (progress) {
		case -1:
			showReceiveError();
			break;
		case 0x09:
			if (!TextUtils.isEmpty(weight)) {
				handleWeightData(weight);
			}
			break;
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		System.out.println("<<>># what = " + msg.what + ",arg1 = " + msg.arg1
				+ ",arg2 = " + msg.arg2 + ",obj = " + msg.obj);
		// Only what 514 with arg1 0x03 and what 512 with arg1 0x3f6 are handled; the latter closes
		// an open error dialog before onDisconnected decides whether to show the disconnect
		// dialog.
		switch (msg.what) {
		case 514:
			switch (msg.arg1) {
			case 0x03:
				// 体脂秤数据
				handleWeightMessage(msg);
				break;
			}
			break;
		case 512:
			switch (msg.arg1) {
			case 0x3f6:
				if (errorDialog != null && errorDialog.isShowing()) {
					errorDialog.dismiss();
				}
				onDisconnected();
				break;
			}
			break;
		}

	}

	@Override
	public void handleBack() {
		// Stops measurement before finishing, the same cleanup onDestroyView performs.
		activity.stopMeasure();
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		}
	}

	/**
	 * Type 1 selects the disconnect dialog and any other type the receive-error dialog, matching
	 * isRetryType.
	 */
	private Dialog getDialog(int type) {
		return type == 1 ? exitDialog : errorDialog;
	}

	/***********************************************
	 * 创建警告对话框
	 * 
	 * @param type
	 *            1 为连接断开对话框，其他为接收失败对话框
	 */
	private void createDialog(final int type, String title, String content,
			String checkWord) {
		// 对话框已存在则不再创建
		if (getDialog(type) != null) {
			return;
		}
		// Both buttons dismiss the dialog this listener was built for, chosen by the captured
		// type, so one listener body serves either dialog.
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onConfirm() {
				if (isRetryType(type)) {
					errorDialog.dismiss();
				} else {
					exitDialog.dismiss();
				}
				// 连接已断开时重新开始测量
				if (exitRequested) {
					// After a disconnect confirm restarts measurement on the activity; otherwise
					// it resets both flags and closes the screen.
					activity.stopMeasure();
					activity.restartMeasure(null);
					// 否则结束当前界面
				} else {
					exitRequested = false;
					errorShown = false;
					// 结束测量界面
					activity.stopMeasure();
					activity.finish();
				}
			}

			@Override
			public void onCancel() {
				// Cancel always ends the measurement screen, whatever raised the dialog.
				if (isRetryType(type)) {
					errorDialog.dismiss();
				} else {
					exitDialog.dismiss();
				}
				// 结束测量界面
				activity.stopMeasure();
				activity.finish();
			}
		};
		// The new dialog is stored in the field for its type, which makes the early return above
		// hold on later calls.
		if (isRetryType(type)) {
			errorDialog = new ConfirmDialog(activity, type, listener, title,
					content, checkWord, getString(R.string.action_exitmeasure))
					.build();
		} else {
			exitDialog = new ConfirmDialog(activity, type, listener, title,
					content, checkWord, getString(R.string.action_exitmeasure))
					.build();
		}
	}

	private void showDialog(int type, String title, String content,
			String checkWord) {
		// Dialogs appear only while the fragment is visible; errors raised while hidden are
		// dropped, not queued.
		if (isVisible()) {
			// errorShown is set before the activity check, so a disconnect seen while the activity
			// is inactive still suppresses later disconnect dialogs.
			if (!isRetryType(type)) {
				errorShown = true;
			}
			// 防止dialog泄漏
			if (activity == null || !activity.isActive)
				return;
			// This local shadows the errorDialog field and holds whichever dialog getDialog
			// returns; it is re-read after createDialog because creation stores the new dialog
			// only in the field.
			Dialog errorDialog = getDialog(type);
			if (errorDialog == null) {
				createDialog(type, title, content, checkWord);
			}
			errorDialog = getDialog(type);
			errorDialog.show();
		}
	}

	/***********************************************
	 * 数据接收出错处理
	 */
	private void showReceiveError() {
		showDialog(0, "提示", "接收数据失败", "确定");
	}

	/***********************************************
	 * 无线连接断开
	 */
	private void onDisconnected() {
		// Set even when no dialog gets shown, so any later confirm restarts rather than finishes.
		exitRequested = true;
		if (!errorShown) {
			showDialog(1, getString(R.string.bluetooth_connection_error),
					getString(R.string.bluetooth_disconnect),
					getString(R.string.reconnect));
		}
	}

	private boolean isRetryType(int type) {
		// Every type except 1 counts as retry type, so showReceiveError's type 0 maps to
		// errorDialog.
		return type != 1;
	}
}
