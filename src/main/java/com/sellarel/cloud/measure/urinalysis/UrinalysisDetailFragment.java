/*
 * Shows one stored urine test. onCreateView reads the measure UID argument and loads the record
 * through the share controller. It then fills the time, state image, item list, note and
 * data-centre row, or backs out when the record is missing or invalid. onVisible replaces the
 * action bar with a custom view whose back and share buttons, like the data-centre row, all go to
 * onClick. share() reuses the controller and record set in onCreateView, so onCreateView must have
 * run before the share button is pressed.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.urinalysis.adapter.UrinalysisResultAdapter;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisShareController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One saved urine test, found by the "measureUID" argument: its time, state, items (each opens
 * its explanation page) and note; it shares the test and, when not opened from the data centre,
 * leads to it.
 */
public class UrinalysisDetailFragment extends BaseMeasureFragment implements View.OnClickListener {

	/**
	 * Created in onCreateView. It loads the record there and shares it later from share().
	 */
	private UrinalysisShareController shareController;

	/**
	 * Null when no UID argument was given. share() passes this same object on.
	 */
	private Urinalysis urinalysis;

	@Override
	protected void onVisible() {
		ActionBar actionBar = measureActivity.getSupportActionBar();
		// The layout, ids and strings come from several modules' R classes. onClick matches on
		// these same ids, so the two must change together.
		View view = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		ImageButton left = (ImageButton) view.findViewById(com.sellarel.widget.R.id.actionbar_left);
		left.setImageResource(R.drawable.public_ic_back);
		left.setOnClickListener(this);
		ImageButton right = (ImageButton) view.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		right.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		right.setOnClickListener(this);
		((TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(R.string.result_details_title);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// setDisplayOptions replaces every display flag, so only the custom view stays: no default
		// title and no home icon.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// A Toolbar-backed action bar keeps a start inset; zeroing it lets the custom view span
		// the full width. The cast expects the parent to be a Toolbar.
		if (actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_urinalysis_detail, container, false);
		// A missing bundle or key leaves measureUid null, and the lookup below is then skipped.
		measureUid = getArguments() == null ? null : getArguments().getString("measureUID");
		shareController = new UrinalysisShareController();
		urinalysis = measureUid == null ? null : shareController.getByMeasureUID(measureUid);
		// On invalid data the fragment asks the activity to go back. It still returns the inflated
		// view, left unfilled, because onCreateView must return a view.
		if (!isValidData(urinalysis)) {
			measureActivity.handleBack();
			return view;
		}
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(DateUtils.formatDateTime(urinalysis.getMeasureTime()));
		((ImageView) view.findViewById(R.id.iv_uls_state)).setImageResource(UrinalysisModule.requireImageResId(urinalysis.getAbnormal()));
		// final so the click listener below can reach its adapter.
		final ListView items = (ListView) view.findViewById(R.id.lv_result);
		items.setAdapter(new UrinalysisResultAdapter(urinalysis));
		// an item opens its explanation page
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Positions follow the adapter's own order, so the item's key is looked up in
				// refShow to get the index the explanation page takes. A key absent from refShow
				// gives -1.
				Urinalysis.FactorItem item = (Urinalysis.FactorItem) items.getAdapter().getItem(position);
				UrinaItemActivity.start(getActivity(), Arrays.asList(Urinalysis.refShow).indexOf(item.key));
			}
		});
		((TextView) view.findViewById(R.id.tv_readme)).setText(urinalysis.getReadme());
		View moreData = view.findViewById(R.id.more_data_container);
		// When the history entry is hidden, the row also gets no click listener, so onClick's
		// data-centre branch cannot fire.
		if (measureActivity.isHideHistoryEntry()) {
			moreData.setVisibility(View.GONE);
		} else {
			((TextView) view.findViewById(com.sellarel.mchat.R.id.tv_content)).setText(R.string.more_urinalysis_data);
			moreData.setOnClickListener(this);
		}
		// A record without a record ID is passed as -1.
		measureActivity.showRecommendation(getChildFragmentManager(), UrinalysisModule.TYPE,
				urinalysis.getRecordID() == null ? -1L : urinalysis.getRecordID());
		return view;
	}

	@Override
	public void onClick(View v) {
		// The three ids come from three different R classes and must match the views that
		// registered this listener.
		int id = v.getId();
		if (id == com.sellarel.widget.R.id.actionbar_left) {
			measureActivity.handleBack();
		} else if (id == com.sellarel.mchat.R.id.actionbar_right) {
			share();
		} else if (id == R.id.more_data_container) {
			// The data centre is opened through whichever module is registered for the urine
			// device type.
			DefaultModuleManager.getInstance().getModuleByType(DeviceType2.URINE).toDataCenter(getActivity());
		}
	}

	/** Shares the stored copy of the test; a refusal (no network, not uploaded) is shown. */
	private void share() {
		// The key is the Urinalysis class name, the same key UlsSingleShare and UlsSinglePage read
		// from TemporaryData.
		HashMap<String, Urinalysis> map = new HashMap<String, Urinalysis>();
		map.put(Urinalysis.class.getName(), urinalysis);
		shareController.shareMeasure(getActivity(), map, new OnCompleteListener() {
			@Override
			public void onComplete(int code, Object result) {
				// The callback can arrive after the fragment has left its activity or while the
				// activity is finishing. The dialog is shown only when an activity is attached and
				// still running. Every completion code goes to the dialog manager unchanged.
				if (getActivity() != null && !getActivity().isFinishing()) {
					ErrorDialogManager.showErrorDialog(getActivity(), 13, code, true);
				}
			}
		});
	}
}
