/*
 * Registers the UP device module: it gives the module its display resources and default
 * specification, creates its cache controller and measurement proxy, and supplies the fragments
 * and share pages for its screens. The framework calls onMCloudInfoInited and
 * onMCloudDefSpecificationInited to describe the module. toDataCenter and toSingleDetail open
 * MeasureDataActivity with this module, which then asks obtainDataCenter or obtainSingleDetail for
 * its fragments. Only the single-detail and data-detail share pages exist, and the other page
 * factories return null.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionListController;
import com.sellarel.cloud.measure.urinaproduction.proxy.UrinaryProductionMeasureProxy;
import com.sellarel.cloud.measure.urinaproduction.share.internal.UpCurvePage;
import com.sellarel.cloud.measure.urinaproduction.share.internal.UpSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

/**
 * ORDER_IN_CATEGORY is used as both the item id and the order in the category, and DEVICE supplies
 * the device id for the specification.
 */
public class UrinaryProductionModule extends ModuleController<UrinaryProductionListController> {

	// 应用ID
	public static final int ORDER_IN_CATEGORY = 14;
	public static final DeviceType2 DEVICE = DeviceType2.UP;

	// 应用默认安装位置
	public static final int CATEGORY = 0;

	// 应用下载地址
	public static final String DOWNLOAD_LINK = "www.measure-app.example";

	// 1.禁止非单态实例化
	private UrinaryProductionModule() {
		// The constructor is private, so code outside this class cannot create the module with
		// new.
		super();
	}

	@Override
	protected UrinaryProductionListController createCacheController() {
		UrinaryProductionListController controller = new UrinaryProductionListController();
		// The controller keeps a link back to this module.
		controller.setModule(this);
		return controller;
	}

	@Override
	public void onMCloudInfoInited() {
		setName(R.string.module_up);
		setIntroduce(R.string.module_up_description);
		setDrawable(R.drawable.record_ic_niaoliang);
		setGenerationDrawable(R.drawable.monitor_ic_nv);
		setPublic(true);
		setAllowGegua(true);
		setCheckedBackground(R.drawable.select_device_up);
		setDisplayDrawable(R.drawable.record_ic_niaoliang);
		// The item id and the category order share the value 14.
		setOnlyItemId(ORDER_IN_CATEGORY);
		setDevice(DeviceType2.UP);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// The specification is created once and reused, but every call overwrites all of its
		// fields again.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
		}
		mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
		mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
		mDefaultSpecification.setCategory(CATEGORY);
		mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
		mDefaultSpecification.setModuleName(UrinaryProductionModule.class.getSimpleName());
		mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);
		mDefaultSpecification.setPackageName(CloudApplication.getInstance()
				.getPackageName());

		// 默认安装
		mDefaultSpecification.putProperty("default_install", "true");
		// 默认在首页显示
		mDefaultSpecification.putProperty("default_show_in_homepage",
				"true");

		// Every property value is stored as the string "true", not as a boolean.
		mDefaultSpecification.putProperty("is_uninstallable", "true");

		return mDefaultSpecification;
	}

	@Override
	public String makeDataProviderTag() {
		return "up";
	}

	@Override
	protected MeasureProxy<?> setupMeasureFragmentProxy() {
		return new UrinaryProductionMeasureProxy(DEVICE);
	}

	@Override
	public void toDataCenter(Context context) {
		// The number passed here is a flag for MeasureDataActivity that selects the data center
		// view, and this module is passed along so the activity can call back into it.
		MeasureDataActivity.start(context,
				536870913, this);
	}

	@Override
	public void toSingleDetail(Context context, String measureUid,
			boolean justMeasured) {
		MeasureDataActivity.start(context,
				268435457,
				measureUid, justMeasured, this);
	}

	@Override
	public Fragment obtainSingleDetail(String measureUid) {
		UrinaryProductionDetailFragment fragment = new UrinaryProductionDetailFragment();
		// Arguments are set only when a uid is given; with a null uid the fragment gets no
		// arguments at all.
		if (measureUid != null) {
			Bundle b = new Bundle();
			b.putString("measureUID", measureUid);
			fragment.setArguments(b);
		}

		return fragment;
	}

	@Override
	public Fragment obtainDataCenter() {
		UrinaryProductionDataCenterFragment upDataCenterFragment = new UrinaryProductionDataCenterFragment();
		// The fragment is retained across configuration changes, which is why its pager adapter is
		// built only once.
		upDataCenterFragment.setRetainInstance(true);

		return upDataCenterFragment;
	}

	@Override
	public int getRecordStateResourceId(int key) {
		// The key is ignored, so every record state maps to the same drawable.
		return R.drawable.jieguo_ic_niaoliang;
	}

	@Override
	public String getRecordStateResourceUri(int key) {
		return null;
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		// Returning null means this module has no statistics share page, and the same applies to
		// the other factories below that return null.
		return null;
	}

	@Override
	public int getRecordStateResourceId(BaseMeasureData data) {
		return R.drawable.jieguo_ic_niaoliang;
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new UpSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		return null;
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new UpCurvePage(context);
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return null;
	}

}
