/*
 * Plugs the single-lead ECG into the module framework. It creates the record controller bound to
 * this module, supplies the measure-fragment proxy, builds the default ModuleSpecification and
 * sets the display metadata. It also hands out the data-center and report fragments and the
 * single-report share page. The ECG_WAVE_ORIGINAL setting is converted between its stored char and
 * a boolean; other setting items get false or the base-class conversion. Record-state hooks return
 * 0 or null, and only one of the share-page factories returns a page.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.electrocardiogram1Channel.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.proxy.EcgModuleFactory;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.internal.EcgMonitorReportSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

/**
 * 单导心电模块：提供模块规格、设置项转换、数据中心及分享页面等.
 */
public class ElectroCardioGram1ChannelModule extends ModuleController<EcgRecordController>
{

    public static final String NAME = "心电单导";
    public static final int ORDER_IN_CATEGORY = 16;// 在分类中的排序
    public static final int CATEGORY = 0;// 所属的分类
    public static final String TYPE = "dcg1";
    public static final String DOWNLOAD_LINK = "www.download.example";// 下载地址
    public static final DeviceType2 DEVICE = DeviceType2.DCG1;
    /**
     * A single shared instance, created lazily and fully rewritten on every
     * getDefaultSpecification call.
     */
    public static ModuleSpecification defaultSpec;

