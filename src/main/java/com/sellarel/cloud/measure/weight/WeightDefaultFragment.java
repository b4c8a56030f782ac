/*
 * Shows one stored weight-scale measurement in detail. onAttach loads the record by measureUid and
 * fills in a missing gender, age or height from the account. onCreateView and bindViews set up the
 * view fields, and onActivityCreated then calls bindData to fill the texts, the two FitCharts, the
 * factor grid and the item panel. onAttach must therefore run before both of those steps, because
 * both read weightEntity. Tapping the weight row, the BMI row or a grid cell rewrites the one
 * shared item panel with that metric's name, value, unit, state and a GradientView. The
 * GradientView draws Range bands built from the entity's gender, age, height and weight. The share
 * button reads the record again from the module cache and passes it to WeightShareController.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.BaseMeasureFragment;
import com.sellarel.cloud.measure.weight.adapter.WeightItemAdapter;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.cloud.measure.weight.chart.GradientView;
import com.sellarel.cloud.measure.weight.chart.GradientView.Range;
import com.sellarel.cloud.measure.weight.controller.WeightShareController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity.FactorItem;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.TagView;
import com.sellarel.widget.TagItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 体重称默认显示界面
 * 
 */
public class WeightDefaultFragment extends BaseMeasureFragment implements View.OnClickListener, PropertyChangeListener {

	/**
	 * 体重显示
	 */
	private TextView weightText;

	/**
	 * 体重布局
	 */
	private RelativeLayout weightLayout;

	/**
	 * BMI
	 */
	private TextView bmiText;

	/**
	 * BMI布局
	 */
	private RelativeLayout bmiLayout;

	/**
	 * 指标列表
	 */
	private GridView factorGridView;

	/**
	 * 指标列表的适配器
	 */
	private WeightItemAdapter factorAdapter;

	/**
	 * 测量时间显示
	 */
	private TextView showTimeText;

	/**
	 * 测量结果的异常状态图
	 */
	private ImageView weightStateImage;

	/**
	 * 更多数据布局,默认不显示
	 */
	private RelativeLayout moreDataLayout;

	/**
	 * 项目说明布局的控制，默认只对体重进行说明
	 */
	private LinearLayout itemDeclareLayout;

	/**
	 * 显示项目的名称
	 */
	private TextView itemNameText;

	/**
	 * 显示项目的大小
	 */
	private TextView itemValueText;

	/**
	 * 显示项目的单位
	 */
	private TextView itemUnitText;

	/**
	 * 显示项目的文字说明
	 */
	private TextView itemDesText;

	/**
	 * 显示项目的状态文字
	 */
	private TextView itemStateText;

	/**
	 * 显示项目的状态图片
	 */
	private GradientView itemStateView;

	/**
	 * 指标滚动列表
	 */
	private ScrollView contentScroll;

	/**
	 * 测量数据的文本
	 */
	private TextView readmeText;

	/**
	 * 数据Tag显示
	 */
	private TagView readmeTags;

	/**
	 * 健康指数
	 */
	private TextView healthIndexText;

	/**
	 * 健康指数的图表
	 */
	private FitChart healthIndexChart;

	/**
	 * 身材的描述文字
	 */
	private TextView bodyText;

	/**
	 * 身材评估的图表
	 */
	private FitChart bodyChart;

	/**
	 * 身材评估的图片
	 */
	private ImageView bodyImage;

	/**
	 * 体重模块
	 */
	private WeightModule weightModule;

	/**
	 * 体检数据Entity
	 */
	private WeightEntity weightEntity;

	/**
	 * 当没有脂肪数据下的提示
	 */
	private TextView noFatHintText;

	/**
	 * Created in onAttach. It is used twice: to load weightEntity by measure UID there, and to
	 * share the record in uploadRecord.
	 */
	private WeightShareController weightController;
	
	/**
	 * 当前展示的指标
	 */
	List<FactorItem> showFactorItems;

	/**
	 * 各项目的说明文字
	 */
	private int[] itemNameResIds = new int[] { 
			R.string.weight_body_fat, 
			R.string.weight_muscle_content,
			R.string.weight_body_water, 
			R.string.weight_visceral_fat, 
			R.string.weight_bone_content, 
			R.string.weight_bmr };

	/**
	 * BMI状态文字
	 */
	private String[] bmiStateNames = WeightEntity.stateBMI;

	/**
	 * 体脂肪状态文字
	 */
	private String[] bodyFatStateNames = WeightEntity.stateBodyFat;

	/**
	 * 水分状态文字
	 */
	private String[] bodyWaterStateNames = WeightEntity.stateBodyWater;

	/**
	 * 内脏脂肪状态文字
	 */
	private String[] visceralFatStateNames = WeightEntity.stateVFat;

	/**
	 * 肌肉状态文字
	 */
	private String[] muscleStateNames = WeightEntity.stateMuContent;

	/**
	 * 骨含量状态文字
	 */
	private String[] boneStateNames = WeightEntity.stateBoneContent;

	/**
	 * 正常状态文字
	 */
	private String[] normalStateNames = new String[] { "正常" };

