/*
 * Shows a three-page urinalysis guide and starts the device connection when the user finishes it.
 * Pages sit in a fixed array indexed by position; each is started through UrinalysisGuideAnimation
 * when selected, and each selection is posted as a UrinaStateEvent. The fragment also receives
 * those events: until the user drags, an event moves the pager to its page, and state 3 starts the
 * connection. A long left swipe on the last page, the skip button or state 3 call startConnect;
 * devices without Bluetooth LE get a dialog that only exits.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.adapter.GuidePagerAdapter;
import com.sellarel.cloud.measure.urinalysis.cache.UrinaStateEvent;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.ConfirmDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UrinalysisGuideFragment extends MeasureBaseFragment implements View.OnClickListener {

	private MeasureActivity measureActivity;
	private ViewPager viewPager;

	private Dialog unsupportedDialog;
	/**
	 * Set by the first move; once true, state events stop moving the pager, and each page's
	 * animation is told.
	 */
	private boolean userDragged = false;
	/**
	 * Array index equals pager position and UrinaStateEvent state; every entry must implement
	 * UrinalysisGuideAnimation because of the casts.
	 */
	private Fragment[] pages = new Fragment[] { new UrinaPrepareFragment(), new UrinalysisGuideView(), new UrinaDryFragment() };
	/**
	 * Position 2, the third page, turns on swipe-to-connect.
	 */
	private int currentPage = 0;
	private float touchDownX = 0;
	/**
	 * Keeps one swipe from calling startConnect twice; reset on each down.
	 */
	private boolean connectRequested = false;
	/**
	 * Root width, 0 until the posted read after layout.
	 */
	private int viewWidth = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		measureActivity = ((MeasureActivity) activity);
	}

	// 自定义actionbar
	@Override
	protected void onVisible() {
		android.support.v7.app.ActionBar actionBar;
		actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View mCustomView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_common, null);
		LinearLayout llActionOrder = (LinearLayout) mCustomView.findViewById(com.sellarel.mchat.R.id.ll_action_title);
		TextView titleTV = (TextView) mCustomView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		titleTV.setTextColor(getResources().getColorStateList(R.color.selector_share_white_font));
		titleTV.setText(measureActivity.getMeasureAccount().getDisplayName());
		// When the key_is_self_enter extra is true (default true) the title's click listener is
		// cleared.
		boolean isSelfEnter = measureActivity.getMeasureProxy().getExtra("key_is_self_enter", true);
		if (isSelfEnter) {
			llActionOrder.setOnClickListener(null);
		}
		ImageView leftImg = (ImageView) mCustomView.findViewById(R.id.actionbar_left_img);
		leftImg.setImageResource(R.drawable.personalinformationview_ic_cancel);
		mCustomView.findViewById(com.sellarel.widget.R.id.actionbar_left).setOnClickListener(this);
		TextView rightTxv = (TextView) mCustomView.findViewById(R.id.actionbar_right_text);
		rightTxv.setText(getResources().getString(R.string.input_title));
		actionBar.setCustomView(mCustomView, layoutParams);
		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		mCustomView.findViewById(com.sellarel.mchat.R.id.actionbar_right).setVisibility(View.GONE);
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) (actionBar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.uls_guide, container, false);
		final View root = contentView;
		// Read in a posted runnable because getWidth returns 0 before the first layout.
		root.post(new Runnable() {
			@Override
			public void run() {
				viewWidth = root.getWidth();
			}
		});
		viewPager = (ViewPager) contentView.findViewById(R.id.vp_guide);
		contentView.findViewById(R.id.btn_skip).setOnClickListener(this);
		setupListeners();

		// Paired with the unregister in onDestroyView, so events reach the pager only while the
		// view exists.
		EventBus.getDefault().register(this);

		return contentView;
	}

	/**
	 * 设置Pager
	 */
	private void setupPager() {
		// Child fragment manager because the pages are nested fragments; the first page's
		// animation is posted since onPageSelected is not called for the initial page.
		GuidePagerAdapter adapter = new GuidePagerAdapter(getChildFragmentManager());
		adapter.setFragments(pages);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				((UrinalysisGuideAnimation) pages[0]).startAnimation(userDragged);
			}
		});
	}

	private void setupListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Without Bluetooth LE nothing is posted or animated; the posted event also
				// returns to onEventMainThread here, asking for the page already selected.
				if (isBluetoothLeSupported()) {
					UrinaStateEvent state = new UrinaStateEvent();
					state.state = position;
					EventBus.getDefault().post(state);
					((UrinalysisGuideAnimation) pages[position]).startAnimation(userDragged);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		// The listener feeds events to the pager itself and returns its result, so it can withhold
		// moves on the last page.
		viewPager.setOnTouchListener(new GuideTouchListener());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setupPager();

		if (!isBluetoothLeSupported()) {
			showUnsupportedDialog(-1);
		}
	}

	private boolean isBluetoothLeSupported() {
		// Asks the package manager for the FEATURE_BLUETOOTH_LE system feature.
		return measureActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_skip) {
			measureActivity.startConnect(null);
		} else if (id == com.sellarel.widget.R.id.actionbar_left) {
			getActivity().finish();
		} else if (id == com.sellarel.mchat.R.id.ll_action_title) {
			measureActivity.switchUser();
		}
	}

	private class GuideTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// 该事件为滑动事件，则标注用户进行了滑动页面操作
				userDragged = true;
			}

			if (currentPage != 2) {
				return viewPager.onTouchEvent(event);
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getRawX();
					connectRequested = false;
					return viewPager.onTouchEvent(event);
				case MotionEvent.ACTION_MOVE:
					float x = touchDownX - event.getRawX();
					// Example: a view 1080 px wide gives 1080 / 3 = 360, so a move more than 360
					// px left of the down point starts connecting once and that move is not passed
					// to the pager; with width still 0 any leftward move counts.
					if (x > viewWidth / 3) {
						if (!connectRequested) {
							connectRequested = true;
							measureActivity.startConnect(null);
						}
						return false;
					}
					return viewPager.onTouchEvent(event);
				}
			}
			return viewPager.onTouchEvent(event);
		}
	}

	@Override
	public void handleDeviceMessage(Message msg) {

	}

	private void createUnsupportedDialog(String title, String content, int errorCode) {
		// Built once with a fixed message; both buttons finish the host, so there is no way to
		// continue.
		if (unsupportedDialog == null) {
			final ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

				@Override
				public void onConfirm() {
					unsupportedDialog.dismiss();
					measureActivity.finish();
				}

				@Override
				public void onCancel() {
					unsupportedDialog.dismiss();
					measureActivity.finish();
				}
			};

			unsupportedDialog = new ConfirmDialog(measureActivity, 0, listener, title, "设备不支持蓝牙4.0," + "无法检测尿检", "退出测量", null).create();
		}
	}

	private void showUnsupportedDialog(int error) {
		// Shown only while attached and the host is not finishing; repeat calls reuse the same
		// dialog.
		if (isDetached()) {
			return;
		} else if (measureActivity != null) {
			if (measureActivity.isFinishing())
				return;
			else if (unsupportedDialog == null) {
				createUnsupportedDialog("提示", null, error);
			}
			unsupportedDialog.show();
		}
	}

	@Override
	public void handleBack() {
		measureActivity.finish();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(UrinaStateEvent state) {
		// Delivered on the main thread; values 0 to 2 select that page, and 3, one past the last,
		// starts connecting. After any drag every event is ignored so the pager follows the user.
		if (userDragged)
			return;

		if (state.state != 3)
			viewPager.setCurrentItem(state.state);
		else
			measureActivity.startConnect(null);
	}

}
