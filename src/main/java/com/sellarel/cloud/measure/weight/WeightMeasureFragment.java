/*
 * Runs the weight-measuring screen: it plays a frame animation once, builds a custom action bar,
 * and reads from its arguments which measuring module the host activity should load. Device
 * messages enter through handleDeviceMessage, which first checks an error value packed into arg2
 * and then routes on what and arg1. Depending on those values it stores the device id, passes
 * result strings through handleResultMessage and parseResult to the activity as a Bundle, or turns
 * a disconnect into a reconnect prompt. Two dialogs are shared state: the reconnect dialog is
 * built once and reused, and the error dialog is rebuilt on each show. While either dialog is
 * showing, results are dropped, and the reconnectRequested and dialogShown flags decide whether
 * confirming restarts the measurement or finishes the activity.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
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
import android.widget.Toast;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.util.ViewAnimator;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

public class WeightMeasureFragment extends MeasureBaseFragment implements View.OnClickListener {

	/**
	 * Assigned in onAttach and dereferenced by almost every method, including onVisible and
	 * loadModule, which onCreateView calls, so the fragment must be attached first.
	 */
	private MeasureActivity measureActivity;

	private ImageView measureImage;

	/**
	 * 界面打算显示的模块
	 */
	int module = 1;

	/**
	 * 重连提醒
	 */
	private Dialog connectionDialog;

	/**
	 * 错误警告
	 */
	private Dialog measureErrorDialog;

	/**
	 * 标识请求连接状态
	 */
	private boolean reconnectRequested = false;

	/**
	 * 标识对话框是否显示。
	 */
	private boolean dialogShown = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that is not a MeasureActivity makes this cast throw ClassCastException.
		measureActivity = (MeasureActivity) activity;
	}

	@Override
	public void onVisible() {

		ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = LayoutInflater.from(
				getActivity()).inflate(
				R.layout.custom_actionbar_common, null);

		LinearLayout mAction_title_content = (LinearLayout) customView
				.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView mAction_title = (TextView) customView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		mAction_title.setTextColor(getResources().getColorStateList(
				R.color.selector_share_white_font));
		mAction_title.setText(measureActivity.getContactPerson().getDisplayName());
		// 设置头像
		ImageView mHead = (ImageView) customView
				.findViewById(com.sellarel.mchat.R.id.actionbar_iv);

		// The extra defaults to true when absent, so the title area is clickable unless the proxy
		// holds false; onClick reacts only to the left button's id, though.
		Boolean isSelfEnter = measureActivity.getMeasureProxy().getExtra(
				"key_is_self_enter",
				true);
		if (isSelfEnter) {
			mHead.setImageResource(R.drawable.guideview_ic_cutoveruser);
			mAction_title_content.setOnClickListener(this);
		}
		// The head image is hidden whatever image the branch above set.
		mHead.setVisibility(View.GONE);

		// 取消
		ImageView mCancel = (ImageView) customView
				.findViewById(R.id.actionbar_left_img);
		mCancel.setImageResource(R.drawable.personalinformationview_ic_cancel);
		View mcancel = customView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mcancel.setOnClickListener(this);

		// 手动输入
		TextView mInput = (TextView) customView
				.findViewById(R.id.actionbar_right_text);
		mInput.setText(getResources().getString(R.string.input_title));
		View mInputLayout = customView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		mInputLayout.setOnClickListener(this);
		// The manual-input entry gets a listener but stays hidden.
		mInputLayout.setVisibility(View.GONE);

		actionBar.setCustomView(customView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The parent is cast to Toolbar and its insets are zeroed so that the MATCH_PARENT custom
		// view can span the full bar width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	/**
	 * 从arguments中读取要加载的测量模块，并通知Activity加载对应模块。
	 */
	private void loadModule() {

		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}

		// Without this key the module stays at 1 and initModule is never called; a value other
		// than 1 or 2 calls initModule but loads no module.
		if (bundle.containsKey("moudle")) {
			module = bundle.getInt("moudle");

			measureActivity.initModule();

			if (module == 1) {
				measureActivity.loadPrimaryModule();
			}
			if (module == 2) {

				measureActivity.loadSecondaryModule();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weight_measure,
				container, false);
		measureImage = ((ImageView) view
				.findViewById(R.id.iv_weight_measure));
		ViewAnimator.playFrameAnimationOnce(measureImage,
				R.anim.anim_weight_measure);

		// 初始化ActionBar
		onVisible();

		// Runs on every view creation, so a recreated view asks the activity to load the module
		// again.
		loadModule();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Measuring stops whenever the view is torn down, before any open dialog is dismissed.
		measureActivity.stopMeasure();

		if (connectionDialog != null && connectionDialog.isShowing()) {
			connectionDialog.dismiss();
		}
		if (measureErrorDialog != null
				&& measureErrorDialog.isShowing()) {
			measureErrorDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			handleBack();
		}
	}

	/**
	 * 解析以":"分隔的测量结果，并交给Activity处理。
	 * 
	 * @param result
	 */
	private void parseResult(String result) {

		// Any occurrence of "err" counts as a timeout and is checked before splitting; a string
		// without ':' is dropped with no message.
		if (result.contains("err")) {
			Toast.makeText(getActivity(), "返回数据超时", 0).show();
			return;
		}

		if (!result.contains(":")) {
			return;
		}

		// For example, "1:2:3:4:5:6:7:8" gives 8 fields and passes, while "1:2:3:4:5:6:7:" gives
		// only 7 because split drops trailing empty strings, so it shows the error toast.
		String[] data = result.split(":");
		if (data.length < 8) {
			Toast.makeText(getActivity(), "数据有误", 0).show();
			return;
		}

		Bundle bundle = new Bundle();
		bundle.putLong("measureTime",
				System.currentTimeMillis());
		// deviceId stays null unless a what 514, arg1 1 message arrived earlier.
		bundle.putString("device_id", deviceId);
		bundle.putStringArray("result", data);
		measureActivity.showResult(bundle);

	}

	/**
	 * 处理测量数据消息
	 * 
	 * @param message
	 */
	private void handleResultMessage(Message message) {
		String result = (String) message.obj;

		// Results that arrive while either dialog is up are discarded, not queued.
		if (connectionDialog != null
				&& connectionDialog.isShowing()) {
			return;
		}
		if (measureErrorDialog != null
				&& measureErrorDialog.isShowing()) {
			return;
		}

		// arg2 of -1 shows the timeout dialog, and 0 carries a result that is parsed only in
		// module 1; other values are ignored.
		switch (message.arg2) {
		case -1:
			showTimeoutError();
			break;
		case 0:
			if (!TextUtils.isEmpty(result)) {
				if (module == 1) {
					parseResult(result);
				}
			}
			break;
		}
	}

	private void showTimeoutError() {
		showDialog(0, "测量异常",
				getString(R.string.rec_time_out), "确定");
	}

	private void showOverloadError() {
		showDialog(0, "测量异常",
				getString(R.string.rec_over_load), "确定");
	}

	private void showLowPowerError() {
		showDialog(0, "电量过低",
				getString(R.string.rec_power_low), "确定");
	}

	private String deviceId;

	@Override
	public void handleDeviceMessage(Message message) {

		System.out.println("<<>># what = " + message.what + ",arg1 = "
				+ message.arg1 + ",arg2 = " + message.arg2 + ",obj = "
				+ message.obj);

		// 处理公共错误码
		if (message.arg1 > 0) {
			// Takes arg2's bits above the low four. For example, arg2 16 gives 1 (overload), arg2
			// 128 gives 8 (low power), and arg2 -128 shifts to -8, which the correction below
			// turns into 8.
			int error = message.arg2 >> 4;
			if (error < 0) {
				error += 16;
			}

			// Other error values fall through to the normal routing on what.
			if (error == 1) {
				showOverloadError();
				return;
			} else if (error == 8) {
				showLowPowerError();
				return;
			}

		}

		switch (message.what) {

		case 512:
			// For what 512, only arg1 1014 is handled; the error dialog is dismissed first so that
			// the disconnect prompt replaces it.
			if (message.arg1 == 1014) {
				if (measureErrorDialog != null
						&& measureErrorDialog.isShowing()) {
					measureErrorDialog.dismiss();
				}
				onDisconnected();
			}
			break;

		case 514:
			switch (message.arg1) {
			case 1:
				// Kept for parseResult, which puts it in the result Bundle.
				deviceId = (String) message.obj;
				break;
			case 2:
				handleResultMessage(message);
				break;
			}
			break;

		}
	}

	private Dialog getDialog(int button) {
		// Type 1 selects the connection dialog; any other value selects the error dialog.
		return button == 1 ? connectionDialog
				: measureErrorDialog;
	}

	private void createDialog(final int type, String title, String msg,
			String either) {
		Dialog dialog = getDialog(type);
		// The connection dialog is built once and then reused, so the title and message of its
		// first call stay for later calls; the error dialog is rebuilt on each show.
		if (dialog == null) {

			ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onCancel() {

					// Cancel on either dialog always stops measuring and finishes the activity.
					if (type == 1) {
						connectionDialog.dismiss();
					} else if (type == 0) {
						measureErrorDialog.dismiss();
					}
					measureActivity.stopMeasure();
					measureActivity.finish();
				}

				@Override
				public void onConfirm() {
					if (type == 1) {
						connectionDialog.dismiss();
					} else if (type == 0) {
						measureErrorDialog.dismiss();
					}
					measureActivity.stopMeasure();
					// Only onDisconnected sets this flag, and nothing here clears it, so after a
					// disconnect, confirming either dialog restarts the measurement instead of
					// finishing.
					if (reconnectRequested) {
						measureActivity.restartMeasure(null);
					} else {
						dialogShown = false;
						measureActivity.finish();
					}
				}
			};
			if (type == 1) {
				connectionDialog = new ConfirmDialog(
						measureActivity, type, listener, title, msg, either,
						getString(R.string.action_exitmeasure)).create();
			} else if (type == 0) {
				measureErrorDialog = new ConfirmDialog(
						measureActivity, type, listener, title, msg, either,
						getString(R.string.action_exitmeasure)).create();
			}
		}
	}

	private void showDialog(int type, String title, String msg, String either) {
		// When the fragment is hidden or the activity is inactive, nothing is shown; for type 1,
		// dialogShown then stays false, so a later disconnect can prompt again.
		if (!isVisible()
				|| (measureActivity == null || !measureActivity.isActive)) {
			return;
		}

		if (type == 1) {

			// This is set before the dialog exists so that onDisconnected shows the reconnect prompt
			// only once, until a confirm without a reconnect request clears it.
			dialogShown = true;

			if (connectionDialog == null) {
				createDialog(type, title, msg, either);
			}
			connectionDialog.show();

		} else if (type == 0) {

			if (measureErrorDialog != null && measureErrorDialog.isShowing()) {
				measureErrorDialog.dismiss();
			}
			// Nulling forces createDialog to build a fresh dialog that carries this call's title
			// and message.
			measureErrorDialog = null;
			createDialog(type, title, msg, either);
			measureErrorDialog.show();
		}

	}

	/**
	 * 连接断开时，提示重新连接
	 */
	private void onDisconnected() {

		// Set even when the prompt is already showing, so the next confirm restarts the
		// measurement.
		reconnectRequested = true;
		if (!dialogShown) {
			showDialog(1,
					getString(R.string.bluetooth_connection_error),
					getString(R.string.bluetooth_disconnect),
					getString(R.string.reconnect));
		}
	}

	@Override
	public void handleBack() {
		// 结束掉测量。
		measureActivity.stopMeasure();
		// Reached from the left action bar button and stops measuring before finishing, in the
		// same order as the dialog cancel path.
		measureActivity.finish();
	}
}
