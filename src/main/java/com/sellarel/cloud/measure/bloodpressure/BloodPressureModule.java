/*
 * Registers the blood-pressure measurement module. It supplies display metadata, a lazily built
 * default specification, navigation to the data center and single-record screens, fragments and
 * share pages. It also maps the stored unit setting between its char form and a boolean. Abnormal
 * levels 1 to 7 map to record-state and share drawables, with 3 and 4 sharing one image and any
 * other value getting a default. Two static helpers validate entered systolic, diastolic and pulse
 * values and zero-pad a number to three digits.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureRecordController;
import com.sellarel.cloud.measure.bloodpressure.proxy.BloodPressureFragmentFactory;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressueCurvePage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureListPage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureMonthlyPage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureRecentlyPage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureSinglePage;
import com.sellarel.cloud.measure.bloodpressure.share.internal.BloodPressureStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

public class BloodPressureModule extends
        ModuleController<BloodPressureRecordController> {

    /**
     * 血压Module ID
     */
    public static final DeviceType2 DEVICE = DeviceType2.BP;
    /**
     * 血压Module的类型
     */
    public static final int CATEGORY = 0;

    /**
     * 血压Module在同类Module中的位置
     */
    public static final int ORDER_IN_CATEGORY = 0;

    public static final String DOWNLOAD_LINK = "www.download.example";

    /**
     * The constructor is private, so no code outside this class can create the module with new.
     */
    private BloodPressureModule() {
    }

    /**
     * Links the new record controller back to this module before handing it to the base class.
     */
    @Override
    protected BloodPressureRecordController createCacheController() {
        BloodPressureRecordController bloodPressureCache = new BloodPressureRecordController();
        bloodPressureCache.setModule(this);
        return bloodPressureCache;
    }

    /**
     * Fills name, description, images, visibility and device type from resources. The only-item id
     * reuses ORDER_IN_CATEGORY.
     */
    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_bloodpressure);
        setIntroduce(R.string.module_bloodpressure_description);
        setDrawable(R.drawable.record_ic_bloodpressure);
        setGenerationDrawable(R.drawable.monitor_ic_blood_pressure);
        setPublic(true);
        setAllowGegua(true);
        setCheckedBackground(R.drawable.selector_device_bloodpressure);
        setDisplayDrawable(R.drawable.record_ic_bloodpressure);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DeviceType2.BP);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // Built on the first call and cached in mDefaultSpecification, so every later call returns
        // the same object.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
            mDefaultSpecification.setCategory(CATEGORY);
            mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
            mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
            mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
            mDefaultSpecification.setModuleName(BloodPressureModule.class.getSimpleName());
            // The specification's value is the unit switch setting's default value, converted to a
            // string.
            mDefaultSpecification
                    .setValue(String.valueOf(SettingItem.BP_UNIT_SWITCH.defaultValue));
            mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);
            mDefaultSpecification.setPackageName(CloudApplication.getInstance()
                    .getPackageName());
            // Properties are stored as the string "true", not as booleans.
            mDefaultSpecification.putProperty(
                    "default_install", "true");
            mDefaultSpecification.putProperty(
                    "default_show_in_homepage", "true");
            mDefaultSpecification.putProperty(
                    "is_uninstallable", "true");
        }
        return mDefaultSpecification;
    }

    @Override
    public void toDataCenter(Context ctx) {
        // Opens the data center screen for this module, passing a fixed flag value to
        // MeasureDataActivity unchanged.
        MeasureDataActivity.start(ctx,
                536870913, this);
    }

    @Override
    public void toSingleDetail(Context ctx, String measureUID, boolean isShare) {
        MeasureDataActivity.start(ctx,
                268435457, measureUID,
                isShare, this);
    }

    @Override
    public Fragment obtainSingleDetail(String measureUID) {
        BloodPressureResultFragment fragment = new BloodPressureResultFragment();
        // With a null uid the fragment gets no arguments bundle, so it finds no measureUID key.
        if (measureUID != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("measureUID", measureUID);
            fragment.setArguments(mBundle);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        BloodPressureDataCenterFragment bpf = new BloodPressureDataCenterFragment();
        // Retained so that the fragment instance survives configuration changes such as rotation.
        bpf.setRetainInstance(true);
        return bpf;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context ctx) {
        return new BloodPressureSinglePage(ctx);
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context ctx) {
        return new BloodPressureMonthlyPage(ctx);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context ctx) {
        return new BloodPressureRecentlyPage(ctx);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context ctx) {
        return new BloodPressueCurvePage(ctx);
    }

    @Override
    public CloudShareDialogPage createStatPage(Context ctx) {
        return new BloodPressureStatisticsPage(ctx);
    }

    @Override
    public CloudShareDialogPage createListPage(Context ctx) {
        return new BloodPressureListPage(ctx);
    }

    /**
     * This module offers no table page, so callers receive null.
     */
    @Override
    public CloudShareDialogPage createTablePage(Context ctx) {
        return null;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        return new BloodPressureFragmentFactory(device);
    }

    @Override
    public boolean convertSettingValue(SettingItem item) {
        // Only the unit switch of this module's device is converted: a stored char of '1' gives
        // true and any other char gives false. Items of other devices, and other settings of this
        // device, return true.
        if (item.device.equals(getDevice())) {
            int index = item.index;
            char position = getPositionSetting(index, item.defaultValue);
            if (SettingItem.BP_UNIT_SWITCH.index == index) {
                return position == '1' ? true : false;
            }
        }
        return true;
    }

    @Override
    public char convertSettingChar(SettingItem item, Object object) {
        if (item.device.equals(getDevice())) {
            int index = item.index;
            if (SettingItem.BP_UNIT_SWITCH.index == index) {
                return ((Boolean) object).booleanValue() ? '1' : '0';
            }
        }
        return super.convertSettingChar(item, object);
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData measureData) {
        // A missing record, or a record with no abnormal level, maps to -1, which the switch below
        // sends to the default drawable.
        if (measureData != null && measureData.getAbnormal() != null)
            return getRecordStateResourceId(measureData.getAbnormal().intValue());
        return getRecordStateResourceId(-1);
    }

    @Override
    public int getRecordStateResourceId(int result) {
        int resId = 0;
        // Level 0, negative levels and levels above 7 all take the default image.
        switch (result) {
            case 1:
                // 低血压：偏低
                resId = R.drawable.testresultsview_testresult_low;
                break;
            case 2:
                // 理想血压：正常
                resId = R.drawable.testresultsview_testresult_namal;
                break;
            // 可划分为正常高值
            case 3:
            case 4:
                resId = R.drawable.testresultsview_testresult_normalhigh;
                break;
            case 5:
                // 轻度高血压：轻度
                resId = R.drawable.testresultsview_testresult_mild;
                break;
            case 6:
                // 中度高血压：中度
                resId = R.drawable.testresultsview_testresult_moderate;
                break;
            case 7:
                // 重度高血压：重度
                resId = R.drawable.testresultsview_testresult_serious;
                break;
            default:
                resId = R.drawable.testresultsview_testresult;
                break;
        }

        return resId;
    }

    @Override
    public String getRecordStateResourceUri(int abnormal) {
        // The image URL comes from the cached rule model, keyed by the abnormal level and the "bp"
        // tag that makeDataProviderTag also returns.
        NewRuleCache controller = (NewRuleCache) RuleDataController.getInstance().getModel();
        return controller.findImageUrl("bp", Integer.valueOf(abnormal));
    }

    @Override
    public String makeDataProviderTag() {
        return "bp";
    }

    /**
     * Uses the same level mapping as getRecordStateResourceId but returns share drawables. Null
     * returns the default directly.
     */
    public static int resourcesMatch2Share(Integer abnormal) {
        int resourcesId = -1;
        // Null is checked first because switching on a null Integer would throw a
        // NullPointerException when it is unboxed.
        if (abnormal == null) {
            resourcesId = R.drawable.blood_pressure_default;
        } else
            switch (abnormal) {
                case 1:
                    // 低血压：偏低
                    resourcesId = R.drawable.blood_pressure_low;
                    break;
                case 2:
                    // 理想血压：正常
                    resourcesId = R.drawable.blood_pressure_ideal;
                    break;

                case 3:
                case 4:
                    // 可划分为正常高值
                    resourcesId = R.drawable.blood_pressure_normalhigh;
                    break;
                case 5:
                    // 轻度高血压
                    resourcesId = R.drawable.blood_pressure_mild;
                    break;
                case 6:
                    // 中度高血压
                    resourcesId = R.drawable.blood_pressure_moderate;
                    break;
                case 7:
                    // 重度高血压
                    resourcesId = R.drawable.blood_pressure_serious;
                    break;
                default:
                    resourcesId = R.drawable.blood_pressure_default;
                    break;
            }
        return resourcesId;
    }

    /**
     * 校验参数均非负且收缩压大于舒张压，不通过时返回对应错误码，通过返回0
     */
    public static int numericalValidation(float sitp, float diap, int pulr) {

        // The checks run in order and the first failure wins: sitp -1 with diap -2 returns the
        // sitp code. Equal systolic and diastolic values also fail the last check, for example 80
        // and 80.
        if (sitp < 0) {
            return 11412;
        }

        if (diap < 0) {
            return 11413;
        }

        if (pulr < 0) {
            return 11411;
        }

        if (sitp <= diap) {
            return 11415;
        }

        return 0;

    }

    /**
     * Pads a non-negative number to at least three digits: "7" gives "007", "42" gives "042", and
     * "150" stays "150". Negative values get no padding, so "-5" stays "-5". Parsing first drops
     * leading zeros in the input, so "0042" gives "042".
     */
    public static String StringConcatenationThree(String str) {
        String repStr;
        if (str != null) {
            // Integer.valueOf throws NumberFormatException for non-numeric text, so only a null
            // input returns "error".
            int mNum = Integer.valueOf(str);
            if (mNum >= 0 && mNum <= 9) {
                repStr = "00" + mNum;
            } else if (mNum > 9 && mNum < 100) {
                repStr = "0" + mNum;
            } else {
                repStr = mNum + "";
            }
            return repStr;
        }
        return "error";
    }

}
