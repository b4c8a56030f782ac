/*
 * Describes the urinalysis module to the module framework. It supplies display metadata, a lazily
 * built default specification, and the mapping from normal or abnormal flags to state icons. It
 * also provides factories for the data controller, the measure proxy, the detail and data-center
 * fragments, and the share pages. In the mappings, 1 stands for normal and 2 for abnormal, but the
 * fallback for other values differs between methods. Navigation goes through MeasureDataActivity,
 * and the module passes itself along with the call.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisDataController;
import com.sellarel.cloud.measure.urinalysis.share.internal.UlsCurvePage;
import com.sellarel.cloud.measure.urinalysis.share.internal.UlsSinglePage;
import com.sellarel.cloud.measure.urinalysis.share.internal.UlsStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

public class UrinalysisModule extends ModuleController<UrinalysisDataController> {

	/**
	 * Nothing outside this class can construct the module.
	 */
	private UrinalysisModule() {
	}

	public static ModuleSpecification defaultSpec;

	/**
	 * This is resolved when the class initializes, so CloudApplication's resources must already be
	 * reachable at that point.
	 */
	public static final String			NAME			= CloudApplication
																.getResString(R.string.urinalysis);
	public static final int				CATEGORY		= 0;
	public static final String			TYPE			= "ua";
	public static final DeviceType2		DEVICE			= DeviceType2.URINE;
	public static final String			DOWNLOAD_LINK	= "www.download.example";

	public static final int				ORDER_IN_CATEGORY	= 13;

	/**
	 * Only 1 yields the normal icon. Null, 2 and any other value, such as 0 or -1, yield the
	 * abnormal icon.
	 */
	public static int requireImageResId(Integer value) {
		if (value == null) {
			return R.drawable.uls_state_abnromal;
		}

		switch (value) {

			// 正常：
			case 1:
				return R.drawable.uls_state_normal;

				// 异常
			case 2:
				return R.drawable.uls_state_abnromal;

				// Error
			default:
				return R.drawable.uls_state_abnromal;
		}

	}

	/**
	 * 尿常规是 列位，图片的ID，与数据中心的资源不一样。
	 */
	public static int resourcesMatch(Integer value) {

		if (value == null) {
			return R.drawable.uls_state_abnromal;
		}

		switch (value) {

			// 正常：
			case 1:
				return R.drawable.uls_state_normal;

				// 异常
			case 2:
				return R.drawable.uls_state_abnromal;

				// Error
			default:
				return R.drawable.uls_state_abnromal;
		}

	}

	/**
	 * The fallback here goes the other way: null and unknown values give the normal share image,
	 * and only 2 gives the abnormal one. For example, null yields share_urine_normal here but
	 * uls_state_abnromal from resourcesMatch.
	 */
	public static int resourcesMatch2Share(Integer value) {

		if (value == null) {
			return R.drawable.share_urine_normal;
		}

		switch (value) {

			// 正常：
			case 1:
				return R.drawable.share_urine_normal;

				// 异常
			case 2:
				return R.drawable.share_urine_unnormal;

				// Error
			default:
				return R.drawable.share_urine_normal;
		}

	}

	public static String getRefValue(String key) {
		return Urinalysis.refMappingValue.get(key);
	}

	@Override
	protected UrinalysisDataController createCacheController() {
		// The controller receives a back-reference to the module that owns it.
		UrinalysisDataController urinalysisDataController = new UrinalysisDataController();
		urinalysisDataController.setModule(this);
		return urinalysisDataController;
	}

	@Override
	protected MeasureProxy<?> setupMeasureFragmentProxy() {
		return new UrinalysisMeasureFragmentProxy(DeviceType2.URINE);
	}

	@Override
	public void onMCloudInfoInited() {
		setName(R.string.module_urinalysis);
		setIntroduce(R.string.module_urinalysis_description);
		setDrawable(R.drawable.record_ic_piss);
		setGenerationDrawable(R.drawable.monitor_ic_urinalysis);
		setPublic(true);
		setAllowGegua(true);
		setCheckedBackground(R.drawable.selector_device_urinalysis);
		setDisplayDrawable(R.drawable.record_ic_piss);
		setOnlyItemId(13);
		setDevice(DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// The specification is built on the first call and cached, so later calls return the same
		// object unchanged.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
			mDefaultSpecification
					.setOrderInCategory(Integer.valueOf(ORDER_IN_CATEGORY));
			mDefaultSpecification.setDeviceId(DEVICE
					.getDeviceId());
			mDefaultSpecification
					.setCategory(Integer.valueOf(CATEGORY));
			mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
			mDefaultSpecification.setModuleName(UrinalysisModule.class
					.getSimpleName());
			mDefaultSpecification
					.setType(ModuleSpecificationType.DISPLAY);
			mDefaultSpecification.setPackageName(CloudApplication.getInstance()
					.getPackageName());
			mDefaultSpecification.setValue(null);
			mDefaultSpecification.putProperty(
					"default_install", "true");
			mDefaultSpecification.putProperty(
					"default_show_in_homepage", "true");
			mDefaultSpecification.putProperty(
					"is_uninstallable", "true");
		}
		return mDefaultSpecification;
	}

	/**
	 * 返回其对于资源文件中的Drawable id
	 */
	@Override
	public int getRecordStateResourceId(int mState) {
		// Unlike requireImageResId, any state other than 2 falls back to the normal icon.
		switch (mState) {

			// 正常：
			case 1:
				return R.drawable.uls_state_normal;

			// 异常
			case 2:
				return R.drawable.uls_state_abnromal;
		}
		return R.drawable.uls_state_normal;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData mData) {
		// Null data or a null abnormal flag goes through -1, which yields the normal icon.
		if (mData != null && mData.getAbnormal() != null) {
			return getRecordStateResourceId(mData.getAbnormal().intValue());
		}
		return getRecordStateResourceId(-1);
	}

	@Override
	public void toDataCenter(Context context) {
		// The data center and single detail differ only in the int code passed and in whether a
		// uuid is sent.
		MeasureDataActivity.start(context, 536870913,
				this);
	}

	@Override
	public void toSingleDetail(Context context, String uuid, boolean isEdit) {
		MeasureDataActivity.start(context,
				268435457, uuid, this);
	}

	@Override
	public Fragment obtainSingleDetail(String uuid) {
		UrinalysisDetailFragment fetalHeartDetailFragment = new UrinalysisDetailFragment();
		// With a null uuid, the fragment gets no arguments.
		if (uuid != null) {
			Bundle bundle = new Bundle();
			bundle.putString("measureUID", uuid);
			fetalHeartDetailFragment.setArguments(bundle);
		}
		return fetalHeartDetailFragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		Fragment fetalHeartDataCenterFragment = new UrinalysisDataCenterFragment();
		// A retained instance keeps its fields, such as pages and the adapter, across activity
		// recreation.
		fetalHeartDataCenterFragment.setRetainInstance(true);
		return fetalHeartDataCenterFragment;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new UlsSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		// The list, monthly, recent and table share pages are not offered and return null.
		return null;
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
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new UlsCurvePage(context);
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return new UlsStatisticsPage(context);
	}

	@Override
	public String getRecordStateResourceUri(int mState) {
		// The image URL comes from the rule cache, keyed by the module type "ua" and the state;
		// this relies on the rule model being a NewRuleCache.
		return ((NewRuleCache) RuleDataController.getInstance()
				.getModel()).findImageUrl(TYPE, mState);
	}

	@Override
	public String makeDataProviderTag() {
		return TYPE;
	}

}
