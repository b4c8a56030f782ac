/*
 * A module controller for DeviceType2.DF that sets the module's name, description and drawables,
 * builds its default specification, and creates an ExtranealListController bound to itself. Its
 * toDataCenter and toSingleDetail methods start MeasureDataActivity with fixed int values and this
 * module, and the obtain methods build ExtranealDataCenterFragment and
 * ExtranealResultDetailsFragment instances. The Bundle overloads pass args through to the data
 * center fragment, where they pick the action bar's right button. The record state lookups return
 * 0 or null, and every share page factory returns null.
 */
package com.sellarel.cloud.measure.extraneal;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.extraneal.proxy.ExtranealFragmentFactory;
import com.sellarel.cloud.measure.extraneal.controller.ExtranealListController;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

public class ExtranealModule extends ModuleController<ExtranealListController> {

    public static final DeviceType2 DEVICE = DeviceType2.DF;
    public static final int CATEGORY = 0;
    /**
     * Integer.MAX_VALUE serves both as the order in category and, through setOnlyItemId, as the
     * module's item id.
     */
    public static final int ORDER_IN_CATEGORY = Integer.MAX_VALUE;
    public static final String DOWNLOAD_LINK = "www.mcloudlife.com";

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.pd_module);
        setIntroduce(R.string.pd_module_des);
        setDrawable(R.drawable.record_ic_measure_ft);
        setPublic(true);// 是否可以共享？
        setAllowGegua(false);// 是否可以刮刮卡？
        setCheckedBackground(R.drawable.file_ic_yinliuye);
        setDisplayDrawable(R.drawable.record_ic_ft);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The specification is created once and reused; each call writes the same fields onto that
        // object and returns it.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        // The class's simple name becomes the module name, so renaming the class changes the
        // stored value.
        mDefaultSpecification.setModuleName(ExtranealModule.class.getSimpleName());
        mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        // The flags are stored as the strings "true", not as booleans.
        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Override
    public String makeDataProviderTag() {
        return "df";
    }

    @Override
    protected ExtranealListController createCacheController() {
        // The controller gets a back-reference to this module before it is returned.
        ExtranealListController controller = new ExtranealListController();
        controller.setModule(this);
        return controller;
    }

    @Override
    public void toDataCenter(Context context) {
        // The data center and single-detail starts use different fixed int values; the Bundle
        // overload below passes args along as an extra parameter.
        MeasureDataActivity.start(context, 536870913, this);
    }

    public void toDataCenter(Context context, Bundle args) {
        MeasureDataActivity.start(context, 536870913, this, args);
    }


    @Override
    public void toSingleDetail(Context context, String measureUid, boolean isEditable) {
        MeasureDataActivity.start(context, 268435457, measureUid, isEditable, this);
    }

    @Override
    public int getRecordStateResourceId(int code) {
        // Returns 0 for every code.
        return 0;
    }

    @Override
    public String getRecordStateResourceUri(int code) {
        // Returns null for every code.
        return null;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        // Returns 0 for every data record.
        return 0;
    }

    @Override
    public Fragment obtainSingleDetail(String measureUid) {

        // A non-null uid replaces whatever arguments newInstance set with a bundle holding
        // only "measureUID". A null uid keeps the factory's arguments.
        ExtranealResultDetailsFragment fragment = ExtranealResultDetailsFragment.newInstance();
        if (measureUid != null) {
            Bundle b = new Bundle();
            b.putString("measureUID", measureUid);
            fragment.setArguments(b);
        }
        return fragment;

    }

    @Override
    public CloudShareDialogPage createListPage(Context ctx) {
        // Each of the seven share page factories in this class returns null for any context.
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
        return new ExtranealFragmentFactory(DEVICE);
    }

    @Override
    public Fragment obtainDataCenter() {

        ExtranealDataCenterFragment fragment = ExtranealDataCenterFragment.newInstance(null);
        // Retained so the instance is kept across host recreation, which is why the fragment
        // clears its tab list before refilling it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public Fragment obtainDataCenter(Bundle args) {

        // Same as obtainDataCenter() but passes args, which may be null, on to newInstance.
        ExtranealDataCenterFragment fragment = ExtranealDataCenterFragment.newInstance(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

}