	/**
	 * The Locale.US symbols make the decimal separator a dot, so Float.valueOf can parse the
	 * formatted text back into a number. The pattern keeps three fraction digits, so 3.14159
	 * becomes "3.142" and then 3.142f. evaluateCubic, evaluateQuadratic and buildWeightRanges all
	 * round through this one instance.
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

	@Override
	protected void onVisible() {
		// Replaces the action bar content with a custom layout holding a back button, an optional
		// share button and the result title. Both buttons send their clicks to this fragment's
		// onClick, which tells them apart by view id.
		final ActionBar actionBar = measureActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// It is inflated without a parent, so the layoutParams passed to setCustomView below
		// decide its size: full width and height, centred.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		// The left button's id, actionbar_left, is what onClick matches to call handleBack.
		ImageButton leftImageButton = (ImageButton) view.findViewById(R.id.actionbar_left);
		leftImageButton.setImageResource(R.drawable.public_ic_back);
		leftImageButton.setOnClickListener(this);

		// The share button is only given an icon and a click listener when sharing is allowed.
		if (!measureActivity.isShareDisabled()) {
			ImageButton rightImageButton = (ImageButton) view.findViewById(R.id.actionbar_right);
			rightImageButton.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
			rightImageButton.setOnClickListener(this);
		}

		// The title text comes from a string resource and is set before the view is handed to the
		// action bar.
		TextView title = (TextView) view.findViewById(R.id.actionbar_title);
		title.setText(getString(R.string.result_details_title));
		actionBar.setCustomView(view, layoutParams);
		// Making DISPLAY_SHOW_CUSTOM the only display option turns off the default title and home
		// parts, so just the custom view shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The parent is only there once the custom view is attached. Its content insets are set to
		// zero so the custom layout reaches both edges of the bar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The controller must exist before the next lines, because it does the lookup by
		// measureUid that every later step depends on.
		weightController = new WeightShareController();

		// The module is found by device type. bindViews uses it later to map the abnormal flag to
		// a state icon.
		weightModule = (WeightModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.WEIGHT);
		weightEntity = weightController.queryByMeasureUID(measureUid);
		// 补全缺失的性别、年龄和身高
		String sex = weightEntity.getGender();
		int age = weightEntity.getAge();
		double tall = weightEntity.getTall();
		// An empty gender is filled from the account: "男" for a male account, "女" otherwise. Every
		// later check compares the gender with "男", so any other value gets the female tables and
		// rules.
		if(TextUtils.isEmpty(weightEntity.getGender())){
			weightEntity.setGender(account.isMale() ? "男" : "女");
		}
		// An age of 0 counts as missing. The new age is the difference of the two Date.getYear
		// values, so month and day play no part: year fields of 90 and 124 give 34.
		if(weightEntity.getAge() == 0){
			Date birthday = account.getBirthday();
			int age1 = new Date().getYear() - birthday.getYear(); // 获取当前账户的年龄
			weightEntity.setAge(age1);
		}
		// A height of 0 counts as missing and is copied from the account height as a float. The
		// validity test elsewhere needs at least 100 here.
		if(weightEntity.getTall() == 0.0){
			weightEntity.setTall(account.getTall().floatValue());
		}
		
		// This list is kept for the click handlers. showWeightDetail and showBmiDetail read index
		// 0, and a grid cell at position p reads index p + 1.
		showFactorItems = weightEntity.getShowFactorItemList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with attachToRoot false, so the container is used only for layout
		// parameters and the fragment returns the view itself.
		View view = inflater.inflate(R.layout.fragment_weight_result_detail, container, false);
		
		// 为测量结果打快照
		long shotProfileRecordId = weightEntity.getRecordID() == null? -1 : weightEntity.getRecordID();
		measureActivity.showRecommendation(getChildFragmentManager(), "weight", shotProfileRecordId);
		// bindViews must come before bindListeners, because the listeners are set on the
		// weightLayout and bmiLayout fields that bindViews assigns.
		bindViews(view);
		bindListeners(view);
		return view;
	}

	private void bindViews(View view) {
		weightText = (TextView) view.findViewById(R.id.tv_weight);
		bmiText = (TextView) view.findViewById(R.id.tv_bmi);
		factorGridView = (GridView) view.findViewById(R.id.gv_result);
		showTimeText = (TextView) view.findViewById(R.id.tv_show_time);
		weightStateImage = (ImageView) view.findViewById(R.id.iv_weight_state);
		moreDataLayout = (RelativeLayout) view.findViewById(R.id.layout_more_data);
		weightLayout = (RelativeLayout) view.findViewById(R.id.rl_weight);
		bmiLayout = (RelativeLayout) view.findViewById(R.id.rl_bmi);
		itemDeclareLayout = (LinearLayout) view.findViewById(R.id.ll_item_declare);
		itemNameText = (TextView) view.findViewById(R.id.tv_item_name);
		itemValueText = (TextView) view.findViewById(R.id.tv_item_value);
		itemUnitText = (TextView) view.findViewById(R.id.tv_item_unit);
		itemStateText = (TextView) view.findViewById(R.id.tv_item_state);
		itemStateView = (GradientView) view.findViewById(R.id.gv_item_state);
		itemDesText = (TextView) view.findViewById(R.id.tv_item_des);
		// The measure time is shown through DateUtils.formatTime. buildWeightRanges multiplies the
		// same value by 1000 to get milliseconds, so there it is handled as seconds.
		long measureTime = weightEntity.getMeasureTime();
		String time = DateUtils.formatTime(measureTime);
		showTimeText.setText(time);
		readmeText = (TextView) view.findViewById(R.id.tv_result_details_readme);
		// The state icon next to the weight is chosen by the weight module from the entity's
		// abnormal flag.
		weightStateImage.setImageResource(weightModule.getRecordStateResourceId(weightEntity.getAbnormal()));
		readmeTags = (TagView) view.findViewById(R.id.tagv_weight);
		healthIndexText = (TextView) view.findViewById(R.id.tv_health_index);
		healthIndexChart = (FitChart) view.findViewById(R.id.fc_health_index);
		bodyText = (TextView) view.findViewById(R.id.tv_body);
		bodyChart = (FitChart) view.findViewById(R.id.fc_body);
		bodyImage = (ImageView) view.findViewById(R.id.iv_body);
		noFatHintText = (TextView) view.findViewById(R.id.tv_no_fat_hint);
		contentScroll = (ScrollView) view.findViewById(R.id.sl_content);
		// The scroll is posted so it runs after the first layout pass. Before layout the
		// ScrollView has no measured content to scroll within, so the call would do nothing.
		contentScroll.post(new Runnable() {
			@Override
			public void run() {
				contentScroll.smoothScrollTo(0, 0);
			}
		});
		// The extra-data layout is hidden every time the views are bound, whatever the XML default
		// is.
		moreDataLayout.setVisibility(View.GONE);
	}

	private void bindListeners(View view) {
		// Both rows share this fragment as click listener; onClick sends rl_weight to
		// showWeightDetail and rl_bmi to showBmiDetail.
		weightLayout.setOnClickListener(this);
		bmiLayout.setOnClickListener(this);
	}

	/**
	 * 数据绑定UI
	 */
	private void bindData() {
		// With no entity nothing is bound, so the views keep their layout defaults.
		if (weightEntity == null) {
			return;
		}
		// -------------------- 内容区 ----------
		String readme = weightEntity.getReadme();
		// A non-empty readme is shown as tags through showReadme.
		if (!TextUtils.isEmpty(readme) && !readme.equals("")) {
			showReadme(readme);
		}
		// The plain readme text view is hidden in every case, so the tags are the only place the
		// readme appears.
		readmeText.setVisibility(View.GONE);
		// -------------------- 指标区 ----------
		if (weightEntity.getWeight() > 0) {
			// A weight of zero or less shows a dash instead of the number.
			weightText.setText("" + weightEntity.getWeight());
		} else {
			weightText.setText("—");
		}
		// The BMI is turned into a string and parsed back. If parsing throws, value stays 0 and
		// the dash is shown. Otherwise the same string is displayed, so the BMI is shown exactly
		// as the entity's getter formats it.
		String valueOf = "" + weightEntity.getBMI();
		Float value = 0.0f;
		try {
			value = Float.valueOf(valueOf);
		} catch (Exception e) {
		}
		if (value <= 0) {
			bmiText.setText("—");
		} else {
			bmiText.setText(valueOf);
		}
		// The order matters: the charts come first, then the grid adapter, and last the item
		// panel, which starts on the weight detail.
		fillCharts();
		initFactorList();
		showWeightDetail();
	}

