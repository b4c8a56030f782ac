/*
 * Defines the weight measurement module. It fills in the module's display info and a lazily built
 * default specification, and creates the record controller that holds the weight cache. It routes
 * to the data center and detail screens, and maps weight state codes to drawables, colors and
 * labels. Only the single-measurement and curve share pages exist, while the other page factories
 * return null. A test helper fills the cache with random entries, and getAvgBMI picks a reference
 * BMI from the current account's age and sex.
 */
package com.sellarel.cloud.measure.weight;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.cloud.measure.weight.controller.WeightRecordController;
import com.sellarel.cloud.measure.weight.flow.WeightFlowModule;
import com.sellarel.cloud.measure.weight.result.WeightDetailFragment;
import com.sellarel.cloud.measure.weight.share.internal.WeightCurvePage;
import com.sellarel.cloud.measure.weight.share.internal.WeightSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.framework.util.RandomUtil;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeightModule extends
        ModuleController<WeightRecordController> {

    /**
     * The category and the order within it feed the default specification, and ORDER_IN_CATEGORY
     * also becomes the module's only item ID in onMCloudInfoInited.
     */
    public static final int CATEGORY = 0;
    public static final int ORDER_IN_CATEGORY = 7;

    /**
     * 产品下载链接
     */
    public static final String DOWNLOAD_LINK = "www.vendor.example";
    public static final DeviceType2 DEVICE = DeviceType2.WEIGHT;
    /**
     * 不同状态对应的颜色值
     */
    public static final String colorStr[] = new String[]{
            "#7ac8ff", // 偏轻---淡蓝
            "#7fc269", // 正常---绿
            "#ff8725", // 偏重---橙
            "#F96748", // 偏重(脂肪率)
            "#ff0000"
            // 肥胖---红
    };

    public WeightModule() {
        super();
    }

    /**
     * 指定模块信息
     */
    @Override
    public void onMCloudInfoInited() {
        // Sets the module's name, description, drawables and device, marks it public and enables
        // setAllowGegua.
        setName(R.string.module_weight);
        setIntroduce(R.string.module_weight_description);
        setCheckedBackground(R.drawable.select_device_weight);
        setDisplayDrawable(R.drawable.record_ic_weight);
        setDrawable(R.drawable.record_ic_weight);
        setGenerationDrawable(R.drawable.monitor_ic_weight);
        setPublic(true);
        setAllowGegua(true);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DeviceType2.WEIGHT);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The specification is built once and cached in mDefaultSpecification. Later calls return
        // that same object, so any change made to it by a caller persists.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
            mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
            mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
            mDefaultSpecification.setCategory(CATEGORY);
            mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
            mDefaultSpecification.setModuleName(
                    WeightModule.class.getSimpleName());
            mDefaultSpecification.setPackageName(
                    CloudApplication.getInstance().getPackageName());
            mDefaultSpecification.setType(
                    ModuleSpecificationType.DISPLAY);
            // Properties are stored as strings, so these flags are written as "true" rather than
            // as booleans.
            mDefaultSpecification.putProperty("default_install", "true");
            mDefaultSpecification.putProperty("default_show_in_homepage", "true");
            mDefaultSpecification.putProperty("is_uninstallable", "true");
        }
        return mDefaultSpecification;
    }

    @Override
    public String makeDataProviderTag() {
        return "weight";
    }

    @Override
    protected WeightRecordController createCacheController() {
        // The controller is given a back reference to this module before it is returned.
        WeightRecordController weightCacheController = new WeightRecordController();
        weightCacheController
                .setModule(this);
        return weightCacheController;
    }

    @Override
    public void toDataCenter(Context context) {
        // Opens MeasureDataActivity with this module and the fixed code 536870913. toSingleDetail
        // uses a different code and also passes the measure UID and the link flag.
        MeasureDataActivity.start(context,
                536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUID,
                               boolean selectableLink) {
        MeasureDataActivity.start(context,
                268435457,
                measureUID, selectableLink, this);
    }

    @Override
    public Fragment obtainSingleDetail(String measureUID) {
        Fragment fragment;
        // A UID containing a colon gets the full detail fragment and is cut to the part before the
        // first colon, so "abc:2" becomes "abc". Any other UID, including null, gets
        // WeightDefaultFragment.
        if (measureUID != null && measureUID.contains(":")) {
            fragment = new WeightDetailFragment();
            String[] measureUIDStr = measureUID.split(":");
            measureUID = measureUIDStr[0];
        } else {
            fragment = new WeightDefaultFragment();
        }
        // Arguments are attached only when a UID exists, so a null UID yields a fragment with no
        // bundle.
        if (measureUID != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID",
                    measureUID);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        WeightDataCenterFragment fragment = new WeightDataCenterFragment();
        // Retaining the instance keeps this fragment object across configuration changes such as
        // rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        // The measuring flow for this module's device is handled by WeightFlowModule.
        return new WeightFlowModule(device);
    }


    /**
     * 产生随机的测量数据。
     */
    public void testInsertRandomRows(int count) {

        // Entities are collected in a list and written in a single flush after the loop. A count
        // of zero or less flushes an empty list.
        WeightCache cache = getCacheController()
                .getModel();

        List<WeightEntity> entities = new ArrayList<WeightEntity>();

        for (int i = 0; i < count; i++) {

            WeightEntity entity = new WeightEntity();
            entity.setBelongAccount(account);
            entity.setMeasureUID(MeasureUidUtil.createMeasureUID());
            // Each entity gets a random weight between 5 and 250, a fresh measure UID, and fixed
            // state and action flags.
            entity.setWeight((float) RandomUtil.randomInRange(5, 250));
            entity.setSource("devData_ByRobert");
            entity.setStateFlag(1);
            entity.setActionFlag(1001);
            entity.invalidate();

            // The abnormal code is the state of the rule that RuleManager matches for the entity,
            // looked up after invalidate has been called on it.
            entity.setAbnormal(RuleManager.getInstance()
                    .findMatchingRule(entity).getState());

            entities.add(entity);
        }
        cache.flush(entities);
    }

    /**
     * 获取BMI标准值
     */
    public static double getAvgBMI() {
        // Uses the current account, and a null sex flag counts as female.
        Account account = AccountProxy.getInstance()
                .getCurrentAccount();
        Date birthday = account.getBirthday();
        Boolean isMale = false;
        isMale = account.isMale() == null ? false : account
                .isMale();

        // Age defaults to 18 when there is no birthday. Otherwise it is only the difference in
        // calendar years, ignoring month and day. Any age above 18 is capped to 18, so the tables
        // are read at indexes 0 to 18. For example, a birth year 30 years back gives 30, which is
        // then capped to 18.
        int age = 18;
        if (birthday != null) {
            Calendar calendar = Calendar.getInstance();
            age = calendar.get(Calendar.YEAR);
            calendar.setTime(birthday);
            age = age - calendar.get(Calendar.YEAR);
        }
        if (age > 18) {
            age = 18;
        }
        // Male accounts read manBMI, and all other accounts read womanBMI.
        return isMale ? WeightEntity.manBMI[age]
                : WeightEntity.womanBMI[age];
    }


    /**
     * 将分级精确到具体项目的等级上
     */
    public static int getWeightItemStateRId(int state, String key) {
        // Unknown states leave rId at 0. State 4 depends on the key: "bodyFat" gets its own
        // drawable, and every other key shares state 5's drawable.
        int rId = 0;
        switch (state) {
            case 201:
                rId = R.drawable.weight_item_serious_lowest;
                break;
            case 1:
                rId = R.drawable.weight_item_low;
                break;
            case 2:
                rId = R.drawable.weight_item_normal;
                break;
            case 3:
                rId = R.drawable.weight_item_height;
                break;
            case 202:
                rId = R.drawable.weight_item_serious_fattest;
                break;
            case 4:
                if ("bodyFat".equals(key)) {
                    rId = R.drawable.weight_item_more_height;
                } else {
                    rId = R.drawable.weight_item_serious_hight;
                }
                break;
            case 5:
                rId = R.drawable.weight_item_serious_hight;
                break;
        }
        return rId;
    }

    /**
     * 将上面的颜色对应到对应的状态中
     */
    public static String getWeightItemStateColor(int state, String key) {

        // Unknown states fall back to the normal green. States 1 to 5 reuse the colorStr values,
        // with state 4 taking the body-fat shade only for the "bodyFat" key. States 201 and 202
        // use colors that are not in that array.
        String cId = "#7fc269";// 默认正常

        switch (state) {
            case 201:
                cId = "#7DA5FD";
                break;
            case 1:
                cId = "#7ac8ff";
                break;
            case 2:
                cId = "#7fc269";
                break;
            case 3:
                cId = "#ff8725";
                break;
            case 202:
                cId = "#DE0808";
                break;
            case 4:
                if ("bodyFat".equals(key)) {
                    cId = "#F96748";
                } else {
                    cId = "#ff0000";
                }
                break;
            case 5:
                cId = "#ff0000";
                break;
        }
        return cId;
    }

    /**
     * 体重状态字符串
     */
    public static String getState2String(int state) {
        // Unknown codes return an empty string. Codes 101 and 102 are growth-rate labels that
        // appear only in this mapping, and codes 4 and 5 share one label.
        String stateStr = "";
        switch (state) {
            case 201:
                stateStr = "消瘦";
                break;
            case 202:
                stateStr = "肥胖";
                break;
            case 1:
                stateStr = "偏轻";
                break;
            case 2:
                stateStr = "正常";
                break;
            case 3:
                stateStr = "偏重";
                break;
            case 102:
                stateStr = "增长过快";
                break;
            case 101:
                stateStr = "增长过缓";
                break;
            case 4:
            case 5:
                stateStr = "过重";
                break;
        }
        return stateStr;

    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        // This module offers no statistics, list or table share page, so those factories give
        // callers null.
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        // Single-measurement share page, while createDataDetailPage supplies the curve page.
        return new WeightSinglePage(context);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return new WeightCurvePage(context);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return null;
    }

    @Override
    public int getRecordStateResourceId(int state) {
        // Unlike the item drawables above, unknown states here get a default weight icon instead
        // of 0.
        int rId = 0;
        switch (state) {
            case 201:
                rId = R.drawable.weight_testresultsview_testresult_slim;
                break;
            case 1:
                rId = R.drawable.weight_testresultsview_testresult_low;
                break;
            case 2:
                rId = R.drawable.weight_testresultsview_testresult_normal;
                break;
            case 3:
                rId = R.drawable.weight_testresultsview_testresult_hight;
                break;
            case 202:
                rId = R.drawable.weight_testresultsview_testresult_fat;
                break;
            case 4:
            case 5:
                rId = R.drawable.weight_testresultsview_testresult_obesity;
                break;
            default:
                rId = R.drawable.weight_ic_default;
                break;
        }
        return rId;
    }

    public static int resourcesMatch2Share(WeightEntity entity) {
        // Reads the entity's abnormal code. Unknown codes keep the default share drawable, and
        // codes 4 and 5 share the obesity icon.
        int rId = R.drawable.share_weight_default;
        int state = entity.getAbnormal();
        switch (state) {
            case 1:
                rId = R.drawable.share_weight_curve_ic_low;
                break;
            case 2:
                rId = R.drawable.share_weight_curve_ic_normal;
                break;
            case 3:
                rId = R.drawable.share_weight_curve_ic_high;
                break;
            case 4:
            case 5:
                rId = R.drawable.share_weight_curve_ic_obesity;
                break;
            case 201: // 消瘦  slim
                rId = R.drawable.share_weight_curve_ic_slim;
                break;
            case 202: // 肥胖 fat
                rId = R.drawable.share_weight_curve_ic_fat;
                break;
        }
        return rId;
    }


    @Override
    public String getRecordStateResourceUri(int state) {
        // The state icon has no URI form here, and only resource IDs are provided.
        return null;

    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData abnormal) {
        // Delegates with the record's abnormal code, so both overloads resolve to the same
        // drawables.
        return this.getRecordStateResourceId(abnormal.getAbnormal());
    }
}
