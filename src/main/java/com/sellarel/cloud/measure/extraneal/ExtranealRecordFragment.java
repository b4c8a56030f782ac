/*
 * Shows the dialysis records stored locally for the current day: summary totals at the top and the
 * records in a RecyclerView below. onViewCreated reads the records and rebuilds the adapter, and
 * onStart does both again, each time replacing the records list. onVisible installs a custom
 * action bar with a back button in the host MeasureActivity. The "more" view opens the data center
 * of the module registered for DeviceType2.DF.
 */
package com.sellarel.cloud.measure.extraneal;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.extraneal.adapter.RecordAdapter;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealListController;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealSyncController;
import com.sellarel.mcloud.data.bean.dbtable.Extraneal;
import com.sellarel.mcloud.kidney.databinding.FragmentExtranealRecordBinding;
import com.sellarel.profile.R;
import com.sellarel.widget.SimpleItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExtranealRecordFragment extends MeasureBaseFragment implements
		View.OnClickListener {

	/**
	 * This screen does nothing with device messages.
	 */
	@Override
	public void handleDeviceMessage(Message msg) {

	}

	private FragmentExtranealRecordBinding recordBinding;
	RecordAdapter recordAdapter;

	ExtranealSyncController extranealService;

	List<Extraneal> records = new ArrayList<Extraneal>();
	private MeasureActivity activity;

	public static ExtranealRecordFragment newInstance(Bundle param) {
		ExtranealRecordFragment fragment = new ExtranealRecordFragment();
		fragment.setArguments(param);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a MeasureActivity, or this cast throws.
		activity = (MeasureActivity) context;
		extranealService = new ExtranealSyncController();
	}

	@Override
	protected void onVisible() {
		ActionBar mActionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		TextView title = (TextView) mView.findViewById(R.id.actionbar_title);
		title.setText("");
		ImageButton mLeftButton = (ImageButton) mView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		mLeftButton
				.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		mLeftButton.setOnClickListener(this);

		mActionBar.setCustomView(mView, params);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		if (mActionBar.getCustomView() != null) {
			// The custom view's parent is cast to Toolbar so its content insets can be zeroed and
			// the bar can span the full width.
			if (mActionBar.getCustomView().getParent() != null) {
				Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
				parent.setContentInsetsAbsolute(0, 0);
			}
		}
		// setElevation is only called on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mActionBar.setElevation(0.0F);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		recordBinding = DataBindingUtil.inflate(inflater, com.sellarel.mcloud.rafy.R.layout.fragment_extraneal_record, container, false);
		return recordBinding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The list is configured before records are loaded and the adapter is attached; listeners
		// come last.
		setupRecordList();
		loadTodayRecords();
		refreshList();
		setupListeners();
	}

	private void setupRecordList() {
		// 初始化护理记录列表

		recordBinding.rvRecords.setLayoutManager(new LinearLayoutManager(getContext()));

		recordBinding.rvRecords.addItemDecoration(new SimpleItemDecoration(getContext()));
		recordBinding.rvRecords.setItemAnimator(new DefaultItemAnimator());

		recordBinding.rvRecords.setHasFixedSize(true);
	}

	private void setupListeners() {
		recordBinding.tvMore.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs after onViewCreated on first display too, so the initial load happens twice; it
		// also picks up changes made elsewhere when the screen returns.
		loadTodayRecords();
		refreshList();

	}

	private void loadTodayRecords() {
		// Today's date is passed as formatted text; the result may be null, which is handled
		// below.
		records = new ExtranealListController().readOneDay(new SimpleDateFormat("", Locale.getDefault()).format(new Date()));
		// The sizes are reset to 26 on every load, because a previous load may have shrunk them.
		recordBinding.tvTimes.setTextSize(26);
		recordBinding.tvInjectTotal.setTextSize(26);
		recordBinding.tvDrainageTotal.setTextSize(26);
		recordBinding.tvUltrafiltration.setTextSize(26);
		// 更新上面统计的值
		if (records != null && !records.isEmpty()) {
			int ezlIntakeCount = 0;
			int ezlOutputCount = 0;
			// Index of the last record with drainage above 0; it stays -1 if none has drainage.
			int truePosition = -1;
			for (int i = 0; i < records.size(); i++) {
				Extraneal holder = records.get(i);
				if (holder.getDrainage() > 0) {
					truePosition = i;
				}
			}

			// Totals cover only records up to truePosition. With drainages 500, 0, 600, 0,
			// truePosition is 2, the first three records are summed and the count shows 3. If no
			// record has drainage, every total is 0.
			for (int i = 0; i < truePosition + 1; i++) {
				Extraneal holder = records.get(i);
				ezlIntakeCount = ezlIntakeCount + holder.getInject();
				ezlOutputCount = ezlOutputCount + holder.getDrainage();
			}
			recordBinding.tvTimes.setText(String.valueOf(truePosition + 1));
			recordBinding.tvInjectTotal.setText(String.valueOf(ezlIntakeCount));
			recordBinding.tvDrainageTotal.setText(String.valueOf(ezlOutputCount));
			// Ultrafiltration is drainage minus inject; 6600 drained against 6000 injected shows
			// 600.
			recordBinding.tvUltrafiltration.setText(String.valueOf(ezlOutputCount - ezlIntakeCount));

			// Text longer than 4 characters gets size 104 divided by its length, matching 26 at
			// four characters; for example, 5 characters give 20.8 and 8 characters give 13.
			if (recordBinding.tvTimes.getText().length() > 4) {
				recordBinding.tvTimes.setTextSize(104.0F / recordBinding.tvTimes.getText().length());
			}
			if (recordBinding.tvInjectTotal.getText().length() > 4) {
				recordBinding.tvInjectTotal.setTextSize(104.0F / recordBinding.tvInjectTotal.getText().length());
			}
			if (recordBinding.tvDrainageTotal.getText().length() > 4) {
				recordBinding.tvDrainageTotal.setTextSize(104.0F / recordBinding.tvDrainageTotal.getText().length());
			}
			if (recordBinding.tvUltrafiltration.getText().length() > 4) {
				recordBinding.tvUltrafiltration.setTextSize(104.0F / recordBinding.tvUltrafiltration.getText().length());
			}
			recordBinding.layoutRecords.setVisibility(View.VISIBLE);
			recordBinding.layoutEmpty.setVisibility(View.GONE);
		} else {
			recordBinding.tvTimes.setText("--");
			recordBinding.tvInjectTotal.setText("--");
			recordBinding.tvDrainageTotal.setText("--");
			recordBinding.tvUltrafiltration.setText("--");
			recordBinding.layoutRecords.setVisibility(View.GONE);
			recordBinding.layoutEmpty.setVisibility(View.VISIBLE);
		}

	}

	private void refreshList() {
		if (recordAdapter == null) {
			recordAdapter = new RecordAdapter(records);
			recordBinding.rvRecords.setAdapter(recordAdapter);
		} else {
			// The adapter keeps a copy of the list it was given, so a reload needs a new one.
			recordAdapter = new RecordAdapter(records);
			recordBinding.rvRecords.setAdapter(recordAdapter);
		}

		// Posting defers the scroll until after the pending layout, so the view ends at the top
		// once the new list content has been laid out.
		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				recordBinding.scrollView.scrollTo(0, 0);
			}
		});

	}

	@Override
	public void handleBack() {
		activity.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case com.sellarel.widget.R.id.actionbar_left:
				handleBack();
				break;
			case com.sellarel.mcloud.rafy.R.id.tv_more:
				// Opens the data center of the module registered for DeviceType2.DF from this
				// activity.
				DefaultModuleManager.getInstance().getModuleByType(DeviceType2.DF).toDataCenter(getActivity());
				break;

			default:
				break;
		}
	}
}