	private void fillCharts() {
		// The hint about missing fat data shows when body fat is null or not positive, and hides
		// otherwise.
		if (weightEntity.getBodyFat() == null || weightEntity.getBodyFat() <= 0) {
			noFatHintText.setVisibility(View.VISIBLE);
		} else {
			noFatHintText.setVisibility(View.GONE);
		}
		// 设置图表的最大值和最小值
		healthIndexChart.setMinValue(0);
		healthIndexChart.setMaxValue(100);
		bodyChart.setMinValue(0);
		bodyChart.setMaxValue(100);
		// A measurement counts as valid only when age ≥ 10, height ≥ 100 and weight ≥ 30. The same
		// test is repeated in initFactorList, onItemClick and every show*Detail helper. Change
		// them together.
		if(weightEntity.getAge()<10 || weightEntity.getTall()<100 || weightEntity.getWeight()<30){
			// For an invalid measurement both charts get one zero-value entry in the default
			// stroke colour, both labels show "--", and the method returns before any
			// classification.
			healthIndexText.setText("--");
			healthIndexText.setTextColor(Color.parseColor("#606060"));
			bodyImage.setImageResource(R.drawable.nostatisticbody);
			bodyText.setText("--");
			Collection<FitChartValue> values = new ArrayList<FitChartValue>();
			values.add(new FitChartValue(0, getContext().getResources().getColor(R.color.default_back_stroke_color)));
			healthIndexChart.setValues(values);
			bodyChart.setValues(values);
			return;
		}else{
			// The health index needs a non-zero index and also a positive BMI and body fat. If any
			// of these is missing, only the health chart is blanked, and the body-type check below
			// still runs.
			if (weightEntity.getHealthIndex() == null || weightEntity.getHealthIndex() == 0 || weightEntity.getBMI() <= 0 || weightEntity.getBodyFat() <= 0) {
				healthIndexText.setText("--");
				healthIndexText.setTextColor(Color.parseColor("#606060"));
				Collection<FitChartValue> values = new ArrayList<FitChartValue>();
				values.add(new FitChartValue(0, getContext().getResources().getColor(R.color.default_back_stroke_color)));
				healthIndexChart.setValues(values);
			} else {
				BigDecimal bigDecimal = new BigDecimal(weightEntity.getHealthIndex());
				// The index is rounded half-up to a whole number. 89.5 becomes 90, which is at
				// least 90 and so gets the first colour; 89.4 becomes 89 and gets the orange
				// colour. The same colour is used for the text and the chart entry.
				int index = bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();
				healthIndexText.setText(index + "分");
				String color = (index >= 90) ? "#7fc269" : "#ff8725";
				healthIndexText.setTextColor(Color.parseColor(color));
				Collection<FitChartValue> values = new ArrayList<FitChartValue>();
				values.add(new FitChartValue(index, Color.parseColor(color)));
				healthIndexChart.setValues(values);
			}
			// The body type needs both a positive BMI and a positive body fat. Without them the
			// placeholder image, "--" and a zero chart entry are shown.
			if(weightEntity.getBodyFat() == null || weightEntity.getBMI() <= 0 || weightEntity.getBodyFat() <= 0){
				bodyImage.setImageResource(R.drawable.nostatisticbody);
				bodyText.setText("--");
				Collection<FitChartValue> values = new ArrayList<FitChartValue>();
				values.add(new FitChartValue(0, getContext().getResources().getColor(R.color.default_back_stroke_color)));
				bodyChart.setValues(values);
				return;
			}else{
				bodyImage.setImageResource(R.drawable.body);
				// 根据BMI等级和体脂率等级判断体型
				boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
				// BMILevel picks the outer case and BodyLevel the inner case. Together they choose
				// one label and one colour for a full-scale entry.
				int BMILevel = WeightEvaluator.classifyBmi(weightEntity.getBMI(), isMan);
				int BodyLevel = 1;
				if (isMan) {
					BodyLevel = WeightEvaluator.classifyByAge(weightEntity.getBodyFat(), weightEntity.getAge(), true);
				} else {
					BodyLevel = WeightEvaluator.classifyByAge(weightEntity.getBodyFat(), weightEntity.getAge(), false);
				}
				// Only BMI levels 1, 2, 3 and 5 have cases, each with inner cases for body levels
				// 1 to 5. Any other combination leaves bodyText and bodyChart as they were, while
				// bodyImage has already been switched to the body drawable.
				switch (BMILevel) {
				case 1:
					switch (BodyLevel) {
					case 1:// 偏轻 = 消瘦型
						bodyText.setText("消瘦型");
						Collection<FitChartValue> values = new ArrayList<FitChartValue>();
						values.add(new FitChartValue(100, Color.parseColor("#7AC8FF")));
						bodyChart.setValues(values);
						break;
					case 2:// 偏轻的时候 + 脂肪理想 = 偏轻型
						bodyText.setText("偏轻型");
						Collection<FitChartValue> values1 = new ArrayList<FitChartValue>();
						values1.add(new FitChartValue(100, Color.parseColor("#FF8725")));
						bodyChart.setValues(values1);
						break;
					case 3:// 偏轻的是时候 + 偏胖 = 藏肉型
					case 4:
					case 5:
						bodyText.setText("藏肉型");
						Collection<FitChartValue> values4 = new ArrayList<FitChartValue>();
						values4.add(new FitChartValue(100, Color.parseColor("#FF8725")));
						bodyChart.setValues(values4);
						break;
					}
					break;
				case 2:
					// 正常
					switch (BodyLevel) {
					case 1:// 正常 = 低脂型
						bodyText.setText("低脂型");
						Collection<FitChartValue> values = new ArrayList<FitChartValue>();
						values.add(new FitChartValue(100, Color.parseColor("#FF8725")));
						bodyChart.setValues(values);
						break;
					case 2:// 正常 + 脂肪理想 = 非常健康
						bodyText.setText("非常健康");
						Collection<FitChartValue> values1 = new ArrayList<FitChartValue>();
						values1.add(new FitChartValue(100, Color.parseColor("#7FC269")));
						bodyChart.setValues(values1);
						break;
					case 3:// 正常 + 偏脂肪 = 多脂型
						bodyText.setText("多脂型");
						Collection<FitChartValue> values2 = new ArrayList<FitChartValue>();
						values2.add(new FitChartValue(100, Color.parseColor("#FF8725")));
						bodyChart.setValues(values2);
						break;
					case 4:// 正常 + 脂肪偏多 = 多脂型
					case 5:// 正常 + 脂肪过多 = 多脂型
						bodyText.setText("多脂型");
						Collection<FitChartValue> values5 = new ArrayList<FitChartValue>();
						values5.add(new FitChartValue(100, Color.parseColor("#FF8725")));
						bodyChart.setValues(values5);
						break;
					}
					break;
				// Levels 3 and 5 share one table: low or ideal fat gives one of two labels in the
				// same colour, and body levels 3 to 5 give one label in red.
				case 3:
				case 5:
					switch (BodyLevel) {
					case 1:
						bodyText.setText("职业运动员型");
						Collection<FitChartValue> values = new ArrayList<FitChartValue>();
						values.add(new FitChartValue(100, Color.parseColor("#7AC8FF")));
						bodyChart.setValues(values);
						break;
					case 2:
						bodyText.setText("肌肉型");
						Collection<FitChartValue> values1 = new ArrayList<FitChartValue>();
						values1.add(new FitChartValue(100, Color.parseColor("#7AC8FF")));
						bodyChart.setValues(values1);
						break;
					case 3:// 偏脂肪 = 肥胖型
					case 4:// 脂肪偏多 = 肥胖型
					case 5:// 脂肪超多 = 肥胖型
						bodyText.setText("肥胖型");
						Collection<FitChartValue> values4 = new ArrayList<FitChartValue>();
						values4.add(new FitChartValue(100, Color.parseColor("#FF0000")));
						bodyChart.setValues(values4);
						break;
					}
					break;
				}
			}
		}	
	}

