/*
 * Registers the blood-oxygen module with the module framework. Display resources are set in
 * onMCloudInfoInited, a default specification is built once and cached, and the navigation methods
 * open MeasureDataActivity or create result fragments. Share pages are BloodOxygenReportPage
 * instances that differ only by an int page type from 1 to 5, plus a single-result page. The class
 * also converts the OXY_ALERT setting between its stored char and a boolean, and maps abnormal
 * levels 1 to 3 onto drawables, falling back to a generic one.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenHistoryController;
import com.sellarel.cloud.measure.bloodoxygen.proxy.BloodOxygenFragmentFactory;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenReportPage;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

/**
 * 血氧模块
 */
public class BloodOxygenModule extends ModuleController<BloodOxygenHistoryController> {
	
	public static final String DOWNLOAD_LINK = "www.vendor.example";

	/**
	 * ORDER_IN_CATEGORY feeds both the default specification and setOnlyItemId, so changing it
	 * changes both.
	 */
	public static final int CATEGORY = 0;
	public static final int ORDER_IN_CATEGORY = 1;
	public static final DeviceType2 DEVICE = DeviceType2.OXY;

	/**
	 * Private, so no other class can create it with new.
	 */
	private BloodOxygenModule() {

	}

	@Override
	protected BloodOxygenHistoryController createCacheController() {
		// The controller gets a back-reference to this module before it is returned.
		BloodOxygenHistoryController controller = new BloodOxygenHistoryController();
		controller.setModule(this);
		return controller;
	}

	@Override
	public void onMCloudInfoInited() {
		this.setName(R.string.module_bloodoxygen);
		this.setIntroduce(R.string.module_bloodoxygen_description);
		this.setDrawable(R.drawable.record_ic_bloodoxygen);
		this.setGenerationDrawable(R.drawable.monitor_ic_hypoxemia);
		this.setPublic(true);
		this.setAllowGegua(true);
		this.setCheckedBackground(R.drawable.selector_device_oxygen);
		this.setDisplayDrawable(R.drawable.record_ic_bloodoxygen);
		this.setOnlyItemId(ORDER_IN_CATEGORY);
		this.setDevice(DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// Built only on the first call, after which the same cached object is returned, so these
		// values are fixed after first use.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
			mDefaultSpecification.setOrderInCategory(Integer.valueOf(ORDER_IN_CATEGORY));
			mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
			mDefaultSpecification.setCategory(Integer.valueOf(CATEGORY));
			mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
			mDefaultSpecification.setModuleName(BloodOxygenModule.class.getSimpleName());
			mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
			mDefaultSpecification.setType(ModuleSpecificationType.HIDDEN);
			mDefaultSpecification.setVersion("0");
			// Property values are stored as the string "true", not as booleans.
			mDefaultSpecification.putProperty("default_install", "true");
			mDefaultSpecification.putProperty("default_show_in_homepage", "true");
			mDefaultSpecification.putProperty("is_uninstallable", "true");
		}
		return mDefaultSpecification;
	}

	/**
	 * 根据异常等级返回分享用的图片资源
	 */
	public static int resourcesMatch2Share(Integer abnormal) {

		// A null level gives the default image, and levels 1, 2 and 3 each give their own image.
		// Any other level falls through to the default.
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

		}

		return R.drawable.blood_oxygen_default;

	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.start(context, 536870913, this);
	}

	@Override
	public Fragment obtainDataCenter() {
		BloodOxygenDataCenterFragment fragment = new BloodOxygenDataCenterFragment();
		// Retaining the instance keeps the same fragment object across configuration changes such
		// as rotation.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void toSingleDetail(Context context, String measureId, boolean isHistory) {
		MeasureDataActivity.start(context, 268435457, measureId, isHistory, this);
	}

	@Override
	public Fragment obtainSingleDetail(String measureDataId) {
		OxygenResultFragment mOxygenResultFragment = new OxygenResultFragment();
		// With a null id the fragment gets no arguments Bundle at all; otherwise the id travels
		// under the key "measureUID".
		if (measureDataId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("measureUID", measureDataId);
			mOxygenResultFragment.setArguments(bundle);
		}
		return mOxygenResultFragment;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new BloodOxygenSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		return new BloodOxygenReportPage(context, 1);
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return new BloodOxygenReportPage(context, 2);
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new BloodOxygenReportPage(context, 3);
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return new BloodOxygenReportPage(context, 4);
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		// This module has no table page, so callers get null.
		return null;
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return new BloodOxygenReportPage(context, 5);
	}

	@Override
	protected MeasureProxy<?> setupMeasureFragmentProxy() {
		return new BloodOxygenFragmentFactory(device);
	}

	@Override
	public boolean convertSettingValue(SettingItem item) {
		// A setting that belongs to another device always converts to false here.
		if (!item.device.equals(getDevice())) {
			return false;
		}

		// Reads the stored char at item.index, falling back to the item's default.
		char o = getPositionSetting(item.index, item.defaultValue);
		if (SettingItem.OXY_ALERT.index  == item.index) {
			// '0' maps to true and any other char to false. convertSettingChar does the inverse,
			// writing true as '0' and false as '1', so a value round-trips unchanged.
			return (o == '0');
		}
		return false;
	}

	@Override
	public char convertSettingChar(SettingItem item, Object obj) {
		if (!item.device.equals(getDevice())) {
			return super.convertSettingChar(item, obj);
		}
		if (SettingItem.OXY_ALERT.index == item.index) {
			// obj must be a Boolean for this setting, or the cast throws ClassCastException.
			return ((Boolean) obj) ? '0' : '1';
		}
		return super.convertSettingChar(item, obj);
	}

	@Override
	public String makeDataProviderTag() {
		return "oxy";
	}
	
	@Override
	public int getRecordStateResourceId(int abnormal) {
		switch (abnormal) {
			case 1:
				return R.drawable.group_chat_testresult_normal;
			case 2:
				return R.drawable.group_chat_testresult_lossofoxygensaturation;
			case 3:
				return R.drawable.group_chat_testresult_hypoxemia;
		}
		return R.drawable.group_chat_testresult;
	}
	
	@Override
	public String getRecordStateResourceUri(int abnormal) {
		NewRuleCache cache = (NewRuleCache) RuleDataController.getInstance().getModel();
		// Uses the same "oxy" tag as makeDataProviderTag, and the rule model must be a
		// NewRuleCache for the cast to succeed.
		return cache.findImageUrl("oxy", Integer.valueOf(abnormal));
	}
	
	@Override
	public int getRecordStateResourceId(BaseMeasureData measureData) {
		// Missing data or a missing level becomes -1, which matches no case and yields the generic
		// drawable.
		if (measureData == null || measureData.getAbnormal() == null) {
			return getRecordStateResourceId(-1);
		} else {
			return getRecordStateResourceId(measureData.getAbnormal().intValue());
		}
	}
	
	/**
	 * value is checked before pluse, so when both are negative the value's code is returned. Zero
	 * passes both checks and yields 0.
	 */
	public static int numericalValidation(int value, int pluse) {
		// 数值无效时返回对应的错误码
		if (value < 0) {
			return 11410;
		}
		if (pluse < 0) {
			return 11411;
		}
		return 0;
	}
}
