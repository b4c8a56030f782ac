/*
 * Shows the result of one weight measurement and lets the user save it with tags and a note.
 * onAttach caches the host MeasureActivity, a WeightEntityFactory and the weight module.
 * onCreateView binds views and starts loading tags. onActivityCreated then calls showResult, which
 * builds the WeightEntity from the fragment arguments and the contact person and fills in the BMI,
 * state image, factor grid and both charts. weightEntity is only set in showResult, so the chart,
 * grid, time and save code all depend on it having run first. Tapping the complete layout goes
 * through ActionDispatcher to saveRecord, whose callback picks toasts, the detail screen and
 * finishing by the returned flag.
 */
package com.sellarel.cloud.measure.weight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.adapter.WeightItemAdapter;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.cloud.measure.weight.controller.WeightEntityFactory;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.util.ActionDispatcher;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as its own click listener for the action bar buttons, the title and the bottom layouts,
 * and as TagListener for the tag view; every view field stays null until bindViews runs from
 * onCreateView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WeightResultFragment extends MediaPlayerFragment implements View.OnClickListener, TagListener {


    /**
     * Built once in showResult from the arguments; later read by updateCharts, showFactors,
     * onActivityCreated and saveRecord, so it is null before onActivityCreated.
     */
    private WeightEntity weightEntity;
    private TextView weightText;
    private TextView bmiText;
    private ImageView stateImage;// 记录状态图
    private TextView timeText;
    private CleanableEditText readmeInput;
    private LinearLayout completeButtonLayout;
    private LinearLayout againButtonLayout;
    private GridView factorGrid;
    /**
     * Creates the measurement entity in showResult and saves it in saveRecord; created fresh in
     * each onAttach.
     */
    private WeightEntityFactory weightManager;
    private TagView tagView;
    /**
     * The host activity cast in onAttach; supplies the contact person, the support action bar and
     * restartMeasure.
     */
    private MeasureActivity measureActivity;


    /**
     * Looked up by DeviceType2.WEIGHT and cast; used for the record state image resource.
     */
    private WeightModule weightModule;


    private FitChart healthChart;
    private TextView healthIndexText;
    private FitChart bodyChart;
    private TextView bodyTypeText;
    private ImageView bodyImage;
    private TextView noFatHintText;




    /**
     * Finishing the activity leaves without calling saveRecord, so nothing measured here is
     * stored.
     */
    @Override
    public void handleBack() {
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than MeasureActivity.
        measureActivity = (MeasureActivity) activity;
        weightManager = new WeightEntityFactory(); // 初始化核心对象

        weightModule = (WeightModule) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.WEIGHT);
    }

    @Override
    protected void onVisible() {

        // Replaces the action bar content with a custom view: the title shows the measured
        // person's display name, the left button cancels through onClick, and the right button is
        // hidden.
        ActionBar actionBar = measureActivity.getSupportActionBar();

        android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with a null parent because setCustomView below attaches it with the layout
        // params built above.
        View titleView = inflater.inflate(R.layout.custom_actionbar_with_image, null);
        TextView textView = (TextView) titleView.findViewById(com.sellarel.profile.R.id.actionbar_title);
        textView.setText(measureActivity.getContactPerson().getDisplayName());
        textView.setOnClickListener(this);
        final ImageButton ib_left = (ImageButton) titleView.findViewById(com.sellarel.widget.R.id.actionbar_left);
        ib_left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        ib_left.setOnClickListener(this);

        final ImageButton record = (ImageButton) titleView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
        record.setImageResource(com.sellarel.mcloud.rafy.R.drawable.testresultsview_ic_voicebroadcast);

        record.setOnClickListener(this);
        record.setVisibility(View.GONE);
        actionBar.setCustomView(titleView, layoutParams);

        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the custom view is
        // the only action bar content.
        actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setDisplayShowCustomEnabled(true);

        // 去掉Toolbar左右两侧的留白
        if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_weight_result, container, false);

        // bindViews must run before bindListeners, which sets listeners on the fields bindViews
        // fills.
        bindViews(view);
        bindListeners();
        return view;
    }

    private void bindViews(View root) {
        weightText = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_weight);
        bmiText = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_bmi);

        factorGrid = (GridView) root.findViewById(com.sellarel.mcloud.rafy.R.id.gv_result);

        timeText = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_show_time);

        stateImage = (ImageView) root.findViewById(com.sellarel.mcloud.rafy.R.id.iv_weight_state);

        readmeInput = (CleanableEditText) root.findViewById(com.sellarel.mcloud.rafy.R.id.ce_weight_result_readme);

        completeButtonLayout = (LinearLayout) root.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
        againButtonLayout = (LinearLayout) root.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);

        tagView = (TagView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_weight);

        healthIndexText = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_health_index);
        healthChart = (FitChart) root.findViewById(com.sellarel.mcloud.rafy.R.id.fc_health_index);
        bodyTypeText = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_body);
        bodyChart = (FitChart) root.findViewById(com.sellarel.mcloud.rafy.R.id.fc_body);
        bodyImage = (ImageView) root.findViewById(com.sellarel.mcloud.rafy.R.id.iv_body);
        noFatHintText = (TextView) root.findViewById(com.sellarel.mcloud.rafy.R.id.tv_no_fat_hint);

        // loadTags runs after tagView is bound because its callback writes straight into tagView.
        loadTags();

        againButtonLayout.setVisibility(View.GONE);
        // INVISIBLE keeps the time text's space in the layout, while GONE removes the again layout
        // entirely.
        timeText.setVisibility(View.INVISIBLE);

    }

    // 加载体重标签
    private void loadTags() {
        LabelingManager action = new LabelingManager();
        // Loads the "weight" tag set asynchronously; the result is treated as a raw List and
        // turned into tag items by TagConverter.
        action.loadTags("weight", new OnCompleteListener() {

            @Override
            public void onComplete(int flag, Object result) {
                // The callback can arrive after the user has left, so it stops when the fragment
                // is detached or the activity is finishing.
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                List beans = (List) result;

                TagConverter converter = new TagConverter();
                tagView.setTags(converter.obtainTags(beans));
            }

        });
    }

    private void bindListeners() {
        completeButtonLayout.setOnClickListener(this);
        againButtonLayout.setOnClickListener(this);
        tagView.setTagListener(this);
    }

    /**
     * Packs person data into a three-slot array: index 0 holds the age, index 1 the height, index
     * 2 stays 0. Example: age null or -3 gives 25; height "172.5" gives 172.5, while height "0" or
     * null gives 160.
     */
    private float[] buildPersonParams() {
        float alias[] = new float[3];
        ContactPerson contactPerson = measureActivity.getContactPerson();
        int age = contactPerson.getAge() == null || contactPerson.getAge() < 0 ? 25 : contactPerson.getAge();
        alias[0] = age;

        if (contactPerson.getHeight() == null) {
            alias[1] = 160;
        } else {
            float tall = parseHeight(contactPerson.getHeight());
            if (tall <= 0.0f) {
                alias[1] = 160.0f;
            } else {
                alias[1] = tall;
            }

        }

        return alias;
    }

    // 显示测量的各项结果指标
    private void showResult() {
        // 获取测量结果链表
        ContactPerson measurePerson = measureActivity.getContactPerson();
        // Arguments must carry "result", "measureTime" and "device_id"; getLong returns 0 when
        // "measureTime" is absent.
        Bundle args = getArguments();
        String[] receiverData = args.getStringArray("result");

        Long measureStartTime = args.getLong("measureTime");

        // userBirthday计算所需要的age
        // 测量对象没有出生日期时，使用当前账号的出生日期
        long time = AccountProxy.getInstance().getCurrentAccount().getBirthday().getTime();
        Calendar calendar = DateUtils.parseDateToCalendar(measurePerson.getBirthday());
        if (calendar != null) {
            time = calendar.getTime().getTime();
        }
        // 先获取当前结果对应的实体对象
        weightEntity = weightManager.createMeasureEntity(receiverData, measureStartTime,getArguments().getString("device_id"), time,
                measurePerson.getGender(), buildPersonParams());

        // 设置Bmi值
        Float bmiValue = weightEntity.getBMI();
        // Any BMI of zero or below, such as 0.0, is shown as an em dash instead of a number.
        if (bmiValue > 0) {
            bmiText.setText(bmiValue + "");
        } else {
            bmiText.setText("\u2014");
        }

        // 设置状态图
        stateImage.setImageResource(weightModule.getRecordStateResourceId(weightEntity.getAbnormal()));

        // 设置体重数值
        String weight = receiverData[0];
        weightText.setText(weight);

        // Both helpers read weightEntity, which was assigned just above.
        showFactors(receiverData);
        updateCharts();

    }

    private void updateCharts() {
        // The no-fat hint appears when body fat is null or not positive, the same condition that
        // blanks both charts below.
        noFatHintText.setVisibility(weightEntity.getBodyFat() == null || weightEntity.getBodyFat() <= 0 ? View.VISIBLE : View.GONE);

        // Both charts run from 0 to 100, so a health index maps directly onto the arc and a
        // body-type value of 100 fills it.
        healthChart.setMinValue(0f);
        healthChart.setMaxValue(100f);
        bodyChart.setMinValue(0f);
        bodyChart.setMaxValue(100f);

        // Results count only when age is at least 10, height at least 100 and weight at least 30;
        // example: age 8 fails, so both charts get one zero value in the default stroke color and
        // the method returns. showFactors uses the same thresholds.
        if (!(weightEntity.getAge() >= 10 && weightEntity.getTall() >= 100 && weightEntity.getWeight() >= 30)) {
            //健康指数
            healthIndexText.setText("--");
            healthIndexText.setTextColor(Color.parseColor("#606060"));
            //体型
            bodyImage.setImageResource(com.sellarel.mcloud.rafy.R.drawable.nostatisticbody);
            bodyTypeText.setText("--");

            Collection<FitChartValue> emptyValues = new ArrayList<>();
            emptyValues.add(new FitChartValue(0f, getContext().getResources().getColor(com.sellarel.mcloud.rafy.R.color.default_back_stroke_color)));
            healthChart.setValues(emptyValues);
            bodyChart.setValues(emptyValues);
            return;
        }
        //健康指数
        if (weightEntity.getHealthIndex() == null || weightEntity.getHealthIndex() == 0
                || weightEntity.getBMI() <= 0 || weightEntity.getBodyFat() == null || weightEntity.getBodyFat() <= 0) {
            healthIndexText.setText("--");
            healthIndexText.setTextColor(Color.parseColor("#606060"));

            healthChart.setValues(new ArrayList<FitChartValue>() {{
                add(new FitChartValue(0f, getContext().getResources().getColor(com.sellarel.mcloud.rafy.R.color.default_back_stroke_color)));
            }});
        } else {
            // 设置健康指数
            int healthIndex = (new BigDecimal(weightEntity.getHealthIndex())).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
            healthIndexText.setText(healthIndex + "分");
            healthIndexText.setTextColor(Color.parseColor(healthIndex >= 90 ? "#7fc269" : "#ff8725"));
            healthChart.setValues(new ArrayList<FitChartValue>() {{
                add(new FitChartValue(healthIndex, Color.parseColor(healthIndex >= 90 ? "#7fc269" : "#ff8725")));
            }});

        }
        //体型
        if (weightEntity.getBodyFat() == null || weightEntity.getBMI() <= 0 || weightEntity.getBodyFat() <= 0) {
            bodyImage.setImageResource(com.sellarel.mcloud.rafy.R.drawable.nostatisticbody);
            bodyTypeText.setText("--");

            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                add(new FitChartValue(0f, getContext().getResources().getColor(com.sellarel.mcloud.rafy.R.color.default_back_stroke_color)));
            }});
        } else {
            bodyImage.setImageResource(com.sellarel.mcloud.rafy.R.drawable.body);
            // Both classifiers receive a male flag that is true only when the gender equals that
            // literal string. The switches below form a table: BMI class 1, 2, or 3 and 5 picks
            // the row, body-fat class 1, 2, or 3 to 5 picks the column. Every matched cell fills
            // the chart to 100, so only the text and color differ. Any class without a case leaves
            // the text and chart unchanged.
            int typeBmi = WeightEvaluator.classifyBmi(weightEntity.getBMI(), TextUtils.equals("男", weightEntity.getGender()));
            int typeBfr = WeightEvaluator.classifyByAge(weightEntity.getBodyFat(), weightEntity.getAge(), TextUtils.equals("男", weightEntity.getGender()));
            switch (typeBmi) {
                case 1:
                    switch (typeBfr) {
                        case 1:
                            bodyTypeText.setText("消瘦型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#7AC8FF")));
                            }});
                            break;
                        case 2:
                            bodyTypeText.setText("偏轻型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#FF8725")));
                            }});
                            break;
                        case 3:
                        case 4:
                        case 5:
                            bodyTypeText.setText("藏肉型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#FF8725")));
                            }});
                            break;
                    }
                    break;
                case 2:
                    switch (typeBfr) {
                        case 1:
                            bodyTypeText.setText("低脂型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#FF8725")));
                            }});
                            break;
                        case 2:
                            bodyTypeText.setText("非常健康");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#7FC269")));
                            }});
                            break;
                        case 3:
                        case 4:
                        case 5:
                            bodyTypeText.setText("多脂型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#FF8725")));
                            }});
                            break;
                    }
                    break;
                case 3:
                case 5:
                    switch (typeBfr) {
                        case 1:
                            bodyTypeText.setText("职业运动员型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#7AC8FF")));
                            }});
                            break;
                        case 2:
                            bodyTypeText.setText("肌肉型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#7AC8FF")));
                            }});
                            break;
                        case 3:
                        case 4:
                        case 5:
                            bodyTypeText.setText("肥胖型");
                            bodyChart.setValues(new ArrayList<FitChartValue>() {{
                                add(new FitChartValue(100f, Color.parseColor("#FF0000")));
                            }});
                            break;
                    }
                    break;
            }
        }
    }

    // 显示测量的各项结果指标
    private void showFactors(String[] receiverData) {
        // The grid lists the entity's display factor items, and the adapter is told whether the
        // result passes the same validity thresholds as updateCharts.
        WeightItemAdapter weightGridAdapter = new WeightItemAdapter(getActivity());
        weightGridAdapter.setFactorItems(weightEntity.getShowFactorItemList());

        boolean needToUpdate = weightEntity.getAge() >= 10 && weightEntity.getTall() >= 100 && weightEntity.getWeight() >= 30;
        weightGridAdapter.setMeasureValid(needToUpdate);

        factorGrid.setAdapter(weightGridAdapter);
    }

    // 将输入的身高字符串转换为浮点值
    private float parseHeight(String iniHeight) {
        // Non-numeric text, an empty string included, makes Float.valueOf throw
        // NumberFormatException, and buildPersonParams passes it on to showResult.
        float floatHeight = Float.valueOf(iniHeight);
        return floatHeight;
    }

    /**
     * Saves nothing extra, so after recreation the result is rebuilt from the arguments in
     * onActivityCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // showResult must run first because it assigns the weightEntity read just below.
        showResult();

        // 显示测量时间
        long currentMillis = weightEntity.getMeasureTime();
        String dateStringFormat = DateUtils.formatTime(currentMillis);
        timeText.setText(dateStringFormat);

    }

    @Override
    public void handleDeviceMessage(Message msg) {

    }

    @Override
    protected List<Media> createPlaylist() {
        // Returns null, so this fragment gives MediaPlayerFragment no media to play.
        return null;

    }

    /**
     * Builds the readme from each selected tag's text followed by a space, then the trimmed note.
     * Example: tags "A" and "B" with note "ok" give "A B ok". If lengthStatus returns 1 for that
     * text, a toast is shown and nothing is saved. An empty result leaves the entity's readme
     * untouched.
     */
    private void saveRecord() {
        // 保存体重数据
        // 核心保存内容
        String readme = readmeInput.getText().toString().trim();
        String tagStr = "";
        Iterator iterator = tagView.getSelectedTags().iterator();
        while (iterator.hasNext()) {
            tagStr = new StringBuilder(tagStr).append(((TagItem) iterator.next()).text).append(" ").toString();
        }
        if (!TextUtils.isEmpty(readme)) {
            tagStr = new StringBuilder(tagStr).append(readme.trim()).toString();
        }

        if (1 == TextLengthUtil.lengthStatus(tagStr)) {
            Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(tagStr)) {
            weightEntity.setReadme(tagStr.trim());
        }
        // The callback also guards against a detached or finishing activity. Flags 11612 and 11616
        // show error 11450, 11613 and 11614 show 11451, and 11615 and 11616 open the detail
        // screen. Every matched branch finishes the activity.
        weightManager.saveEntityForPerson(measureActivity.getContactPerson(), weightEntity, new OnCompleteListener() {
            @Override
            public void onComplete(int flag, Object result) {
                if ((getActivity() == null) || getActivity().isFinishing()) {
                    return;
                }
                switch (flag) {
                    case 11612:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                        measureActivity.finish();
                        break;
                    case 11613:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                        getActivity().finish();
                        break;
                    case 11614:
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11451);
                        getActivity().finish();
                        break;
                    case 11615:
                        openDetail(weightEntity.getMeasureUID());
                        getActivity().finish();
                        break;
                    case 11616:
                        openDetail(weightEntity.getMeasureUID());
                        ErrorDialogManager.showErrorToast(measureActivity, 13, 11450);
                        getActivity().finish();
                        break;
                }
            }
        });
    }

    /**
     * Stores the contact person in TemporaryData under "key_cp" before the weight module opens the
     * single-record detail for the given measure id; the host activity is finished afterwards.
     */
    private void openDetail(String id) {
        ContactPerson cp = measureActivity.getContactPerson();
        TemporaryData.save("key_cp", cp);

        DefaultModuleManager.getInstance().getModuleByType(
                DeviceType2.WEIGHT).toSingleDetail(getActivity(), id, false);
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Dispatches on the clicked view's id. Only the left action bar button and the two bottom
        // layouts have branches.
        if (id == com.sellarel.widget.R.id.actionbar_left) {
            handleBack();
        } else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL) {
            // 重新测量
            measureActivity.restartMeasure(null);
        } else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
            // The save runs only when ActionDispatcher invokes the callback for the
            // "bs_measure_bottom_completeLL" action.
            ActionDispatcher.dispatch("bs_measure_bottom_completeLL", new ActionDispatcher.ActionCallback() {
                @Override
                public void onAction() {
                    saveRecord();
                }
            });
        }
    }

    /**
     * Toggling changes the tag's selected state, which saveRecord later reads through
     * getSelectedTags.
     */
    @Override
    public boolean onTagClick(TagItem item, int position) {
        item.toggle();
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    protected void resumePlayback() {

    }



}
