/*
 * Registers the fetal heart module. It creates its controller, sets its names and pictures when
 * module info is ready, and fills a default specification with category, order, device id and
 * install flags. It also opens the data center and single-record detail screens and supplies two
 * share pages (single record and list). Record-state pictures come from a fixed drawable or from
 * the rule cache's image URL for the "fh" tag.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartController;
import com.sellarel.cloud.measure.fetalheart.proxy.FetalHeartFragmentFactory;
import com.sellarel.cloud.measure.fetalheart.share.internal.FetalHeartListPage;
import com.sellarel.cloud.measure.fetalheart.share.internal.FetalHeartPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

public class FetalHeartModule extends ModuleController<FetalHeartController> {

	/**
	 * Copied into the default specification's download link.
	 */
	public static final String DOWNLOAD_LINK = "www.vendor-site.example";

	public static final DeviceType2 DEVICE = DeviceType2.FH;

	public static final int CATEGORY = 0;

	/**
	 * Used both as the module's item id and as its order within category 0 in the specification.
	 */
	public static final int ORDER_IN_CATEGORY = 4;

	/*
	 * ##################################################################################################
	 * 组装Module相关的参数
	 * ################################################################################################## />.
	 */

	@Override
	protected FetalHeartController createCacheController() {
		FetalHeartController fetalHeartController = new FetalHeartController();
		// Gives the controller a back-reference to this module before the base class uses it.
		fetalHeartController.setModule(this);
		return fetalHeartController;
	}

	@Override
	public void onMCloudInfoInited() {
		this.setName(R.string.module_fetaldoppler);// Module名称
		this.setIntroduce(R.string.module_fetaldoppler_description);
		this.setDrawable(R.drawable.record_ic_fetalheart);

		this.setGenerationDrawable(R.drawable.monitor_ic_fetalheart);

		// Argument used as it stands; only false is set here.
		this.setAllowGegua(false);

		this.setPublic(true);
		this.setCheckedBackground(R.drawable.selector_device_fetal);
		this.setDisplayDrawable(R.drawable.record_ic_fetalheart);

		this.setOnlyItemId(ORDER_IN_CATEGORY);
		this.setDevice(DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// Created once and reused; later calls rewrite the same fields with the same values, so
		// repeated calls give the same specification.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
		}
		mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
		mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
		mDefaultSpecification.setCategory(CATEGORY);
		mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
		mDefaultSpecification.setModuleName(FetalHeartModule.class.getSimpleName());
		mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
		// Registered as HIDDEN; the three string properties below mark it as installed by default,
		// shown on the home page, and uninstallable.
		mDefaultSpecification.setType(ModuleSpecificationType.HIDDEN);
		mDefaultSpecification.setVersion(("1"));
		mDefaultSpecification.putProperty("default_install", "true");
		mDefaultSpecification.putProperty("default_show_in_homepage", "true");
		mDefaultSpecification.putProperty("is_uninstallable", "true");
		return mDefaultSpecification;
	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.start(context, 536870913, this);
	}

	@Override
	public void toSingleDetail(Context context, String measureDataId, boolean isFromDataCenter) {
		// The isFromDataCenter flag is not used; every call launches with the same flag and id.
		MeasureDataActivity.start(context, 268435457, measureDataId, this);
	}

	@Override
	public Fragment obtainSingleDetail(String measureDataId) {
		FetalHeartDetailsFragment detailsFragment = new FetalHeartDetailsFragment();
		// With a null id the fragment gets no arguments, so no measureUID is passed.
		if (measureDataId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("measureUID", measureDataId);
			detailsFragment.setArguments(bundle);
		}
		return detailsFragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		FetalHeartHistoryFragment fragment = new FetalHeartHistoryFragment();
		// Keeps the same fragment instance across configuration changes of the host activity.
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		// Null tells the share module that this page is not offered; the stat, monthly, table and
		// recently pages below do the same.
		return null;// 告诉分享Module，我没有权限提供数据详情分享页。
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {

		return new FetalHeartPage(context);
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return new FetalHeartListPage(context);
	}

	/*
	 * ##################################################################################################
	 * 其他方法实现
	 * ################################################################################################## />.
	 */

	@Override
	protected MeasureProxy<?> setupMeasureFragmentProxy() {
		// device is inherited from the base class and was set from DEVICE in onMCloudInfoInited.
		return new FetalHeartFragmentFactory(device);
	}

	@Override
	public String makeDataProviderTag() {
		// The same "fh" tag is the key used for the rule-cache image lookup below.
		return "fh";
	}

	@Override
	public int getRecordStateResourceId(int state) {
		// The state is ignored; every state gets the same heart drawable.
		return R.drawable.ic_fhr_heart;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData data) {
		return 0;
	}

	@Override
	public String getRecordStateResourceUri(int state) {
		// Assumes the rule controller's model is a NewRuleCache and looks up the image URL under
		// "fh" with the boxed state.
		return ((NewRuleCache) RuleDataController.getInstance().getModel()).findImageUrl("fh", Integer.valueOf(state));
	}

}
