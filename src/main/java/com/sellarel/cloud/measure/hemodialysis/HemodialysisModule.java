/*
 * Describes the hemodialysis module to the module framework. onMCloudInfoInited sets its display
 * resources, visibility flags and device. onMCloudDefSpecificationInited builds or refreshes the
 * default specification. The navigation methods either start MeasureDataActivity with a mode code
 * or return the data and detail fragments. Measuring goes through a HemodialysisModuleController
 * proxy, and the cache controller this module creates is bound back to it. Record-state icons and
 * all share pages are left empty, returning 0 or null.
 */
package com.sellarel.cloud.measure.hemodialysis;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.hemodialysis.controller.HemodialysisCacheController;
import com.sellarel.cloud.measure.hemodialysis.proxy.HemodialysisModuleController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

/**
 * Module for hemodialysis records (HD), entered by hand: its names and icons, its default
 * specification, the sync tag "hd", and the data-center (table and trend) and detail screens.
 */
public class HemodialysisModule extends ModuleController<HemodialysisCacheController> {

    public static final DeviceType2 DEVICE = DeviceType2.HD;
    public static final int CATEGORY = 0;
    /**
     * Used both as the order in the category and as the only-item id, so the two always match.
     */
    public static final int ORDER_IN_CATEGORY = Integer.MAX_VALUE - 1;

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.measureb_hd_module);
        setIntroduce(R.string.measureb_hd_module_des);
        setDrawable(R.drawable.measureb_record_ic_hd);
        setPublic(true);
        // The module is public but does not allow the gegua option.
        setAllowGegua(false);
        setCheckedBackground(R.drawable.measureb_record_ic_hd);
        setDisplayDrawable(R.drawable.measureb_record_ic_hd);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The existing specification is reused, and every field below is overwritten on each call,
        // so repeated calls give the same values.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setModuleName(HemodialysisModule.class.getSimpleName());
        mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);
        // The package name is read from the running application instance at call time.
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        // Properties are stored as the strings "true", not as booleans.
        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Override
    public String makeDataProviderTag() {
        return "hd";
    }

    @Override
    protected HemodialysisCacheController createCacheController() {
        HemodialysisCacheController controller = new HemodialysisCacheController();
        // The module is set before the controller is returned, so the controller can reach it from
        // its first use.
        controller.setModule(this);
        return controller;
    }

    @Override
    public void toDataCenter(Context context) {
        // The overload with args uses the same mode code, so both open the same data-center
        // screen.
        MeasureDataActivity.start(context, 536870913, this);
    }

    /** The history; "hide_add_btn" in args hides its manual-entry icon. */
    public void toDataCenter(Context context, Bundle args) {
        // args is passed on to the activity, where "hide_add_btn" is read.
        MeasureDataActivity.start(context, 536870913, this, args);
    }

    @Override
    public void toSingleDetail(Context context, String measureUid, boolean isEditable) {
        // A different mode code from the data center, used together with the record uid and the
        // editable flag.
        MeasureDataActivity.start(context, 268435457, measureUid, isEditable, this);
    }

    @Override
    public Fragment obtainDataCenter() {
        // No options are given, so the data fragment opens with its defaults.
        return HemodialysisDataFragment.newInstance(null);
    }

    public Fragment obtainDataCenter(Bundle args) {
        return HemodialysisDataFragment.newInstance(args);
    }

    @Override
    public Fragment obtainSingleDetail(String measureUid) {
        HemodialysisDetailFragment fragment = HemodialysisDetailFragment.newInstance();
        Bundle b = new Bundle();
        b.putString("measureUID", measureUid);
        // setArguments replaces any bundle that newInstance may already have set.
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getRecordStateResourceId(int code) {
        // Every state code maps to 0, so no state icon is shown.
        return 0;
    }

    @Override
    public String getRecordStateResourceUri(int code) {
        return null;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        return 0;
    }

    @Override
    public CloudShareDialogPage createListPage(Context ctx) {
        // Each create...Page method returns null, so the module offers no share page.
        return null;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context ctx) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context ctx) {
        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage(Context ctx) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context ctx) {
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context ctx) {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context ctx) {
        return null;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        // The proxy is built for the same DEVICE that onMCloudInfoInited sets.
        return new HemodialysisModuleController(DEVICE);
    }
}
