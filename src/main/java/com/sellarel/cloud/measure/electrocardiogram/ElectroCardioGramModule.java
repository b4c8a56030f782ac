/*
 * Sets up the ECG module: its identity constants, its default ModuleSpecification, conversion of
 * its wave setting, navigation to its data-center and detail fragments, and its share pages. The
 * static and instance specification builders set the same fields, one on the shared static
 * defaultSpec and one on mDefaultSpecification. Two static getters read the channel and electrode
 * choices stored in the "EcgMeasureConfigure" preferences. createSingleDetailPage is the only
 * share-page factory that returns a page; the others return null.
 */
package com.sellarel.cloud.measure.electrocardiogram;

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
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram.share.internal.EcgMonitorReportSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

public class ElectroCardioGramModule extends ModuleController<EcgRecordController> {

    public static final String NAME = "心电";
    public static final String DOWNLOAD_LINK = "www.healthdevice.example";
    public final static int ORDER_IN_CATEGORY = 8;
    /**
     * CATEGORY 作为大类别的标识
     */
    public final static int CATEGORY = 0;
    public final static String TYPE = "ecg";
    public final static DeviceType2 DEVICE = DeviceType2.ECG;
    public static ModuleSpecification defaultSpec;

    public static int getChannelType() {
        SharedPreferences prefs = CloudApplication.getInstance().getSharedPreferences(
                "EcgMeasureConfigure", 0);
        // The stored index is 0-based, so the default 0 gives channel 1 and a stored 2 gives 3.
        return prefs.getInt("tvAisle", 0) + 1;
    }

    public static int getElectricPoleTeye() {
        SharedPreferences prefs = CloudApplication.getInstance().getSharedPreferences(
                "EcgMeasureConfigure", 0);
        // Inverts the stored index: the default 0 gives 3 and a stored 1 gives 2.
        return 3 - prefs.getInt("tvElectrode", 0);
    }

    public static int resourcesMatch2Share(Integer resourcesId) {
        // Returns the same drawable whatever id is passed.
        return R.drawable.share_ecg_report_native;
    }

    public static ModuleSpecification getDefaultSpecification(boolean forInflator) {
        // The static object is reused and its fields overwritten on each call, so all callers
        // share one instance.
        if (defaultSpec == null) {
            defaultSpec = new ModuleSpecification();
        }
        defaultSpec.setOrderInCategory(ORDER_IN_CATEGORY);
        defaultSpec.setDeviceId(DEVICE.getDeviceId());
        defaultSpec.setCategory(CATEGORY);
        defaultSpec.setDownloadLink(DOWNLOAD_LINK);
        defaultSpec.setModuleName(ElectroCardioGramModule.class.getSimpleName());
        defaultSpec.setPackageName(CloudApplication.getInstance().getPackageName());
        defaultSpec.setType(ModuleSpecificationType.HIDDEN);
        defaultSpec.setValue(String.valueOf(SettingItem.ECG_WAVE_ORIGINAL.defaultValue));

        defaultSpec.putProperty("default_install", "true");
        defaultSpec.putProperty("default_show_in_homepage", "true");
        defaultSpec.putProperty("is_uninstallable", "true");
        return defaultSpec;
    }

    @Override
    public ModuleSpecification getDefaultSpecification() {
        // Delegates to the static builder, so this returns the shared defaultSpec.
        return getDefaultSpecification(true);
    }

    @Override
    public String makeDataProviderTag() {
        return TYPE;
    }

    @Override
    protected EcgRecordController createCacheController() {
        // The controller gets a back-reference to this module.
        EcgRecordController controller = new EcgRecordController();
        controller.setModule(this);
        return controller;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        return new com.sellarel.cloud.measure.electrocardiogram.module.EcgHelpModule(device);
    }

    @Override
    public boolean allowManualInput() {
        // ECG records cannot be entered by hand.
        return false;
    }

    @Override
    public boolean convertSettingValue(SettingItem settingItem) {
        // Only this module's device and the ECG_WAVE_ORIGINAL index are handled. The char at that
        // index (the default when unset) means true only if it is '0', and every other case gives
        // false.
        if (settingItem.device.equals(getDevice())) {
            int index = settingItem.index;
            char value = getPositionSetting(index, settingItem.defaultValue);
            if (SettingItem.ECG_WAVE_ORIGINAL.index == index) {
                return value == '0';
            }
        }

        return false;
    }

    @Override
    public char convertSettingChar(SettingItem settingItem, Object o) {
        // For ECG_WAVE_ORIGINAL, o must be a Boolean; true is written as '0' and false as '1', as
        // convertSettingValue reads them. Other items fall through to the parent.
        if (settingItem.device.equals(getDevice())) {
            int index = settingItem.index;
            if (SettingItem.ECG_WAVE_ORIGINAL.index == index) {
                return (((Boolean) o).booleanValue() ? '0' : '1');
            }
        }
        return super.convertSettingChar(settingItem, o);
    }

    @Override
    public int getRecordStateResourceId(int state) {
        return 0;
    }

    @Override
    public String getRecordStateResourceUri(int state) {
        return null;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        return 0;
    }

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_ecg);
        setIntroduce(R.string.module_ecg_description);
        setDrawable(R.drawable.record_ic_ecg);
        setGenerationDrawable(R.drawable.monitor_ic_ecg);
        setPublic(true);
        setAllowGegua(false);
        setCheckedBackground(R.drawable.selector_device_ecg);
        setDisplayDrawable(R.drawable.record_ic_ecg);
        setOnlyItemId(8);
        // The device set here is what getDevice returns when the setting converters compare
        // settingItem.device.
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // Created lazily, then its fields are rewritten on every call.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setModuleName(ElectroCardioGramModule.class.getSimpleName());
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        mDefaultSpecification.setType(ModuleSpecificationType.HIDDEN);
        mDefaultSpecification.setValue(String.valueOf(SettingItem.ECG_WAVE_ORIGINAL.defaultValue));

        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Override
    public void toDataCenter(final Context context) {
        // Passes a fixed mode integer to MeasureDataActivity; toSingleDetail passes a different
        // one together with the uid.
        MeasureDataActivity.start(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String uid, boolean isEdit) {
        MeasureDataActivity.start(context, 268435457, uid, this);
    }

    @Override
    public Fragment obtainSingleDetail(String uid) {
        EcgResultDetectFragment mCheckFragment = new EcgResultDetectFragment();
        // The uid goes under "measureUID"; a null uid yields the fragment without arguments.
        if (uid != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", uid);
            mCheckFragment.setArguments(bundle);
        }
        return mCheckFragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        EcgHistoryFragment fragment = new EcgHistoryFragment();
        // A retained fragment keeps its instance when the host activity is recreated on a
        // configuration change.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return new EcgMonitorReportSinglePage(context);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

}
