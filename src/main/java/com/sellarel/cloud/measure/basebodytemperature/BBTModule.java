/*
 * Registers the body temperature module with the module framework. onMCloudInfoInited sets its
 * display resources and device, and onMCloudDefSpecificationInited fills the default specification
 * from the class constants. createCacheController and setupMeasureFragmentProxy supply the
 * controller and measure proxy tied to this module. Navigation goes through MeasureDataActivity
 * and an EarTemperatureDetailFragment, while every share page factory and obtainDataCenter return
 * null. Abnormal codes map to ear temperature drawables, and the tag "et" links the module to the
 * rule cache's images.
 */
package com.sellarel.cloud.measure.basebodytemperature;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureController;
import com.sellarel.cloud.measure.basebodytemperature.proxy.BodyTemperatureProxy;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

public class BBTModule extends ModuleController<BodyTemperatureController> {

    /**
     * DEVICE, CATEGORY, ORDER_IN_CATEGORY and DOWNLOAD_LINK all feed the default specification,
     * and DEVICE also gives setDevice its value and the specification its device id.
     */
    public static final DeviceType2 DEVICE = DeviceType2.BBT;
    public static final int CATEGORY = 0;
    public static final int ORDER_IN_CATEGORY = 0x2;
    public static final String DOWNLOAD_LINK = "www.download.example";

    /**
     * Private, so code outside this class cannot write new BBTModule().
     */
    private BBTModule() {}

    @Override
    protected BodyTemperatureController createCacheController() {
        BodyTemperatureController controller = new BodyTemperatureController();
        // Gives the controller its back reference to this module before the controller is handed
        // out, so callers never see an unbound controller.
        controller.setModule(this);
        return controller;
    }

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_temperature);
        setIntroduce(R.string.module_temperature_description);
        setDrawable(R.drawable.record_ic_temperature);
        setGenerationDrawable(R.drawable.monitor_ic_tw);
        setPublic(true);
        setAllowGegua(true);
        setCheckedBackground(R.drawable.selector_device_temperature);
        setDisplayDrawable(R.drawable.record_ic_temperature);
        // The item id and the device are set last, after the text and drawable resources.
        setOnlyItemId(3);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // Created on the first call and reused afterwards, so a later call rewrites the same
        // object's fields and returns the same shared instance.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setModuleName(BBTModule.class.getSimpleName());
        mDefaultSpecification.setType(ModuleSpecificationType.HIDDEN);
        // Reads the package name from the CloudApplication singleton, so the application instance
        // must exist before this runs.
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        // These flags are stored as the string "true", not as booleans, so readers must compare
        // strings.
        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return null;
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
    public CloudShareDialogPage createStatPage(Context context) {
        return null;
    }

    @Override
    public String makeDataProviderTag() {
        // Same tag that getRecordStateResourceUri passes to the rule cache.
        return "et";
    }

    @Override
    public Fragment obtainSingleDetail(String identifier) {
        // With a null identifier the fragment gets no arguments at all; otherwise the id travels
        // under the key "measureUID".
        EarTemperatureDetailFragment earTemperatureDetailFragment = new EarTemperatureDetailFragment();
        if (identifier != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", identifier);
            earTemperatureDetailFragment.setArguments(bundle);
        }
        return earTemperatureDetailFragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        return null;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        // device is inherited state, so this proxy is bound to whatever device the module holds
        // when the proxy is set up.
        return new BodyTemperatureProxy(device);
    }

    @Override
    public void toDataCenter(Context context) {
        // toDataCenter and toSingleDetail pass different numeric codes to the same activity; only
        // the single detail path also passes the record uid and isBind.
        MeasureDataActivity.start(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String uid, boolean isBind) {
        MeasureDataActivity.start(context, 268435457, uid, isBind, this);
    }

    @Override
    public int getRecordStateResourceId(int state) {
        int resId;
        switch (state) {
            case 3:
                resId = R.drawable.eartemperature_graph_fare;
                break;
            case 1:
                resId = R.drawable.eartemperature_graph_dire;
                break;
            case 2:
                resId = R.drawable.eartemperature_graph_normal;
                break;
            case 4:
                resId = R.drawable.eartemperature_graph_gaore;
                break;
            default:
                resId = R.drawable.myxinyunview_graph_earthermometer;
                break;
        }
        return resId;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        // A null record or a null abnormal value becomes -1, which takes the default branch; for
        // example, an abnormal value of 2 gives the normal graph.
        if (data != null && data.getAbnormal() != null) {
            return getRecordStateResourceId(data.getAbnormal().intValue());
        }
        return getRecordStateResourceId(-1);
    }

    @Override
    public String getRecordStateResourceUri(int state) {
        String tag = "et";
        // The rule model is cast to NewRuleCache, and the image URL is looked up by the "et" tag
        // with the boxed state.
        NewRuleCache ruleCache = (NewRuleCache) RuleDataController.getInstance().getModel();
        return ruleCache.findImageUrl(tag, Integer.valueOf(state));
    }

    /**
     * Unlike getRecordStateResourceId, a null code gives the normal share image rather than the
     * default one. Codes 1 to 4 pick their share graph, and any other code, such as 0, gives the
     * thermometer graph.
     */
    public static int resourcesMatch2Share(Integer code) {

        int sharePicId;
        if (code == null) {
            sharePicId = R.drawable.share_eartemperature_graph_normal;
            return sharePicId;
        }

        switch (code) {
            case 2:
                sharePicId = R.drawable.share_eartemperature_graph_normal;
                break;
            case 1:
                sharePicId = R.drawable.share_eartemperature_graph_dire;
                break;
            case 4:
                sharePicId = R.drawable.share_eartemperature_graph_gaore;
                break;
            case 3:
                sharePicId = R.drawable.share_eartemperature_graph_fare;
                break;
            default:
                sharePicId = R.drawable.myxinyunview_graph_earthermometer;
                break;
        }

        return sharePicId;
    }

}
