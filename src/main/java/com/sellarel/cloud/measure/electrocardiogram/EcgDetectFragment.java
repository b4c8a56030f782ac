/*
 * Lets the user pick an electrode setup and a channel for ECG measurement, stores each choice in
 * the "EcgMeasureConfigure" preferences and passes it on to EcgMeasureController. onCreateView
 * builds the views, opens the preferences and calls loadSettings, which shows the saved choices.
 * Tapping a settings row opens a single-choice dialog. The choice is held in selectedIndex until
 * the submit button saves it and applies it. The back button closes the host MeasureActivity, so
 * that reference must be set by onAttach before the action bar or any click handler runs.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.profile.R;

public class EcgDetectFragment extends BaseEcgFragment implements OnClickListener {

	private MeasureActivity activity;
	private LinearLayout electrodeSetting;
	private LinearLayout aisleSetting;
	private TextView electrodeText;
	private TextView aisleText;
	private CheckBox switchCheck;
	/**
	 * The array order is part of the stored format: the saved "tvElectrode" value is an index into
	 * this array, and the submit handler converts it to a channel as 3 - index.
	 */
	private String[] electrodeItems = { "七电极", "五电极", "三电极" };
	/**
	 * The saved "tvAisle" value is an index into this array, and the submit handler passes index +
	 * 1 to setDisplayMode.
	 */
	private String[] aisleItems = { "通道一", "通道二", "通道三" };
	/**
	 * Shared by both dialogs. Each dialog reloads it from its own preference key before it shows,
	 * so a value left by the other dialog is never used.
	 */
	private int selectedIndex;
	private SharedPreferences prefs;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a MeasureActivity.
		this.activity = (MeasureActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; setupActionBar, handleBack and onClick dereference it and must only
		// run while attached.
		this.activity = null;
	}

	@Override
	protected void setupActionBar() {
		ActionBar actionBar = activity.getSupportActionBar();

		LayoutParams actionBarLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// Inflated with a null parent, so its sizing comes from actionBarLayout when setCustomView
		// attaches it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		ImageButton mLeftButton = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		TextView mTitle = (TextView) view.findViewById(R.id.actionbar_title);
		mLeftButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
		mTitle.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.rafy.R.color.selector_share_white_font));
		mTitle.setText("检测设置");
		mLeftButton.setOnClickListener(this);
		actionBar.setCustomView(view, actionBarLayout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Clears the toolbar's start and end insets so the custom view spans the full width. It
		// only runs when the view already has a parent, and it assumes that parent is a Toolbar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_detect, container, false);
		setupActionBar();
		electrodeSetting = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.linear_set1);
		electrodeSetting.setOnClickListener(this);
		aisleSetting = (LinearLayout) view.findViewById(com.sellarel.mcloud.rafy.R.id.linear_set2);
		aisleSetting.setOnClickListener(this);
		electrodeText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_electrode);
		aisleText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.text_aisle);
		switchCheck = (CheckBox) view.findViewById(com.sellarel.mcloud.rafy.R.id.chexk_switch);
		prefs = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure",
				Context.MODE_PRIVATE);
		// Must run after the three views and prefs are assigned above, because it writes into all
		// of them.
		loadSettings();

		return view;
	}

	private void loadSettings() {
		// A missing key gives 0, the first item. A stored index outside 0..2 would throw
		// ArrayIndexOutOfBoundsException here and in the line for the channel.
		int index = prefs.getInt("tvElectrode", 0);
		String electrode = electrodeItems[index];
		electrodeText.setText(electrode);
		int aisleIndex = prefs.getInt("tvAisle", 0);
		String aisle = aisleItems[aisleIndex];
		aisleText.setText(aisle);
		Boolean check = prefs.getBoolean("chexk_switch", false);
		switchCheck.setChecked(check);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mcloud.rafy.R.id.linear_set1:
			showElectrodeDialog();
			break;
		case com.sellarel.mcloud.rafy.R.id.linear_set2:
			showAisleDialog();
			break;
		case com.sellarel.mcloud.rafy.R.id.text_contact:
			activity.switchUser();
			break;
		}

	}

	private void showElectrodeDialog() {
		// Preselects the saved electrode, so an earlier dialog that was dismissed without
		// submitting leaves nothing behind.
		selectedIndex = prefs.getInt("tvElectrode", 0);
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(electrodeItems, selectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only tracks the radio choice; nothing is saved or applied until the positive
				// button is pressed.
				selectedIndex = which;
			}
		}).setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				electrodeText.setText(electrodeItems[selectedIndex]);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("tvElectrode", selectedIndex);
				// commit writes synchronously, so loadSettings sees the new value the next time
				// the view is built.
				editor.commit();
				// Index 0 gives channel 3, index 1 gives 2 and index 2 gives 1. Unlike the channel
				// dialog, this goes through a static call.
				EcgMeasureController.setChannel(3 - selectedIndex);
			}
		}).show();
	}

	private void showAisleDialog() {
		selectedIndex = prefs.getInt("tvAisle", 0);
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(aisleItems, selectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectedIndex = which;
			}
		}).setPositiveButton(getString(com.sellarel.subscribe.R.string.public_submit), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				aisleText.setText(aisleItems[selectedIndex]);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("tvAisle", selectedIndex);
				editor.commit();
				// Maps index 0..2 to display mode 1..3; for example, choosing the second item sets
				// mode 2.
				EcgMeasureController.getInstance().setDisplayMode(selectedIndex+1);
			}
		}).show();
	}

	@Override
	public void handleBack() {
		// Closes the whole host activity, not just this fragment.
		activity.finish();
	}

	@Override
	public void handleDeviceMessage(Message message) {
		super.handleDeviceMessage(message);
	}
}
