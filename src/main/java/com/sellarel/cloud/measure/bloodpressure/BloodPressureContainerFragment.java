/*
 * Hosts the blood pressure history list inside a container and owns the action bar while it is
 * shown. The host activity is captured when the fragment attaches and is later used both to reach
 * its support action bar and to handle back navigation. After the activity is created, a
 * BloodPressureHistoryFragment is placed into the container through the child fragment manager.
 * The action bar shows a custom title and a back button, and clicks on that button are routed
 * through onClick to the activity's handleBack.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;

/**
 * BloodPressureHistoryFragment的宿主。
 * 
 * @see com.sellarel.cloud.measure.bloodpressure.BloodPressureHistoryFragment
 * 
 */
public class BloodPressureContainerFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Assigned in onAttach; the cast there throws ClassCastException if the host is not a
	 * MeasureDataActivity, so this fragment only works inside that activity.
	 */
	private MeasureDataActivity mdActivity;

	@Override
	protected void onVisible() {

		// Rebuilt each time the fragment becomes visible, so the title and back button replace
		// whatever custom view a sibling fragment installed.
		ActionBar actionBar = mdActivity.getSupportActionBar();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.actionbar_title);
		tvTitle.setText(getString(com.sellarel.mcloud.rafy.R.string.history_list_pressure_title));
		ImageButton mImgbtnBack = (ImageButton) view
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mImgbtnBack.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		mImgbtnBack.setOnClickListener(this);

		actionBar.setCustomView(view, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zeroing the Toolbar's content insets lets the MATCH_PARENT custom view span the full bar
		// width; the cast assumes the custom view's parent is a Toolbar.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater
				.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_container, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the container view exists, since the transaction targets an id inside the
		// inflated layout.
		showHistoryFragment();
	}

	private void showHistoryFragment() {
		Fragment fragment = new BloodPressureHistoryFragment();
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace rather than add, so a repeated call swaps the child instead of stacking a second
		// copy.
		ft.replace(com.sellarel.mcloud.rafy.R.id.fragment_container, fragment);
		// Allowing state loss avoids an exception if the host state was already saved, at the cost
		// of the transaction possibly not being restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from other views are ignored.
		if (v.getId() == com.sellarel.widget.R.id.actionbar_left) {
			goBack();
		}
	}

	private void goBack() {
		mdActivity.handleBack();
	}
}
