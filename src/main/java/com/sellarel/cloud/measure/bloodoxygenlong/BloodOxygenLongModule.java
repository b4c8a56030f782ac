/*
 * Registers the long-term blood oxygen module with the module framework, covering display
 * resources, the default specification, navigation to data screens, share pages and result icons.
 * onMCloudInfoInited sets names, drawables and the OXYL device, and onMCloudDefSpecificationInited
 * builds the default specification once and caches it in the inherited mDefaultSpecification.
 * Abnormal codes 1, 2 and 3 pick matching drawables in resourcesMatch2Share and
 * getRecordStateResourceId, while any other value gets a default. The "oxyl" tag keys both the
 * data provider and the rule-image lookup.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongCacheController;
import com.sellarel.cloud.measure.bloodoxygenlong.proxy.BloodOxygenLongMeasureProxy;
import com.sellarel.cloud.measure.bloodoxygenlong.share.internal.BloodOxygenLongListPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

public class BloodOxygenLongModule extends ModuleController<BloodOxygenLongCacheController> {

    public static final String DOWNLOAD_LINK = "www.vendor.example";

    public static final DeviceType2 DEVICE = DeviceType2.OXYL;

    /**
     * The constructor is private, so no other class can create an instance with new.
     */
    private BloodOxygenLongModule() {
    }

    /**
     * CATEGORY, ORDER_IN_CATEGORY and DEVICE's id are written into the default specification.
     */
    public static final int CATEGORY = 0;

    public static final int ORDER_IN_CATEGORY = 2;

    public static final int FLAG_POSITION_ALERT = 0;

    @Override
    @Deprecated
    protected BloodOxygenLongCacheController createCacheController() {
        // The controller is linked back to this module through attachModule before it is returned.
        BloodOxygenLongCacheController cacheController = new BloodOxygenLongCacheController();
        cacheController.attachModule(this);
        return cacheController;
    }

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_oxyl_dynamic);
        setIntroduce(R.string.module_bloodoxygen_long_description);
        setDrawable(R.drawable.record_ic_bloodoxygenmov);
        setGenerationDrawable(R.drawable.monitor_ic_dynamic_oxygen);
        setPublic(true);
        setAllowGegua(false);
        setCheckedBackground(R.drawable.selector_device_dynamic_oxygen);
        setDisplayDrawable(R.drawable.record_ic_bloodoxygenmov);
        setOnlyItemId(2);


        setDevice(DeviceType2.OXYL);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {

        // Built only while the field is null; later calls return the same object, so these values
        // are applied once per module instance.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
            mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
            mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
            mDefaultSpecification.setCategory(CATEGORY);
            mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
            // 记得设置APK包名
            mDefaultSpecification.setModuleName(BloodOxygenLongModule.class.getSimpleName());
            // The module name is this class's simple name and the package name is the running
            // application's, read through CloudApplication.getInstance().
            mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
            mDefaultSpecification.setType(ModuleSpecificationType.HIDDEN);
            mDefaultSpecification.setVersion("1");
            // The properties are stored as the string "true", not as booleans.
            mDefaultSpecification.putProperty("default_install", "true");
            mDefaultSpecification.putProperty("default_show_in_homepage", "true");
            mDefaultSpecification.putProperty("is_uninstallable", "true");
        }
        return mDefaultSpecification;
    }

    /**
     * Maps an abnormal code to a share drawable: null or any code outside 1 to 3 yields
     * blood_oxygen_default, so 3 yields blood_oxygen_hypoxemia and 0 the default.
     */
    public static int resourcesMatch2Share(Integer abnormal) {
        if (abnormal == null) {
            return R.drawable.blood_oxygen_default;
        }
        switch (abnormal) {
            case 1:
                return R.drawable.blood_oxygen_normal;
            case 2:
                return R.drawable.blood_oxygen_lossofoxygensaturation;
            case 3:
                return R.drawable.blood_oxygen_hypoxemia;
            default:
                return R.drawable.blood_oxygen_default;
        }
    }

    @Override
    public void toDataCenter(Context context) {
        // open the data center page of this module
        MeasureDataActivity.start(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String protocolId, boolean autoExpand) {
        // open the detail page of a single measurement
        MeasureDataActivity.start(context, 268435457, protocolId, this);
    }

    @Override
    public Fragment obtainSingleDetail(String protocolId) {
        BloodOxygenLongDetailFragment fragment = new BloodOxygenLongDetailFragment();
        // With a null protocolId the fragment gets no arguments bundle; otherwise the id is stored
        // under "measureUID".
        if (protocolId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", protocolId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        BloodOxygenLongHistoryFragment fragment = new BloodOxygenLongHistoryFragment();
        // The history fragment is kept across configuration changes through setRetainInstance.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {

        // Of the share page factories here, only this one returns a page; the others return null.
        return new BloodOxygenLongListPage(context);
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return null;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        // The proxy is created from the inherited device field.
        return new BloodOxygenLongMeasureProxy(this.device);
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        // Null data or a null abnormal value falls back to -1 and the default icon; for example
        // abnormal 2 gives group_chat_testresult_lossofoxygensaturation.
        if (data != null && data.getAbnormal() != null) {
            return getRecordStateResourceId(data.getAbnormal().intValue());
        }
        return getRecordStateResourceId(-1);
    }

    @Override
    public int getRecordStateResourceId(int protocolAbnormal) {

        switch (protocolAbnormal) {
            case 1:
                return R.drawable.group_chat_testresult_normal;
            case 2:
                return R.drawable.group_chat_testresult_lossofoxygensaturation;
            case 3:
                return R.drawable.group_chat_testresult_hypoxemia;
            default:
                return R.drawable.group_chat_testresult;
        }

    }

    @Override
    public String getRecordStateResourceUri(int protocolAbnormal) {
        // The image URL is looked up with the same "oxyl" key that makeDataProviderTag returns
        // plus the given code; the cast assumes the rule model is a NewRuleCache.
        NewRuleCache fragmentMap = (NewRuleCache) RuleDataController.getInstance().getModel();
        return fragmentMap.findImageUrl("oxyl", protocolAbnormal);
    }

    @Override
    public String makeDataProviderTag() {
        return "oxyl";
    }

}