    /**
     * 用于生成CacheController对象.
     */
    @Override
    protected EcgRecordController createCacheController ()
    {
        // The controller is bound to this module before it is returned.
        EcgRecordController controller = new EcgRecordController ();
        controller.setModule(this);
        return controller;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy ()
    {
        // device is inherited from ModuleController; setDevice in onMCloudInfoInited assigns DCG1.
        return new EcgModuleFactory (device);
    }

    @Override
    public ModuleSpecification getDefaultSpecification ()
    {
        return getDefaultSpecification (true);
    }

    /**
     * The override argument is not read. Every call rewrites all fields on the same shared object,
     * so callers get that one instance back, and their edits are overwritten by the next call.
     */
    public static ModuleSpecification getDefaultSpecification (boolean override)
    {
        if (defaultSpec == null)
        {
            defaultSpec = new ModuleSpecification ();
        }
        defaultSpec.setOrderInCategory (ORDER_IN_CATEGORY);
        defaultSpec.setDeviceId (DEVICE.getDeviceId ());
        defaultSpec.setCategory (CATEGORY);
        defaultSpec.setDownloadLink (DOWNLOAD_LINK);
        defaultSpec.setModuleName(ElectroCardioGram1ChannelModule.class.getSimpleName ());
        defaultSpec.setPackageName (CloudApplication.getInstance ().getPackageName ());
        defaultSpec.setType (ModuleSpecificationType.DISPLAY);
        // The spec value is the ECG_WAVE_ORIGINAL default rendered as a string.
        defaultSpec.setValue(String.valueOf (SettingItem.ECG_WAVE_ORIGINAL.defaultValue));
        defaultSpec.putProperty("default_install", "true");
        defaultSpec.putProperty("default_show_in_homepage", "true");
        defaultSpec.putProperty("is_uninstallable", "true");
        return defaultSpec;
    }

    public static int getChannelType ()
    {
        SharedPreferences sharedPreferences = CloudApplication.getInstance ()
                .getSharedPreferences ("EcgMeasureConfigure", Activity.MODE_PRIVATE);
        // tvAisle is stored zero-based and returned one-based: a missing key gives 0 + 1 = 1, and
        // a stored 1 gives 2.
        return sharedPreferences.getInt ("tvAisle", 0) + 1;
    }

    public static int getElectricPoleTeye ()
    {
        // Always 1; no setting is consulted.
        return 1;
    }

    @Override
    public void onMCloudInfoInited ()
    {
        setName (R.string.module_dcg1);
        setIntroduce (R.string.module_dcg1_description);
        setDrawable (R.drawable.record_ic_ddxd);
        setPublic (true);
        setAllowGegua (false);
        setCheckedBackground (R.drawable.selector_device_dcg1);
        setDisplayDrawable (R.drawable.record_ic_ddxd);
        // ORDER_IN_CATEGORY, which is 16, doubles as this module's item id.
        setOnlyItemId (ORDER_IN_CATEGORY);
        setDevice (DeviceType2.DCG1);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited ()
    {
        // Fills the inherited mDefaultSpecification, a separate object from the static
        // defaultSpec, with the same values. A change to one builder must be mirrored in the
        // other.
        if (mDefaultSpecification == null)
        {
            mDefaultSpecification = new ModuleSpecification ();
        }
        mDefaultSpecification.setOrderInCategory (ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId (DEVICE.getDeviceId ());
        mDefaultSpecification.setCategory (CATEGORY);
        mDefaultSpecification.setDownloadLink (DOWNLOAD_LINK);
        mDefaultSpecification.setModuleName(ElectroCardioGram1ChannelModule.class.getSimpleName ());
        mDefaultSpecification.setPackageName (CloudApplication.getInstance ().getPackageName ());
        mDefaultSpecification.setType (ModuleSpecificationType.DISPLAY);
        mDefaultSpecification.setValue(String.valueOf (SettingItem.ECG_WAVE_ORIGINAL.defaultValue));
        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Override
    public int getRecordStateResourceId ( int state )
    {
        // 0 or null from these three hooks means this module supplies no per-state icon or URI.
        return 0;
    }

    @Override
    public String getRecordStateResourceUri ( int state )
    {
        return null;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData record) {
        return 0;
    }

    @Override
    public void toDataCenter (Context context)
    {
        // The two launches differ only in the fixed int code and in the single-detail launch also
        // passing mid. isAddNew is not used.
        MeasureDataActivity.start (context, 536870913, this);
    }

    @Override
    public void toSingleDetail (Context context, String mid, boolean isAddNew)
    {
        MeasureDataActivity.start (context, 268435457, mid, this);
    }

    @Override
    public boolean allowManualInput ()
    {
        return false;
    }

    @Override
    public boolean convertSettingValue (SettingItem si)
    {
        // Only items belonging to this module's device are converted; any other item yields false.
        if (si.device.equals (getDevice ()))
        {

            int index = si.index;
            // Reads the stored char at the item's index, passing the item's default value to
            // getPositionSetting.
            char value = getPositionSetting (index, si.defaultValue);

            // Stored '0' maps to true and any other char to false. This mirrors
            // convertSettingChar, so true goes to '0' and back to true.
            if (SettingItem.ECG_WAVE_ORIGINAL.index == index)
            {

                // 原生：原始图。
                return value == '0' ? true : false;
            }
        }

        return false;
    }

    @Override
    public char convertSettingChar (SettingItem si, Object value)
    {

        if (si.device.equals (getDevice ()))
        {

            int index = si.index;
            // value must be a Boolean here: another type throws a ClassCastException, and null
            // throws a NullPointerException on unboxing.
            if (SettingItem.ECG_WAVE_ORIGINAL.index == index)
            {

                // 原生：原始图。
                return ((Boolean) value) ? '0' : '1';
            }
        }
        // Items for other devices or indices use the base-class conversion.
        return super.convertSettingChar (si, value);
    }

    @Override
    public String makeDataProviderTag ()
    {
        return "ecg";
    }

    @Override
    public Fragment obtainSingleDetail (String measureDataID)
    {
        EcgReportFragment fragmentReport = new EcgReportFragment ();
        // A null id yields a report fragment with no arguments.
        if (measureDataID != null)
        {
            Bundle arguments = new Bundle ();
            arguments.putString ("measureUID", measureDataID);
            fragmentReport.setArguments (arguments);
        }
        return fragmentReport;
    }

    @Override
    public Fragment obtainDataCenter ()
    {
        EcgHistoryFragment fragment = new EcgHistoryFragment ();
        // Retaining the instance keeps the history fragment across configuration changes instead
        // of recreating it.
        fragment.setRetainInstance (true);
        return fragment;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage (Context context)
    {
        EcgMonitorReportSinglePage page = new EcgMonitorReportSinglePage (context);
        return page;
    }

    @Override
    public CloudShareDialogPage createTablePage (Context context)
    {
        // Only the single-detail share page exists; this and the other page factories below return
        // null.
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage (Context context)
    {
        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage (Context context)
    {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage (Context context)
    {
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage (Context context)
    {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage (Context context)
    {
        return null;
    }

    /**
     * 用于将分享内容背景图编号转换为本地可用资源.
     * 
     * @param resId
     *            背景图编号.
     * @return R.drawable将被使用的背景图.
     */
    public static int resourcesMatch2Share (Integer resId)
    {
        // 原始图背景
        return R.drawable.share_ecg_report_native;
    }
}
