/*
 * Registers the ear thermometer as a measurement module. It supplies its display details and
 * default specification, the activity entries and fragments for history and single records, the
 * share pages, and the mapping from a record's abnormal state to an image. Shared controller work
 * goes to a BodyTemperatureController it creates and links back to itself, and measuring runs
 * through an EarTemperatureMeasureProxy built on the module's device.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.basebodytemperature.controller.BodyTemperatureController;
import com.sellarel.cloud.measure.eartemperature.proxy.EarTemperatureMeasureProxy;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureCurvePage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureListPage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureMonthlyPage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureRecentlyPage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureSinglePage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

public class EarTemperatureModule extends ModuleController<BodyTemperatureController>
{
    /**
     * The constructor is private, so instances come only from inside this class.
     */
    private EarTemperatureModule()
    {
    }

    /**
     * DEVICE supplies the device id for the default specification; onMCloudInfoInited sets the
     * same device type on the module.
     */
    public static final DeviceType2 DEVICE = DeviceType2.ET;

    public static final String DOWNLOAD_LINK = "www.download-center.example";

    public static final int CATEGORY = 0;

    public static final int ORDER_IN_CATEGORY = 6;

    @Override
    protected BodyTemperatureController createCacheController()
    {
        BodyTemperatureController cacheController = new BodyTemperatureController();
        // The controller gets a back reference to this module before it is returned.
        cacheController.setModule(this);
        return cacheController;
    }

    @Override
    public void onMCloudInfoInited()
    {
        // Sets the name, description, icons and flags shown for this module; the only-item id
        // reuses ORDER_IN_CATEGORY.
        setName(R.string.module_temperture);
        setIntroduce(R.string.module_temperture_description);
        setDrawable(R.drawable.record_ic_eartemperature);
        setGenerationDrawable(R.drawable.monitor_ic_gaore);
        setPublic(true);
        setAllowGegua(true);
        setCheckedBackground(R.drawable.selector_device_earthermometer);
        setDisplayDrawable(R.drawable.record_ic_eartemperature);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DeviceType2.ET);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited()
    {
        // The default specification is created on the first call and filled with the same values
        // on every call, so later calls return that same object.
        if (this.mDefaultSpecification == null)
        {
            this.mDefaultSpecification = new ModuleSpecification();
        }
        this.mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        this.mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        this.mDefaultSpecification.setCategory(CATEGORY);
        this.mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        this.mDefaultSpecification.setModuleName(EarTemperatureModule.class.getSimpleName());
        this.mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);
        this.mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        // Properties are stored as strings, so the flags are written as "true".
        this.mDefaultSpecification.putProperty("default_install", "true");
        this.mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        this.mDefaultSpecification.putProperty("is_uninstallable", "true");
        return this.mDefaultSpecification;
    }

    /**
     * 进入个人数据中心
     *
     * @param context
     */
    @Override
    public void toDataCenter(Context context)
    {
        // The data center opens through MeasureDataActivity with this module; toSingleDetail uses
        // a different integer flag and also passes the record uid and session flag.
        MeasureDataActivity.start(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUid, boolean isSession)
    {
        MeasureDataActivity.start(context, 268435457, measureUid, isSession, this);
    }

    @Override
    public Fragment obtainSingleDetail(String measureUid)
    {
        Fragment fragment = new EarTemperatureDetailFragment();
        // The record uid reaches the fragment as the measureUID argument; a null uid leaves the
        // fragment with no arguments.
        if (measureUid != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", measureUid);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter()
    {
        Fragment fragment = new EarTemperatureHistoryFragment();
        // setRetainInstance keeps this fragment instance across activity re-creation, such as a
        // rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public static int resourcesMatch2Share(Integer type)
    {
        // Maps an abnormal-state code to a share image: 1, 2, 3 and 4 give the dire, normal, fare
        // and gaore images, and null or any other code falls back to the normal image.
        if (type == null)
        {
            return R.drawable.eartemperature_graph_normal;
        }

        switch (type)
        {
            case 1:
                return R.drawable.eartemperature_graph_dire;
            case 2:
                return R.drawable.eartemperature_graph_normal;
            case 3:
                return R.drawable.eartemperature_graph_fare;
            case 4:
                return R.drawable.eartemperature_graph_gaore;
            default:
                return R.drawable.eartemperature_graph_normal;
        }
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context)
    {
        return new EarTemperatureSinglePage(context);
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context)
    {
        // This module has no table page, so callers get null.
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context)
    {
        return new EarTemperatureMonthlyPage(context);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context)
    {
        return new EarTemperatureRecentlyPage(context);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context)
    {
        return new EarTemperatureCurvePage(context);
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context)
    {
        return new EarTemperatureStatisticsPage(context);
    }

    @Override
    public CloudShareDialogPage createListPage(Context context)
    {
        return new EarTemperatureListPage(context);
    }

    public static int numericalValidation(float earthermometer)
    {
        // Returns a non-zero code for negative readings and 0 otherwise; for example -0.5 gets the
        // code and 36.8 gets 0.
        if (earthermometer < 0)
        {
            return 0x2c96;
        }
        return 0x0;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy()
    {
        return new EarTemperatureMeasureProxy(device);
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data)
    {
        // A null record or a null abnormal value becomes -1, which falls to the default image of
        // the int overload.
        return getRecordStateResourceId(data != null && data.getAbnormal() != null ? data.getAbnormal() : -1);
    }

    @Override
    public String getRecordStateResourceUri(int state)
    {
        // Looks up the image URL for the state in the rule cache under the same "et" tag that
        // makeDataProviderTag returns; the cast requires the rule model to be a NewRuleCache.
        return ((NewRuleCache) RuleDataController.getInstance().getModel()).findImageUrl("et", state);
    }

    @Override
    public int getRecordStateResourceId(int state)
    {
        // States 1 to 4 map the same way as in resourcesMatch2Share, but unknown states, including
        // -1, get the generic earthermometer record image instead of the normal one.
        switch (state)
        {
            case 1:
                return R.drawable.eartemperature_graph_dire;
            case 2:
                return R.drawable.eartemperature_graph_normal;
            case 3:
                return R.drawable.eartemperature_graph_fare;
            case 4:
                return R.drawable.eartemperature_graph_gaore;
            default:
                return R.drawable.myxinyunview_graph_earthermometer;
        }
    }

    @Override
    public String makeDataProviderTag()
    {
        return "et";
    }

}
