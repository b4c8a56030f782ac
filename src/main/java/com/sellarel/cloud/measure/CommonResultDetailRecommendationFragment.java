/*
 * Shows entry rows under a measurement result: a more-data row that opens the data center for the
 * measurement type, a measurement-reference row that opens a knowledge page in a web view, and a
 * more-reading row that opens recoReading's more URL. onAttach turns the argument key into a title
 * string and a DeviceType2. onCreateView inflates the layout once and looks up the views.
 * onActivityCreated then attaches the adapter, decides whether the more-data row shows, and binds
 * clicks. The host must be a MeasureDataActivity, since onAttach casts to it and
 * updateMoreDataEntry reads its hide-history flag.
 */
package com.sellarel.cloud.measure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.home.WebViewActivity;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.data.bean.dbtable.CommonResultDetailRecoReading;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.FullyLinearLayoutManager;
import com.sellarel.widget.SimpleItemDecoration;

/** 测量结果详情推荐 */
public class CommonResultDetailRecommendationFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set by the cast in onAttach; updateMoreDataEntry asks it whether the history entry is
	 * hidden.
	 */
	private MeasureDataActivity activity;
	/** 血压 血氧 */
	private DeviceType2 measureType;
	/**
	 * Kept raw: an unknown key still maps to blood pressure below, but only the exact key "df"
	 * hides the measurement-reference row in bindListeners.
	 */
	private String measureTypeKey;// bp,oxy
	/**
	 * Text of the more-data row; stays 0 when the arguments or the type key are absent.
	 */
	private int titleResId;
	/** 测量记录ID */
	private long recordId;

	private MeasureManager controller;
	private CommonResultDetailRecoReading recoReading;

	private TextView articleTitleView;
	private RecyclerView recyclerView;
	private ReadingItemAdapter adapter;

	// 更多数据
	private TextView moreDataText;
	// 测量说明
	private RelativeLayout measureRefLayout;
	// 推荐文章
	private LinearLayout recoArticlesLayout;

	private LinearLayout essayLayout;
	// 更多数据
	private RelativeLayout moreDataLayout;

	/**
	 * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
	 */
	private View rootView;
	public final static String TAG = CommonResultDetailRecommendationFragment.class.getSimpleName();

	/**
	 * bundle的数据，在onAttach中收集
	 */
	@SuppressLint("NewApi")
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// The labeled block lets missing arguments jump past all parsing with break render,
		// leaving type, key, title and record id at their defaults.
		render: {
			// Throws ClassCastException if the host is any other activity type.
			this.activity = (MeasureDataActivity) activity;
			controller = MeasureManager.getInstance();

			Bundle args = getArguments();
			if (args == null) {
				break render;
			}

			if (args.containsKey("key_measure_type")) {
				// The "bp" default applies when the key is present but mapped to null, so that
				// case also becomes blood pressure.
				measureTypeKey = args.getString("key_measure_type", "bp");
				switch (measureTypeKey) {
				case "bp":// 血压
					titleResId = R.string.more_bloodpressure_data;
					measureType = DeviceType2.BP;
					break;
				case "oxy":// 血氧
					titleResId = R.string.more_bloodoxygen_data;
					measureType = DeviceType2.OXY;
					break;
				case "oxyl":// 血氧长程
					titleResId = R.string.more_bloodoxygenlong_data;
					measureType = DeviceType2.OXYL;
					break;
				case "bs":// 血糖
					titleResId = R.string.more_bloodsugar_data;
					measureType = DeviceType2.BS;
					break;
				case "fh":// 胎心
					titleResId = R.string.more_fetalheart_data;
					measureType = DeviceType2.FH;
					break;
				case "fhm":// 胎心宫缩
					titleResId = R.string.more_fetalmonitor_data;
					measureType = DeviceType2.FHM;
					break;
				case "fm":// 胎动
					titleResId = R.string.more_fetalmovement_data;
					measureType = DeviceType2.FM;
					break;
				case "et":
					titleResId = R.string.more_body_temperature_data;
					measureType = DeviceType2.ET;
					break;
				case "weight":// 称重
					titleResId = R.string.more_weight_data;
					measureType = DeviceType2.WEIGHT;
					break;
				case "ua":// 尿常规
					titleResId = R.string.more_urinalysis_data;
					measureType = DeviceType2.URINE;
					break;
				case "up"://尿蛋白
					titleResId = R.string.more_up_data;
					measureType = DeviceType2.UP;
					break;
				case "df":// 腹膜透析
					titleResId = R.string.pd_more_data;
					measureType = DeviceType2.DF;
					break;
				// Unrecognised keys fall back to blood pressure, e.g. "xyz" gives
				// more_bloodpressure_data and BP, while measureTypeKey stays "xyz".
				default:
					titleResId = R.string.more_bloodpressure_data;
					measureType = DeviceType2.BP;
					break;
				}
			}

			if (args.containsKey("key_record_id")) {
				// Stays 0 when the argument is missing.
				recordId = args.getLong("key_record_id", 0);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		controller = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A retained view is reused instead of inflated again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.common_result_detail_fragment, container, false);
		}
		// Runs on every call, so the fields point at the views of the reused layout.
		initViews(rootView);
		// The reused view may still be attached to the previous container; returning it with a
		// parent would make the framework's addView throw IllegalStateException.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews(View view) {

		moreDataText = (TextView) view.findViewById(R.id.tv_crdf_more_data);
		articleTitleView = (TextView) view.findViewById(R.id.tv_article_title);
		recyclerView = (RecyclerView) view.findViewById(R.id.rv_crdf_rec_reading);
		// The next line always installs a manager, so this check adds the divider decoration only
		// on the first pass and repeated calls don't stack decorations.
		if (recyclerView.getLayoutManager() == null) {
			recyclerView.addItemDecoration(new SimpleItemDecoration(getActivity()));
		}
		recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);
		recyclerView.setNestedScrollingEnabled(false);

		moreDataLayout = (RelativeLayout) view.findViewById(R.id.rl_crdf_more_data);
		measureRefLayout = (RelativeLayout) view.findViewById(R.id.rl_crdf_measure_ref);
		essayLayout = (LinearLayout) view.findViewById(R.id.ll_crdf_more_essay);
		recoArticlesLayout = (LinearLayout) view.findViewById(R.id.ll_crdf_reco_articles);
	}

	/**
	 * All three rows route to onClick; must run after initViews has filled the layout fields.
	 */
	private void bindListeners() {

		moreDataLayout.setOnClickListener(this);
		measureRefLayout.setOnClickListener(this);
		essayLayout.setOnClickListener(this);

		// 如果是pd,则没有测量参考设置这个
		if (TextUtils.equals("df", measureTypeKey))
			measureRefLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {

		// Dispatches by view id; clicks on any other view do nothing.
		switch (view.getId()) {
		case R.id.ll_crdf_more_essay:
			openMoreReading();
			break;
		case R.id.rl_crdf_more_data:
			MeasureFactory.getModuleByType(measureType).toDataCenter(getActivity());
			break;
		case R.id.rl_crdf_measure_ref:
			openMeasureReference();
			break;
		}

	}

	private void openMeasureReference() {
		String url = MeasureFactory.getModuleByType(measureType).getMeasureFragmentProxy().getKnowledgeUrl();
		// A blank knowledge URL makes the reference row do nothing.
		if (StringUtil.isBlank(url)) {
			return;
		}
		/* 测量参考 */
		WebViewActivity.startWithActionType(getActivity(), url, getString(R.string.result_detail_measure_analysis_reference), 1);
	}

	private void openMoreReading() {

		// Tapping more-reading does nothing while recoReading is null.
		if (recoReading == null) {
			return;
		}
		WebViewActivity.start(getActivity(), recoReading.getMoreUrl());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Both steps need the views found in onCreateView, which has already run by this callback.
		initRecycler();

		bindListeners();
	}

	/**
	 * 初始化recycler
	 */
	private void initRecycler() {

		// The adapter outlives view recreation and is reattached to each new RecyclerView.
		if (adapter == null) {
			adapter = new ReadingItemAdapter();
		}
		recyclerView.setAdapter(adapter);
		updateMoreDataEntry();
	}

	private void updateMoreDataEntry() {

		// Any non-null value stored under "data_center_trend" hides the more-data row.
		Object query = TemporaryData.get("data_center_trend");
		/* 未隐藏历史入口且没有趋势数据时，显示更多数据入口. */
		if (!activity.isHideHistoryEntry() && query == null) {
			moreDataLayout.setVisibility(View.VISIBLE);
			// E.g. key "oxy" shows more_bloodoxygen_data here.
			moreDataText.setText(titleResId);
		} else {
			moreDataLayout.setVisibility(View.GONE);
		}
	}

}
