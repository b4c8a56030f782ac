/*
 * Shows the screen that comes before a fetal heart measurement and keeps it in step with the host
 * activity's dopplerState. State 2 shows the insert-device picture, disables the start button and
 * shows the guide icons; state 4 shows the posture picture, enables start and hides the guides.
 * Device messages and activity creation both re-read that state, and the start button opens the
 * measure fragment only in state 4. A wake lock is held from onStart to onStop, and an account
 * marked male is sent to a refusal activity while the host finishes.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.WakeLockHelper;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.mcloud.rafy.R;

/**
 * 测量入口类
 */
public class FetalHeartConnectFragment extends MeasureBaseFragment implements View.OnClickListener {


	/**
	 * Set in onAttach by casting the context, so attaching to any other activity type throws
	 * ClassCastException.
	 */
	private MeasureActivity measureActivity;
	private View rootView;// 根布局，不包含ActionBar.
	private Button startButton;// 开始按钮
	private ImageView guideImage;// 仪器状态图
	private TextView hintView;// 提示信息
	private TextView versionView;

	private boolean guideShown = false;
	private int retryCount = 0;

	private Dialog postureDialog;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		measureActivity = (MeasureActivity) activity;

	}

	/**
	 * Rebuilds the custom action bar on each start: the title comes from the measure proxy's name,
	 * and the left button goes through onClick to handleBack.
	 */
	@Override
	protected void onVisible() {
		ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
		TextView titleTv = (TextView) mCustomView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleTv.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		titleTv.setText(measureActivity.getMeasureProxy().getName());
		RelativeLayout leftLayout = (RelativeLayout) mCustomView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		leftLayout.setOnClickListener(this);
		((ImageView) mCustomView.findViewById(R.id.actionbar_left_img)).setImageResource(R.drawable.personalinformationview_ic_cancel);
		actionBar.setCustomView(mCustomView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zeroing the Toolbar's content insets lets the custom view span the full width; the cast
		// assumes the custom view's parent is a Toolbar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The two guide icons and the start button all route their clicks to onClick below.
		rootView = inflater.inflate(R.layout.fragment_fhr_connect, container, false);
		startButton = (Button) rootView.findViewById(R.id.btn_fetalheart_start);
		guideImage = (ImageView) rootView.findViewById(R.id.fhr_img);
		hintView = (TextView) rootView.findViewById(com.sellarel.mchat.R.id.tv_hint);

		versionView = (TextView) rootView.findViewById(R.id.constans_version);
		versionView.setText(Constants.V_BLOODFETAL);
		rootView.findViewById(R.id.iv_user_guide_picture).setOnClickListener(this);
		rootView.findViewById(R.id.iv_user_guide_video).setOnClickListener(this);
		startButton.setOnClickListener(this);
		return rootView;
	}

	/**
	 * 设置与提示相关的控件可见性.
	 */
	private void setGuideVisible(boolean visible) {
		if (visible) {
			// INVISIBLE rather than GONE keeps the icons' space, so the rest of the layout does
			// not shift when they toggle.
			rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.iv_user_guide_picture).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.iv_user_guide_video).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: refresh handles states 2 and 4, restore handles state -1 (which refresh
		// ignores), and the gender check runs last, after the views are set up.
		refreshConnectState();
		restoreConnectState();
		finishIfMale();
	}

	public void refreshConnectState() {
		int state = measureActivity.dopplerState;
		// Any other state leaves the views exactly as they were.
		switch (state) {
		case 2:// 胎心仪器未插入
			updateStatus(false);
			break;

		case 4:// 胎心仪器插入成功
			updateStatus(true);
			break;

		default:
			break;
		}
	}

	/**
	 * 更新仪器状态图片，根据不同的状态设置不同的指南图片和提示图片
	 * 
	 * @param state
	 *            为true时表示正确置入
	 */
	private void updateStatus(boolean state) {
		if (state) {
			guideImage.setBackgroundResource(R.drawable.pic_fetal_correct_posture);
			hintView.setText(R.string.please_measure_the_correct_posture);
			startButton.setEnabled(true);
			// Only closes the dialog if it exists and is showing; the false branch leaves it
			// alone.
			if (null != postureDialog && postureDialog.isShowing()) {
				postureDialog.dismiss();
			}

			setGuideVisible(false);

		} else {
			guideImage.setBackgroundResource(R.drawable.pic_fetal_insert_device);
			hintView.setText(R.string.measure_fhr_insert_in);
			startButton.setEnabled(false);
			setGuideVisible(true);
		}
	}

	private void restoreConnectState() {
		// State 0 returns early and leaves the views as inflated; state -1 only sets guide
		// visibility from the activity's isGuideEnabled.
		if (0 == measureActivity.dopplerState) {
			return;
		}
		if (-1 == measureActivity.dopplerState) {
			setGuideVisible(measureActivity.isGuideEnabled());
		} else {
			refreshConnectState();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Acquired on every start; released in onStop.
		WakeLockHelper.acquireWakeLock();
		// Called here as well as on visibility, so the action bar is rebuilt every time the
		// fragment starts.
		onVisible();
		measureActivity.onConnectPageStarted();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Released before super.onStop to pair with the acquire in each onStart.
		WakeLockHelper.releaseWakeLock();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		FrameworkLog.logInfo("msg:", "what:" + msg.what + ",arg1" + msg.arg1
				+ ",arg2:" + msg.arg2 + ",obj:" + msg.obj);
		// Whatever the message holds, the screen is redrawn only from the activity's current
		// dopplerState, so that state has to be updated before the message arrives.
		if (msg.arg1 == 1007) {
			retryCount++;
		}
		refreshConnectState();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case R.id.btn_fetalheart_start:
			// 仪器插入成功时才开始测量
			if (measureActivity.dopplerState == 4) {
				measureActivity.showMeasureFragment((Bundle) null);
			}
			break;
		case R.id.iv_user_guide_picture:
			measureActivity.getMeasureProxy().openPictureGuide(getActivity());
			break;
		case R.id.iv_user_guide_video:
			measureActivity.getMeasureProxy().openVideoGuide(getActivity());
			break;
		default:
			break;
		}
	}

	private void finishIfMale() {
		// A null answer means gender is unknown, and the user may go on measuring.
		Boolean isMale=AccountProxy.getInstance().getCurrentAccount().isMale();
		if(isMale==null)
			return;
		if (isMale) {
			getActivity().startActivity(new Intent(getActivity(),RefuseMeausreFetalDialogActivity.class));
			// The refusal activity is started first, then the host activity is finished so back
			// does not return to this screen.
			getActivity().finish();
		}
	}

	@Override
	public void handleBack() {
		// Closes the whole measure activity, not just this fragment.
		measureActivity.finish();

	}

}
