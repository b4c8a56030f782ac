/*
 * Shows a patient's lab and exam report sheets from a chosen time window, with an optional filter
 * by sheet class. The host activity supplies the account and patient list when the fragment
 * attaches. A PatientSelector reports the chosen patient, and that triggers loadSheets. loadSheets
 * sends two requests, JY and JC, and each response is appended to allSheets, re-sorted by time,
 * pushed to the adapter and filtered again by the selected type. A generation counter drops
 * responses from loads that a newer load has replaced, and tapping a sheet opens the activity's
 * detail screen chosen by the sheet's phylum.
 */
package com.sellarel.cloud.hospital.sheet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.hospital.HospitalService;
import com.sellarel.cloud.hospital.R;
import com.sellarel.cloud.hospital.bean.HisJCSheetList;
import com.sellarel.cloud.hospital.bean.HisJYSheetList;
import com.sellarel.cloud.hospital.bean.HisPatientList;
import com.sellarel.cloud.hospital.bean.HisSheetInfo;
import com.sellarel.cloud.hospital.patient.HisPatientActivity;
import com.sellarel.cloud.hospital.patient.PatientSelector;
import com.sellarel.cloud.hospital.sheet.adapter.SheetListAdapter;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.widget.ChoiceDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HisSheetListFragment extends BaseFragment implements OnClickListener {
	private HisSheetActivity activity;
	private Account account;
	private HisPatientList patientList;
	private HisPatientList.Patient selectedPatient;
	private RecyclerView sheetRecyclerView;
	private TimeRange timeRange;
	private SheetListAdapter sheetAdapter;
	private TextView emptyHintView;
	private ImageView emptyHintImage;
	private PatientSelector patientSelector;
	private TextView patientNameView;
	private TextView threeMonthButton;
	private TextView sixMonthButton;
	private TextView twelveMonthButton;
	private RelativeLayout nameLayout;
	private RelativeLayout typeLayout;

	private TextView typeNameView;

	/**
	 * Starts as "全部", which filterSheetsByType treats as no filter and indexOfSelectedType maps to
	 * dialog position 0.
	 */
	private String selectedType = "全部";
	/**
	 * Chosen by the three time buttons; getTimeRangeDays turns each value into 30, 182 or 366
	 * days.
	 */
	enum TimeRange {
		TIME_1_MONTH, TIME_3_MONTH, TIME_12_MONTH
	}

	/**
	 * Collects the results of both requests of the current load; loadSheets clears it at the start
	 * of each load.
	 */
	private List<HisSheetInfo> allSheets = new ArrayList<HisSheetInfo>();
	/**
	 * Holds the type-filtered list given to the adapter, and buildSheetTypes also overwrites it
	 * with a sorted copy of allSheets.
	 */
	private List<HisSheetInfo> filteredSheets = new ArrayList<HisSheetInfo>();
	private List<String> sheetTypes = new ArrayList<String>();
	/**
	 * Goes up by one on each loadSheets call; callbacks compare the value they captured against
	 * it, so only the newest load's responses are applied.
	 */
	private int loadGeneration;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The fragment only works inside HisSheetActivity, because any other host makes this cast
		// throw ClassCastException.
		activity = (HisSheetActivity) context;
		account = activity.getAccount();
		patientList = activity.getPatientList();

		// 默认1个月
		timeRange = TimeRange.TIME_1_MONTH;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.activity_sheet_list, container, false);
		// Sets up the action bar; this call only touches the activity's action bar, not the views
		// found below.
		onVisible();
		sheetRecyclerView = (RecyclerView) retView.findViewById(R.id.rlv_patient_list);
		emptyHintView = (TextView) retView.findViewById(R.id.tv_empty_list_hint);
		emptyHintImage = (ImageView) retView.findViewById(R.id.img_empty_hint);
		patientNameView = (TextView) retView.findViewById(R.id.patient_name);

		threeMonthButton = (TextView) retView.findViewById(R.id.time_3_month);
		sixMonthButton = (TextView) retView.findViewById(R.id.time_6_month);
		twelveMonthButton = (TextView) retView.findViewById(R.id.time_12_month);
		nameLayout = (RelativeLayout) retView.findViewById(R.id.ll_name);
		typeLayout = (RelativeLayout) retView.findViewById(R.id.ll_type);
		typeNameView = (TextView) retView.findViewById(R.id.type_name);
		// 对于时间范围的选择点击区域
		initTimeButtons();
		// The views and the adapter must exist before initPatientSelector, because a patient reported
		// during the selector refresh goes straight into loadSheets and the adapter.
		initSheetList();

		initPatientSelector();
		initTypeSelector();

		return retView;
	}

	@Override
	protected void onVisible() {

		ActionBar actionBar = activity.getSupportActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(//
				ActionBar.LayoutParams.MATCH_PARENT, //
				ActionBar.LayoutParams.MATCH_PARENT, //
				Gravity.CENTER);//
		View customActionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image,
				null);
		ImageButton homeImageButton = (ImageButton) customActionBarView.findViewById(R.id.actionbar_left);
		TextView titleView = (TextView) customActionBarView.findViewById(R.id.actionbar_title);
		ImageButton messageImageButton = (ImageButton) customActionBarView.findViewById(R.id.actionbar_right);
		homeImageButton.setImageResource(R.drawable.public_ic_back);
		messageImageButton.setVisibility(View.GONE);
		titleView.setTextColor(Color.WHITE);
		titleView.setText("报告单列表");

		// Both buttons go to onClick, which finishes the activity; the right button is hidden
		// anyway.
		homeImageButton.setOnClickListener(this);
		messageImageButton.setOnClickListener(this);

		actionBar.setCustomView(customActionBarView, layoutParams);

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its content insets are set to zero, so
		// the custom bar spans the full width.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}

	}

	private void initPatientSelector() {

		// Picked and changed events always switch the patient and reload, while onPatientSelected
		// only applies while no patient is chosen, so a later default cannot replace the user's
		// choice.
		patientSelector = new PatientSelector(activity, account, new PatientSelector.OnPatientChangeListener() {
			@Override
			public void onPatientPicked(HisPatientList.Patient patient) {
				selectPatient(patient);
			}

			@Override
			public void onPatientChanged(HisPatientList.Patient patient) {
				selectPatient(patient);

			}

			@Override
			public void onPatientSelected(HisPatientList.Patient patient) {

				if (selectedPatient == null) {
					selectPatient(patient);
				}
			}
		});

		patientSelector.refresh();

		// 点击就诊人名称弹出就诊人选择
		nameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				patientSelector.showPatientPicker();
			}
		});

		// 点击空列表提示进入就诊人页面
		emptyHintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result of this screen comes back through onActivityResult, which passes it
				// to patientSelector.
				HisPatientActivity.startWithPatient(activity, account, 1002, selectedPatient);
			}
		});
	}

	/**
	 * Expects a non-null patient because its name is read directly; every call also reloads the
	 * sheets.
	 */
	private void selectPatient(HisPatientList.Patient patient) {
		this.selectedPatient = patient;
		patientNameView.setText(this.selectedPatient.name);
		loadSheets();
	}
	private void initTypeSelector() {


		typeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The type list is rebuilt on each tap so the dialog matches the current
                // allSheets.
                buildSheetTypes();
                showTypeDialog();

			}

		});
	}
	/**
	 * Sorts a copy by nameComparator and adds each sheetClass that differs from the one before it,
	 * so classes are listed once when the comparator groups them. Example: classes B, A, B sort to
	 * A, B, B and give 全部, A, B.
	 */
	private void buildSheetTypes() {
		//初始化报告类型
		String lastType = "全部";
		sheetTypes.clear();
		sheetTypes.add("全部");
		// With no sheets, only the "全部" entry remains.
		if(allSheets.size() == 0){
			return;
		}
		filteredSheets.clear();
		filteredSheets.addAll(allSheets);
		Collections.sort(filteredSheets, HisSheetInfo.nameComparator);
		for(HisSheetInfo sheet:filteredSheets){
			if(sheet.sheetClass.equals(lastType)){
				continue;
			}else{
				lastType = sheet.sheetClass;
				sheetTypes.add(lastType);
			}

		}
	}
	/**
	 * Returns the position of selectedType in sheetTypes, or 0 when it is missing, for example
	 * after a reload that no longer has that class.
	 */
	private int indexOfSelectedType(){
		int index = 0;
		for(String type:sheetTypes){
			if(type.equals(selectedType)){
				return index;
			}
			index++;
		}
		return 0;
	}
	/*
	*弹出类型选择对话框
	* */
	private void showTypeDialog(){
		ChoiceDialog dialog=new ChoiceDialog(activity,0,0,"选择类型","确定","取消");
		dialog.setItems(sheetTypes.toArray(new String[sheetTypes.size()]),indexOfSelectedType());
		dialog.setListener(new ChoiceDialog.ChoiceDialogListener() {
			@Override
			public void onChoiceSelected(int pos) {

				// Position 0 is always "全部", so the full allSheets list is shown without a filter.
				if(pos==0){
					selectedType = "全部";
					typeNameView.setText(selectedType);
					sheetAdapter.setSheets(allSheets);
				}else{
					String type = sheetTypes.get(pos);
					selectedType = type;
					filterSheetsByType();
				}

			}
		});
		dialog.show();
	}

	private void filterSheetsByType(){
		// Does nothing for the all selection, so the adapter keeps the allSheets list its caller
		// already set.
		if(null == selectedType || selectedType.equals("全部")){
			return;
		}
		typeNameView.setText(selectedType);
		filteredSheets.clear();
		for(HisSheetInfo info:allSheets){
			if(info.sheetClass.equals(selectedType)){
				filteredSheets.add(info);
			}
		}
		sheetAdapter.setSheets(filteredSheets);
	}
	private void initTimeButtons() {
		updateTimeButtons();

		View.OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Each button sets its own range; then the highlight is updated and the sheets are
				// reloaded for the new window.
				if (id == R.id.time_3_month) {
					timeRange = TimeRange.TIME_1_MONTH;
				} else if (id == R.id.time_6_month) {
					timeRange = TimeRange.TIME_3_MONTH;
				} else if (id == R.id.time_12_month) {
					timeRange = TimeRange.TIME_12_MONTH;
				}

				updateTimeButtons();
				loadSheets();
			}
		};

		threeMonthButton.setOnClickListener(listener);
		sixMonthButton.setOnClickListener(listener);
		twelveMonthButton.setOnClickListener(listener);
	}

	/**
	 * All three backgrounds are cleared first so that only the button for the current range stays
	 * highlighted.
	 */
	private void updateTimeButtons() {
		// 清除现有背景样式
		threeMonthButton.setBackground(null);
		sixMonthButton.setBackground(null);
		twelveMonthButton.setBackground(null);

		switch (timeRange) {
		case TIME_1_MONTH:
			threeMonthButton.setBackground(getResources().getDrawable(R.drawable.check_item_select_2));
			break;
		case TIME_3_MONTH:
			sixMonthButton.setBackground(getResources().getDrawable(R.drawable.check_item_select_2));
			break;
		case TIME_12_MONTH:
			twelveMonthButton.setBackground(getResources().getDrawable(R.drawable.check_item_select_2));
			break;
		}
	}

	private void initSheetList() {
		sheetAdapter = new SheetListAdapter(activity);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		sheetRecyclerView.setAdapter(sheetAdapter);
		sheetRecyclerView.setLayoutManager(layoutManager);
		sheetAdapter.setOnSheetClickListener(new SheetListAdapter.SheetClickListener() {
			@Override
			public void onSheetClick(HisSheetInfo sheet) {
				switch (sheet.phylum) {
				case JC:
					activity.showJCDetail(sheet);
					break;
				case JY:
					activity.showJYDetail(sheet);
					break;
				}
			}
		});

		// Starts with the list visible and the empty hints hidden until a load finishes.
		setEmptyState(false);
	}

	private void setEmptyState(boolean empty) {
		if (empty) {
			sheetRecyclerView.setVisibility(View.GONE);
			emptyHintImage.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.VISIBLE);
		} else {
			sheetRecyclerView.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.GONE);
			emptyHintImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs a non-null selectedPatient; joins the name, the hospital card number and the range
	 * text with CRLF line breaks.
	 */
	private String buildEmptyMessage() {
		String rangeText = "";
		switch(timeRange) {
		case TIME_1_MONTH:
			rangeText = "一个月内";
			break;
		case TIME_3_MONTH:
			rangeText = "六个月内";
			break;
		case TIME_12_MONTH:
			rangeText = "一年内";
			break;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("没有就诊人");
		sb.append(selectedPatient.name);
		sb.append("(");
		sb.append(selectedPatient.hospitalCardNo);
		sb.append(")\r\n");
		sb.append(rangeText);
		sb.append("\r\n的检验或检查报告单");
		return sb.toString();
	}

	/**
	 * Example: TIME_3_MONTH gives 182, which loadSheets turns into a start date 182 days before
	 * now.
	 */
	private int getTimeRangeDays() {
		int days = 0;

		switch (timeRange) {
		case TIME_1_MONTH:
			days = 30;
			break;
		case TIME_3_MONTH:
			days = 182;
			break;
		case TIME_12_MONTH:
			days = 366;
			break;

		}

		return days;
	}

	private void loadSheets() {
		String username = account.getPhone();
		// 86400000 is milliseconds per day; the long literal keeps the product in long, since 366
		// days, which is 31,622,400,000 ms, would overflow int.
		long start = System.currentTimeMillis() - getTimeRangeDays() * 86400000L;
		long end = System.currentTimeMillis();
		String startDay = DateUtils.formatTime(start, DateUtils.DATE_PATTERN);
		String endDay = DateUtils.formatTime(end, DateUtils.DATE_PATTERN);

		// Captured as a final local so the callbacks can tell whether a newer load has started
		// since this one.
		final int generation = ++loadGeneration;
		// Cleared once before both requests so their two results add up to a fresh list.
		allSheets.clear();

		addSubscription(HospitalService
				.getJYSheets(username, //
						selectedPatient.phone, //
						selectedPatient.IDCard, selectedPatient.name, //
						selectedPatient.hospitalCardNo, startDay, endDay) //
				.subscribe(new ProgressSubScribe(activity) {
					@Override
					public void onNext(Object t) {
						HisJYSheetList sheetList = (HisJYSheetList) t;
						handleSheetList(sheetList);
					}

					public void handleSheetList(HisJYSheetList sheetList) {
						super.onNext(sheetList);
						List<HisSheetInfo> sheetInfos = sheetList.getSheetInfoList();
						// Responses from an earlier load are dropped here, after super.onNext has
						// already run for them.
						if (generation == loadGeneration) {
							onSheetsLoaded(sheetInfos);
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);

					}
				}));

		addSubscription(HospitalService
				.getJCSheets(username, //
						selectedPatient.phone, //
						selectedPatient.IDCard, selectedPatient.name, //
						selectedPatient.hospitalCardNo, startDay, endDay) //
				.subscribe(new ProgressSubScribe(activity) {
					@Override
					public void onNext(Object t) {
						HisJCSheetList sheetList = (HisJCSheetList) t;
						handleSheetList(sheetList);
					}

					public void handleSheetList(HisJCSheetList sheetList) {
						super.onNext(sheetList);
						List<HisSheetInfo> sheetInfos = sheetList.getSheetInfoList();
						// Same generation check as the JY request, so a stale JC response cannot
						// be mixed into the newer patient's or range's list.
						if (generation == loadGeneration) {
							onSheetsLoaded(sheetInfos);
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
					}
				}));
	}

	/**
	 * Runs once per response, so after both arrive allSheets holds JY and JC sheets merged and
	 * sorted by timeComparator; a null list still refreshes the adapter and the empty view.
	 */
	private void onSheetsLoaded(List<HisSheetInfo> sheets) {
		if (null != sheets) {
			allSheets.addAll(sheets);

			Collections.sort(allSheets, HisSheetInfo.timeComparator);
		}

		sheetAdapter.setSheets(allSheets);

		updateEmptyView();
		// Applies the chosen type again after each response, so a type filter stays in place
		// across reloads.
		filterSheetsByType();
	}

	/**
	 * Toggles only the hint views; unlike setEmptyState, it leaves the visibility of the recycler
	 * view unchanged.
	 */
	private void updateEmptyView() {
		if (allSheets.isEmpty()) {
			emptyHintView.setText(buildEmptyMessage());

			emptyHintImage.setVisibility(View.VISIBLE);
			emptyHintView.setVisibility(View.VISIBLE);
		} else {
			emptyHintImage.setVisibility(View.GONE);
			emptyHintView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads for the current patient on every resume, for example after coming back from a
		// detail or patient screen.
		if (selectedPatient != null) {
			selectPatient(selectedPatient);
		}
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to the selector, which may then report a patient through the
		// listener and trigger a reload.
		patientSelector.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