	/**
	 * 为结果说明设置显示内容
	 * 
	 * @param readme
	 */
	private void showReadme(String readme) {
		// Whitespace-only readme text passes both checks here. Text without a space becomes a
		// single tag.
		if (readme == null) {
			return;
		}
		if (TextUtils.isEmpty(readme)) {
			return;
		}
		// Text with a space is split on single spaces and every piece becomes its own tag: "a b"
		// gives two tags.
		if (readme.contains(" ")) {
			String[] readmes = readme.split(" ");
			readmeTags.addTags(readmes, false);
		} else {
			// The lone tag gets id 0 and is marked not editable, which matches the false passed to
			// addTags in the split branch.
			TagItem tagItem = new TagItem(0, readme);
			tagItem.editable = false;
			readmeTags.addTag(tagItem);
		}
	}

	/**
	 * 初始化指标列表
	 */
	private void initFactorList() {
		// A new adapter is made on each call. It is given a fresh factor list from the entity and
		// the same validity test as fillCharts, so the grid can show invalid measurements the same
		// way.
		factorAdapter = new WeightItemAdapter(getActivity());
		factorAdapter.setFactorItems(weightEntity.getShowFactorItemList());
		factorAdapter.setMeasureValid(weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
		factorGridView.setAdapter(factorAdapter);
		factorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 项目说明布局不可见时跳过
				if (itemDeclareLayout.getVisibility() != View.VISIBLE) {
					return;
				}
				itemStateView.setVisibility(View.VISIBLE);
				//体重仪的指标项，跳过第一个。
				FactorItem factorItem = showFactorItems.get(position+1);
				itemNameText.setText(factorItem.cname);
				// The value and state text show only when the value is positive and the
				// measurement passes the validity test; otherwise a dash is shown and the state
				// text is made invisible, keeping its space.
				if(factorItem.value > 0 && weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30){
					itemValueText.setText("" + String.valueOf(factorItem.value));
					itemStateText.setVisibility(View.VISIBLE);
				}else{
					itemValueText.setText("—");
					itemStateText.setVisibility(View.INVISIBLE);
				}
				itemUnitText.setText(factorItem.unit);
				itemDesText.setText(itemNameResIds[position]);
				// 显示状态背景
				int backgroundRId = WeightModule.getWeightItemStateRId(factorItem.state,factorItem.name);
				itemStateText.setBackgroundResource(backgroundRId);
				// The last grid cell has its state background cleared right after it is set, so
				// that cell shows its state text without a background.
				if(factorAdapter.getCount() == position+1){
					itemStateText.setBackgroundResource(0);
				}
				itemStateText.setText(factorItem.cstate);
				// Positions 0 to 5 each draw their own reference bands. Any higher position
				// updates only the texts above and leaves the gradient view as it was.
				switch (position) {
				case 0:
					showBodyFatDetail(factorItem.value);
					break;
				case 1:
					showMuscleDetail(factorItem.value);
					break;
				case 2:
					showBodyWaterDetail(factorItem.value);
					break;
				case 3:
					showVisceralFatDetail(factorItem.value);
					break;
				case 4:
					showBoneDetail(factorItem.value);
					break;
				case 5:
					showBmrDetail(factorItem.value);
					break;
				}
			}

		});
	}

	// 点击效果
	private void showWeightDetail() {
		// 项目说明布局不可见时跳过
		if (itemDeclareLayout.getVisibility() != View.VISIBLE) {
			// Returns at once while the item panel is hidden. It is also the panel's default
			// content, called at the end of bindData.
			return;
		}
		itemStateText.setVisibility(View.VISIBLE);
		// Index 0 of showFactorItems is read for its state only. The value shown comes straight
		// from the entity.
		FactorItem factorItem  = showFactorItems.get(0);
		itemStateView.setVisibility(View.VISIBLE);
		itemNameText.setText("体重");
		if (weightEntity.getWeight() > 0) {
			itemValueText.setText("" + weightEntity.getWeight());
		} else {
			itemValueText.setText("—");
		}
		itemUnitText.setText("kg");
		itemDesText.setText(R.string.weight_weight);
		int weightState = weightEntity.getAbnormal();
		// A non-positive abnormal flag that differs from the weight item's state is replaced with
		// 2. For example, abnormal 0 and item state 1 give 2, while abnormal 0 and item state 0
		// stay 0. A positive flag is always kept.
		if(factorItem.state != weightState && weightState<=0){
			weightState = 2;
		}
		String weightDes = WeightModule.getState2String(weightState);
		int backgroundRId = WeightModule.getWeightItemStateRId(weightState, null);
		itemStateText.setText(weightDes);
		itemStateText.setBackgroundResource(backgroundRId);
		// A non-zero rule state passes a two-decimal format to the gradient view. For rule state 0
		// the view's own format is used. The validity flag is passed as true in both branches.
		if(weightEntity.getRuleState() != 0){
			itemStateView.setData(buildWeightRanges(), weightEntity.getWeight(),true,new DecimalFormat("0.00"));
		}else{
			itemStateView.setData(buildWeightRanges(), weightEntity.getWeight(),true);
		}
		
	}

	// BMI详情
	private void showBmiDetail() {
		// Like the weight detail, this returns while the panel is hidden. It reads the state of
		// item 0, the same item the weight detail uses.
		if (itemDeclareLayout.getVisibility() != View.VISIBLE) {
			return;
		}
		itemStateText.setVisibility(View.VISIBLE);
		FactorItem factorItem  = showFactorItems.get(0);
		itemStateView.setVisibility(View.VISIBLE);
		itemNameText.setText("BMI");
		if (weightEntity.getBMI() > 0) {
			itemValueText.setText("" + weightEntity.getBMI());
		} else {
			itemValueText.setText("—");
		}
		itemUnitText.setText("");
		itemDesText.setText(R.string.weight_bmi);
		// The state text and background are set only for a positive BMI. Otherwise both are
		// cleared, so no state from an earlier metric stays on screen.
		if(weightEntity.getBMI() > 0){
			String weightDes = WeightModule.getState2String(factorItem.state);
			itemStateText.setText(weightDes);
			int backgroundRId = WeightModule.getWeightItemStateRId(factorItem.state, null);
			itemStateText.setBackgroundResource(backgroundRId);
		}else{
			itemStateText.setText("");
			itemStateText.setBackgroundDrawable(null);
		}
		// The BMI bands are fixed and do not depend on the person, unlike the weight bands.
		itemStateView.setData(buildBmiRanges(), weightEntity.getBMI(), true);
	}

	// 载入指定的体脂数据参考图表
	private void showBodyFatDetail(float value) {
		// Each detail helper passes its bands, the raw item value and the shared validity test to
		// the same GradientView; only the band builder changes between helpers.
		itemStateView.setData(buildBodyFatRanges(), value,weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
	}

	// 载入指定的肌肉数据参考图表
	private void showMuscleDetail(float value) {
		itemStateView.setData(buildMuscleRanges(), value,weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
	}

	// 载入指定的水分数据参考图表
	private void showBodyWaterDetail(float value) {
		itemStateView.setData(buildBodyWaterRanges(), value,weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
	}

	// 载入指定的内脏脂肪数据参考图表
	private void showVisceralFatDetail(float value) {
		itemStateView.setData(buildVisceralFatRanges(), value,weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
	}

	// 载入指定的骨含量数据参考图表
	private void showBoneDetail(float value) {
		itemStateView.setData(buildBoneRanges(), value,weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
	}

	// 载入指定的基础代谢数据参考图表
	private void showBmrDetail(float value) {
		// The BMR bands come from age and gender; the value is passed on for the marker position.
		itemStateView.setData(buildBmrRanges(value), value,weightEntity.getAge()>=10 && weightEntity.getTall()>=100 && weightEntity.getWeight()>=30);
	}

	/**
	 * 计算一元三次方程式的曲线函数。
	 * 
	 * @param x
	 *            自变量。
	 * @param a
	 *            x^3的系数
	 * @param b
	 *            x^2的系数
	 * @param c
	 *            x 的系数
	 * @param d
	 *            d偏移量。
	 * @return 函数的因变量的值。
	 */
	private float evaluateCubic(double x, double a, double b, double c, double d) {
		// The polynomial is worked out in doubles, then rounded to three decimals through
		// decimalFormat and parsed back. For x = 2, a = 1, b = c = 0 and d = 0.0004, y = 8.0004,
		// which becomes "8.000" and then 8.0f.
		double pow2 = Math.pow(x, 2);
		double pow3 = Math.pow(x, 3);
		Double y = a * pow3 + b * pow2 + c * x + d;
		return Float.valueOf(decimalFormat.format(y));
	}

	/**
	 * 计算一元二次方程式的曲线函数。
	 * 
	 * @param x
	 *            自变量。
	 * @param a
	 *            x^2的系数
	 * @param b
	 *            x 的系数
	 * @param c
	 *            c 偏移量。
	 * @return 函数的因变量的值。
	 */
	private float evaluateQuadratic(double x, double a, double b, double c) {
		// Same rounding path as evaluateCubic: x = 3, a = 1, b = 1 and c = 0.1 give 9 + 3 + 0.1 =
		// 12.1, returned as 12.1f.
		double pow2 = Math.pow(x, 2);
		Double y = a * pow2 + b * x + c;
		return Float.valueOf(decimalFormat.format(y));
	}

	/**
	 * 创建体重基础Gradientview的范围颜色。
	 * 
	 * @return
	 */
	private List<Range> buildWeightRanges() {

		// The height is turned from centimetres to metres and squared. For 170 cm that gives 1.7
		// and then about 2.89, which the adult bands below multiply by BMI cut points.
		double tallValue = weightEntity.getTall() / 100.00;
		float tallSquareValue = (float) Math.pow(tallValue, 2); // 平方

		List<Range> ranges = new ArrayList<Range>();
		int year = weightEntity.getAge();
		boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
		// A profile value of -1 means no age was stored with the record. Any other value is used
		// as is, together with the stored rule state.
		double age = weightEntity.getProfileX(); //如果使用月龄，就可以根据具体的年龄计算值
		int rule = weightEntity.getRuleState();
		// 没有记录的年龄参数时，根据生日和测量时间计算年龄和使用的公式
		if(age == -1){
			long birthdayT = account.getBirthday().getTime();
			// The measure time is turned from seconds to milliseconds before it becomes a Date.
			long t = weightEntity.getMeasureTime()*1000; // 测量时间（毫秒）
			double yearsBetween = com.sellarel.widget.util.DateDiff.yearsBetween(new Date(birthdayT),
					new Date(t));
			double monthsBetween = com.sellarel.widget.util.DateDiff.monthsBetween(new Date(birthdayT),new Date(t));
			if(yearsBetween<=7){
				// The month and year differences are rounded to three decimals through
				// decimalFormat before they are used as the curve input.
				age = Float.valueOf(decimalFormat.format(monthsBetween));
				rule = 2; //婴幼儿
			}else if(yearsBetween<18){
				age = Float.valueOf(decimalFormat.format(yearsBetween));
				rule= 3; //青少年
			}else{
				rule = 0;
				age = year;
			}
		}
		if (isMan) {
			
			// Under rule 2 the age is in months and picks one of three curve sets: up to 12, up to
			// 36, or older. Each band's upper curve uses the same coefficients as the next band's
			// lower curve, so the bands touch without a gap.
			if(rule == 2){
				// 婴幼期标准表
				if(age <= 12 ){
					ranges.add(new Range(evaluateCubic(age, 0.003001, -0.08939, 1.059, 2.201), evaluateCubic(age, 0.003485, -0.1021, 1.186, 2.52), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.003485, -0.1021, 1.186, 2.52), evaluateCubic(age, 0.00572, -0.1639, 1.849, 4.104), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateCubic(age, 0.00572, -0.1639, 1.849, 4.104), evaluateCubic(age, 0.006378, -0.1828, 2.063, 4.578), "肥胖", "#DE0808", false, true));
				}else if(age <= 36){ //1-3岁
					ranges.add(new Range(evaluateQuadratic(age, -0.00097169,0.1889,5.071), evaluateQuadratic(age, -0.001059,0.2071,5.71), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateQuadratic(age, -0.001059,0.2071,5.71), evaluateQuadratic(age, -0.001395,0.3111,8.983), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateQuadratic(age, -0.001395,0.3111,8.983), evaluateQuadratic(age, -0.001427,0.3466,10.02), "肥胖", "#DE0808", false, true));
				}else{ //3岁以上
					ranges.add(new Range(evaluateQuadratic(age, -0.0003318,0.1522,5.571), evaluateQuadratic(age, -0.0001182,0.1469,6.618), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateQuadratic(age, -0.0001182,0.1469,6.618), evaluateQuadratic(age, 0.002298,0.02267,14.64), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateQuadratic(age, 0.002298,0.02267,14.64), evaluateQuadratic(age, 0.003791,-0.07523,18.58), "肥胖", "#DE0808", false, true));
				}
			}else if(rule == 3){
				// Under rule 3 the age is in years: under 12 uses the first cubic set, 12 and over
				// the second. As above, neighbouring bands share a bounding curve.
				if(age < 12){
					// 儿童期标准表
					ranges.add(new Range(evaluateCubic(age, 0.02946,-0.7529,7.618,-10.52), evaluateCubic(age, 0.04012,-1.011,10.14,-16.99), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.04012,-1.011,10.14,-16.99), evaluateCubic(age, 0.05166,-1.3,13.16,-25.31), "偏轻", "#7ac8ff", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.05166,-1.3,13.16,-25.31), evaluateCubic(age, 0.07075,-1.842,20.25,-47.76), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateCubic(age, 0.07075,-1.842,20.25,-47.76), evaluateCubic(age, 0.07371,-2.043,24.71,-65.19), "过重", "#ff0000", false, true));
					ranges.add(new Range(evaluateCubic(age, 0.07371,-2.043,24.71,-65.19), evaluateCubic(age, 0.06211,-1.991,28.8,-86.04), "肥胖", "#DE0808", false, true));
				}else{
					// 青少年期标准表
					ranges.add(new Range(evaluateCubic(age, -0.09527,4.006,-52.12,236.4), evaluateCubic(age,  -0.04163,1.467,-12.42,37.14), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateCubic(age, -0.04163,1.467,-12.42,37.14), evaluateCubic(age,  -0.004133,-0.32,15.65,-101), "偏轻", "#7ac8ff", true, false));
					ranges.add(new Range(evaluateCubic(age, -0.004133,-0.32,15.65,-101), evaluateCubic(age,  0.0904,-4.842,86.88,-450.6), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateCubic(age, 0.0904,-4.842,86.88,-450.6), evaluateCubic(age,  0.1587,-8.126,138.9,-708.6), "过重", "#ff0000", false, true));
					ranges.add(new Range(evaluateCubic(age, 0.1587,-8.126,138.9,-708.6), evaluateCubic(age, 0.1338,-7.086,124.6,-626.4), "肥胖", "#DE0808", false, true));
				}
			}else{
				// 过重范围上限
				double heavyValue = tallSquareValue * 33.5f;
				ranges.add(new Range(Float.valueOf(decimalFormat.format(13 * tallSquareValue)), Float.valueOf(decimalFormat
						.format(18.5f * tallSquareValue)), "偏轻", "#7ac8ff", true, false));
				ranges.add(new Range(Float.valueOf(decimalFormat.format(18.5f * tallSquareValue)), Float.valueOf(decimalFormat
						.format(24 * tallSquareValue)), "正常", "#7fc269", true, false));
				ranges.add(new Range(Float.valueOf(decimalFormat.format(24 * tallSquareValue)), Float.valueOf(decimalFormat
						.format(28 * tallSquareValue)), "偏重", "#ff8725", true, false));
				ranges.add(new Range(Float.valueOf(decimalFormat.format(28 * tallSquareValue)), Float.valueOf(decimalFormat
						.format(heavyValue)), "过重", "#ff0000", true, false));
			}
			
			
		} else {
			// The female branch has the same layout as the male one: rule 2 by months, rule 3 by
			// years split at 12, and BMI-based bands for any other rule. Only the coefficients
			// differ.
			if(rule == 2){
				// 婴幼期标准表
				if(age <= 12){
					ranges.add(new Range(evaluateCubic(age, 0.002229,-0.07074,0.9169,2.203), evaluateCubic(age, 0.002494,-0.0787,1.013,2.475), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.002494,-0.0787,1.013,2.475), evaluateCubic(age, 0.004199,-0.1272,1.566,4.018), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateCubic(age, 0.004199,-0.1272,1.566,4.018), evaluateCubic(age, 0.004755,-0.1434,1.753,4.561), "肥胖", "#DE0808", false, true));
				}else if(age <= 36){
					ranges.add(new Range(evaluateQuadratic(age, -0.0009716,0.1867,4.762), evaluateQuadratic(age, -0.001022,0.2056,5.277), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateQuadratic(age, -0.001022,0.2056,5.277), evaluateQuadratic(age, -0.0009476,0.3005,8.229), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateQuadratic(age, -0.0009476,0.3005,8.229), evaluateQuadratic(age, -0.0008838,0.3343,9.227), "肥胖", "#DE0808", false, true));
				}else{
					ranges.add(new Range(evaluateQuadratic(age, -0.0003228,0.1427,5.523), evaluateQuadratic(age, -0.0002088,0.1479,6.316), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateQuadratic(age, -0.0002088,0.1479,6.316), evaluateQuadratic(age, 0.001045,0.1349,11.65), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateQuadratic(age, 0.001045,0.1349,11.65), evaluateQuadratic(age, 0.0006135,0.2348,10.71), "肥胖", "#DE0808", false, true));
				}
			}else if(rule == 3){ // 儿童、青少年期标准表
				if(age < 12){
					// 儿童期标准表
					ranges.add(new Range(evaluateCubic(age, 0.05646, -1.378, 12.4, -23.44), evaluateCubic(age, 0.0481,
							-1.121, 10.28, -16.19), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.0481, -1.121, 10.28, -16.19), evaluateCubic(age, 0.03268,
							-0.6615, 6.379, -3.695), "偏轻", "#7ac8ff", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.03268, -0.6615, 6.379, -3.695), evaluateCubic(age, -0.03761,
							1.393, -11.38, 50.56), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateCubic(age, -0.03761, 1.393, -11.38, 50.56), evaluateCubic(age, -0.1108,
							3.519, -30.01, 106.3), "过重", "#ff0000", false, true));
					ranges.add(new Range(evaluateCubic(age, -0.1108, 3.519, -30.01, 106.3), evaluateCubic(age, -0.2133,
							6.199, -50.45, 157.2), "肥胖", "#DE0808", false, true));
				}else{
					// 青少年期标准表
					ranges.add(new Range(evaluateCubic(age, 0.003007, -0.5307, 15.75, -93.41), evaluateCubic(age, 0.0275,
							-1.675, 33.45, -179.5), "消瘦", "#7DA5FD", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.0275, -1.675, 33.45, -179.5), evaluateCubic(age, 0.03383,
							-1.963, 37.71, -194.7), "偏轻", "#7ac8ff", true, false));
					ranges.add(new Range(evaluateCubic(age, 0.03383, -1.963, 37.71, -194.7), evaluateCubic(age, 0.05104,
							-2.686, 47.21, -218.5), "正常", "#7fc269", true, true));
					ranges.add(new Range(evaluateCubic(age, 0.05104, -2.686, 47.21, -218.5), evaluateCubic(age, 0.06,
							-3.003, 50.12, -210.9), "过重", "#ff0000", false, true));
					ranges.add(new Range(evaluateCubic(age, 0.06, -3.003, 50.12, -210.9), evaluateCubic(age, 0.06604,
							-3.191, 51.32, -195), "肥胖", "#DE0808", false, true));
				}
			}else{
				// The adult bands are built the same way as in the male branch, from the same BMI
				// cut points.
				double heavyValue = tallSquareValue * 33.5f;
				ranges.add(new Range(Float.valueOf(decimalFormat.format(13 * tallSquareValue)), Float.valueOf(decimalFormat
						.format(18.5f * tallSquareValue)), "偏轻", "#7ac8ff", true, false));
				ranges.add(new Range(Float.valueOf(decimalFormat.format(18.5f * tallSquareValue)), Float.valueOf(decimalFormat
						.format(24 * tallSquareValue)), "正常", "#7fc269", true, false));
				ranges.add(new Range(Float.valueOf(decimalFormat.format(24 * tallSquareValue)), Float.valueOf(decimalFormat
						.format(28 * tallSquareValue)), "偏重", "#ff8725", true, false));
				ranges.add(new Range(Float.valueOf(decimalFormat.format(28 * tallSquareValue)), Float.valueOf(decimalFormat
					.format(heavyValue)), "过重", "#ff0000", true, false));
			}
			
		}
		return ranges;
	}

	private List<Range> buildBmiRanges() {
		// The four BMI bands run from 13 to 33.5 with cut points at 18.5, 24 and 28. These match
		// the adult weight bands, which are these bounds times height squared.
		List<Range> ranges = new ArrayList<Range>();
		ranges.add(new Range(13f, 18.5f, "偏轻", "#7ac8ff", true, false));
		ranges.add(new Range(18.5f, 24f, "正常", "#7fc269", true, false));
		ranges.add(new Range(24f, 28f, "偏重", "#ff8725", true, false));
		ranges.add(new Range(28f, 33.5f, "过重", "#ff0000", true, true));
		return ranges;
	}

	/**
	 * 创建基础代谢Gradientview的范围颜色。
	 * 
	 * @param value
	 *            BMR的值。
	 * @return
	 */
	private List<Range> buildBmrRanges(float value) {
		// There is one 2000-wide band, picked by gender and by age below 30, below 50, below 70,
		// or older. A 45-year-old man gets 500 to 2500; a 75-year-old woman gets 10 to 2010.
		List<Range> ranges = new ArrayList<Range>();
		int age = weightEntity.getAge();
		boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
		if (isMan) {
			if (age < 30) {
				ranges.add(new Range(550f, 2550f, "", "#7fc269", true, true));
			} else if (age < 50) {
				ranges.add(new Range(500f, 2500f, "", "#7fc269", true, true));
			} else if (age < 70) {
				ranges.add(new Range(350f, 2350f, "", "#7fc269", true, true));
			} else {
				ranges.add(new Range(220f, 2220f, "", "#7fc269", true, true));
			}
		} else {
			if (age < 30) {
				ranges.add(new Range(210f, 2210f, "", "#7fc269", true, true));
			} else if (age < 50) {
				ranges.add(new Range(170f, 2170f, "", "#7fc269", true, true));
			} else if (age < 70) {
				ranges.add(new Range(110f, 2110f, "", "#7fc269", true, true));
			} else {
				ranges.add(new Range(10f, 2010f, "", "#7fc269", true, true));
			}
		}
		return ranges;
	}

	private List<Range> buildBodyFatRanges() {
		// Five bands from 5 to 45, picked by gender and by age up to 39, up to 59, or older. A
		// 50-year-old woman gets her middle band from 22 to 29.
		List<Range> ranges = new ArrayList<Range>();
		int age = weightEntity.getAge();
		boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
		if (isMan) {
			if (age <= 39) {
				ranges.add(new Range(5f, 11f, "偏瘦", "#7ac8ff", true, false));
				ranges.add(new Range(11f, 17f, "健康", "#7fc269", true, false));
				ranges.add(new Range(17f, 22f, "偏胖", "#ff8725", true, false));
				ranges.add(new Range(22f, 27f, "胖", "#F96748", true, false));
				ranges.add(new Range(27f, 45f, "过胖", "#ff0000", true, true));
			} else if (age <= 59) {
				ranges.add(new Range(5f, 12f, "偏瘦", "#7ac8ff", true, false));
				ranges.add(new Range(12f, 18f, "健康", "#7fc269", true, false));
				ranges.add(new Range(18f, 23f, "偏胖", "#ff8725", true, false));
				ranges.add(new Range(23f, 28f, "胖", "#F96748", true, false));
				ranges.add(new Range(28f, 45f, "过胖", "#ff0000", true, true));
			} else {
				ranges.add(new Range(5f, 14f, "偏瘦", "#7ac8ff", true, false));
				ranges.add(new Range(14f, 20f, "健康", "#7fc269", true, false));
				ranges.add(new Range(20f, 25f, "偏胖", "#ff8725", true, false));
				ranges.add(new Range(25f, 30f, "胖", "#F96748", true, false));
				ranges.add(new Range(30f, 45f, "过胖", "#ff0000", true, true));
			}
		} else {
			if (age <= 39) {
				ranges.add(new Range(5f, 21f, "偏瘦", "#7ac8ff", true, false));
				ranges.add(new Range(21f, 28f, "健康", "#7fc269", true, false));
				ranges.add(new Range(28f, 35f, "偏胖", "#ff8725", true, false));
				ranges.add(new Range(35f, 40f, "胖", "#F96748", true, false));
				ranges.add(new Range(40f, 45f, "过胖", "#ff0000", true, true));
			} else if (age <= 59) {
				ranges.add(new Range(5f, 22f, "偏瘦", "#7ac8ff", true, false));
				ranges.add(new Range(22f, 29f, "健康", "#7fc269", true, false));
				ranges.add(new Range(29f, 36f, "偏胖", "#ff8725", true, false));
				ranges.add(new Range(36f, 41f, "胖", "#F96748", true, false));
				ranges.add(new Range(41f, 45f, "过胖", "#ff0000", true, true));
			} else {
				ranges.add(new Range(5f, 23f, "偏瘦", "#7ac8ff", true, false));
				ranges.add(new Range(23f, 30f, "健康", "#7fc269", true, false));
				ranges.add(new Range(30f, 37f, "偏胖", "#ff8725", true, false));
				ranges.add(new Range(37f, 42f, "胖", "#F96748", true, false));
				ranges.add(new Range(42f, 45f, "过胖", "#ff0000", true, true));
			}
		}
		return ranges;
	}

	private List<Range> buildBodyWaterRanges() {
		// Only gender picks the three water bands; age and height are not used.
		List<Range> ranges = new ArrayList<Range>();
		boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
		if (isMan) {
			ranges.add(new Range(45f, 55f, "偏低", "#7ac8ff", true, false));
			ranges.add(new Range(55f, 65f, "正常", "#7fc269", true, true));
			ranges.add(new Range(65f, 75f, "偏高", "#ff8725", false, true));
		} else {
			ranges.add(new Range(30f, 45f, "偏低", "#7ac8ff", true, false));
			ranges.add(new Range(45f, 60f, "正常", "#7fc269", true, true));
			ranges.add(new Range(60f, 75f, "偏高", "#ff8725", false, true));
		}
		return ranges;
	}

	private List<Range> buildMuscleRanges() {
		// Three bands picked by gender and height. Men split at under 160 and up to 170, women at
		// under 150 and up to 160. A 170 cm man falls in the middle table, with its middle band
		// from 44.0 to 52.4.
		List<Range> ranges = new ArrayList<Range>();
		double height = weightEntity.getTall();
		boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
		if (isMan) {
			if (height < 160) {
				ranges.add(new Range(30.5f, 38.5f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(38.5f, 46.5f, "正常", "#7fc269", true, true));
				ranges.add(new Range(46.5f, 54.4f, "偏高", "#ff8725", false, true));
			} else if (height <= 170) {
				ranges.add(new Range(35.6f, 44.0f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(44.0f, 52.4f, "正常", "#7fc269", true, true));
				ranges.add(new Range(52.4f, 60.8f, "偏高", "#ff8725", false, true));
			} else {
				ranges.add(new Range(39.5f, 49.4f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(49.4f, 59.4f, "正常", "#7fc269", true, true));
				ranges.add(new Range(59.4f, 69.3f, "偏高", "#ff8725", false, true));
			}
		} else {
			if (height < 150) {
				ranges.add(new Range(23.5f, 29.1f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(29.1f, 34.7f, "正常", "#7fc269", true, true));
				ranges.add(new Range(34.7f, 40.3f, "偏高", "#ff8725", false, true));
			} else if (height <= 160) {
				ranges.add(new Range(28.3f, 32.9f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(32.9f, 37.5f, "正常", "#7fc269", true, true));
				ranges.add(new Range(37.5f, 42.1f, "偏高", "#ff8725", false, true));
			} else {
				ranges.add(new Range(30.5f, 36.5f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(36.5f, 42.5f, "正常", "#7fc269", true, true));
				ranges.add(new Range(42.5f, 48.5f, "偏高", "#ff8725", false, true));
			}
		}
		return ranges;
	}

	private List<Range> buildVisceralFatRanges() {
		// Fixed bands for everyone: 1–10, 10–14 and 14–18.
		List<Range> ranges = new ArrayList<Range>();
		ranges.add(new Range(1f, 10f, "正常", "#7fc269", true, false));
		ranges.add(new Range(10f, 14f, "偏高", "#ff8725", true, true));
		ranges.add(new Range(14f, 18f, "高", "#ff0000", false, true));
		return ranges;
	}

	private List<Range> buildBoneRanges() {
		// Three bands picked by gender and body weight. Men split at under 60 and up to 75 kg,
		// women at under 45 and up to 60 kg. A 60 kg woman gets the middle table, with its middle
		// band from 1.9 to 2.5.
		List<Range> ranges = new ArrayList<Range>();
		boolean isMan = "男".equals(weightEntity.getGender()) ? true : false;
		float weight = weightEntity.getWeight();
		if (isMan) {
			if (weight < 60) {
				ranges.add(new Range(1f, 2f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(2f, 3f, "正常", "#7fc269", true, true));
				ranges.add(new Range(3f, 4f, "偏高", "#ff8725", false, true));
			} else if (weight <= 75) {
				ranges.add(new Range(1.4f, 2.4f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(2.4f, 3.4f, "正常", "#7fc269", true, true));
				ranges.add(new Range(3.4f, 4.4f, "偏高", "#ff8725", false, true));
			} else {
				ranges.add(new Range(1.7f, 2.7f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(2.7f, 3.7f, "正常", "#7fc269", true, true));
				ranges.add(new Range(3.7f, 4.7f, "偏高", "#ff8725", false, true));
			}
		} else {
			if (weight < 45) {
				ranges.add(new Range(0.9f, 1.5f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(1.5f, 2.1f, "正常", "#7fc269", true, true));
				ranges.add(new Range(2.1f, 2.7f, "偏高", "#ff8725", false, true));
			} else if (weight <= 60) {
				ranges.add(new Range(1.3f, 1.9f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(1.9f, 2.5f, "正常", "#7fc269", true, true));
				ranges.add(new Range(2.5f, 3.1f, "偏高", "#ff8725", false, true));
			} else {
				ranges.add(new Range(1.6f, 2.2f, "偏低", "#7ac8ff", true, false));
				ranges.add(new Range(2.2f, 2.8f, "正常", "#7fc269", true, true));
				ranges.add(new Range(2.8f, 3.4f, "偏高", "#ff8725", false, true));
			}
		}
		return ranges;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data is bound here and not in onCreateView, so the views are assigned and the host
		// activity is created before bindData reaches getContext for chart colours.
		bindData();
	}

	@Override
	public void onClick(View v) {
		// One handler serves the two action-bar buttons and the two metric rows, chosen by view
		// id. Views with other ids are ignored.
		switch (v.getId()) {
		case R.id.actionbar_left:
			measureActivity.handleBack();
			break;
		case R.id.actionbar_right:
			uploadRecord();
			break;
		case R.id.rl_bmi:
			showBmiDetail();
			break;
		case R.id.rl_weight:
			showWeightDetail();
			break;
		}
	}

	private void uploadRecord() {
		// Nothing is shared unless isValidData accepts the current entity.
		if (!isValidData(weightEntity))
			return;

		String weightUID = weightEntity.getMeasureUID();
		// A module is created for the current account. The record is read again from its cache
		// controller by measure UID, and that copy is shared, not this fragment's weightEntity
		// with its filled-in gender, age or height.
		WeightModule mWeightModule = (WeightModule) DefaultModuleManager.getInstance().createModule(
				AccountProxy.getInstance().getCurrentAccount(), WeightModule.class.getCanonicalName(), true);
		WeightEntity measuredWeight = mWeightModule.getCacheController().readEntity(weightUID);// 根据weightUID查询出来的weight
		// The share controller receives the entity in a map keyed by the WeightEntity class name.
		HashMap<String, WeightEntity> data = new HashMap<String, WeightEntity>();
		data.put(WeightEntity.class.getName(), measuredWeight);
		weightController.shareWeightEntity(getActivity(), data, new OnCompleteListener() {

			@Override
			public void onComplete(int status, Object object) {
				// The callback can arrive after the fragment has left its activity or the activity
				// is finishing. In that case no dialog is shown, since there is no usable activity
				// to host it.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				ErrorDialogManager.showErrorDialog(getActivity(), 13, status, true);
			}
		});
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

}
