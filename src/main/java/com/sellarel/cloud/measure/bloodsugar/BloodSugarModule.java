/*
 * Registers blood sugar as a module. It sets the display properties and default specification,
 * converts the unit-switch setting between its stored character and a boolean, resolves each
 * reading's state, and maps states to icons. It also builds the fragments and share pages for the
 * data center, single-detail and sharing screens. State resolution prefers a reading's stored
 * abnormal value and otherwise evaluates its displayed sugar value with a diabetes flag. The tag
 * "bs" is returned for the rule library and reused for the image lookup in
 * getRecordStateResourceUri.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarCacheController;
import com.sellarel.cloud.measure.bloodsugar.evaluation.BloodSugarEvaluator;
import com.sellarel.cloud.measure.bloodsugar.fragment.BloodSugarFragmentFactory;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarCurvePage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarListPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarMonthlyPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarRecentlyPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarSinglePage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarStatisticsPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarTablePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.rule.NewRuleCache;
import com.sellarel.mcloud.rule.RuleDataController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 血糖监测模块。
 */
public class BloodSugarModule extends ModuleController<BloodSugarCacheController> {

	/**
	 * 空腹
	 */
	public static final int BEFORE_DAWN = 0;

	/**
	 * 餐前
	 */
	public static final int BEFORE_EAT = 1;

	/**
	 * 餐后
	 */
	public static final int AFTER_EAT = 2;

	/**
	 * 模块的排列顺序
	 */
	public static final int ORDER_IN_CATEGORY = 3;

	/**
	 * 模块所处的组
	 */
	public static final int CATEGORY = 0;

	/**
	 * The device this module is bound to. onMCloudInfoInited sets it as the module device, and the
	 * setting converters compare each item's device with it to decide whether the item belongs
	 * here.
	 */
	public static final DeviceType2 DEVICE = DeviceType2.BS;

	/**
	 * 此模块的下载地址
	 */
	public static final String DOWNLOAD_LINK = "www.vitals.example";

	@Override
	protected BloodSugarCacheController createCacheController() {
		BloodSugarCacheController controller = new BloodSugarCacheController();
		// The controller keeps a back reference to this module.
		controller.setModule(this);
		return controller;
	}

	@Override
	public void onMCloudInfoInited() {
		setPublic(true);
		setAllowGegua(true);
		setName(R.string.module_bloodsugar);
		setIntroduce(R.string.module_bloodsugar_description);
		setDrawable(R.drawable.record_ic_bloodglucose);
		setGenerationDrawable(R.drawable.monitor_ic_bloodsugar);
		setCheckedBackground(R.drawable.selector_device_bloodsugar);
		setDisplayDrawable(R.drawable.record_ic_bloodglucose);
		setOnlyItemId(ORDER_IN_CATEGORY);
		setDevice(BloodSugarModule.DEVICE);
	}

	@Override
	public ModuleSpecification onMCloudDefSpecificationInited() {
		// Created once and reused. Every call writes all fields again, so repeated calls give the
		// same values.
		if (mDefaultSpecification == null) {
			mDefaultSpecification = new ModuleSpecification();
		}
		mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
		mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
		mDefaultSpecification.setCategory(CATEGORY);
		mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
		mDefaultSpecification.setModuleName(BloodSugarModule.class.getSimpleName());
		mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());

		mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);

		// The stored value starts as the unit switch's default character.
		mDefaultSpecification.setValue(String.valueOf(SettingItem.BS_UNIT_SWITCH.defaultValue));
		// 模块基础配置项
		mDefaultSpecification.putProperty("default_install", "true");// 模块是否默认已安装
		mDefaultSpecification.putProperty("default_show_in_homepage", "true");// 模块是否默认显示在首页上
		mDefaultSpecification.putProperty("is_uninstallable", "true");// 模块是否可卸载

		return mDefaultSpecification;
	}

	/**
	 * Items of other devices, and indexes other than the unit switch, always read as true. For the
	 * unit switch, the character at its index (or its default) maps to true when it is '0' and to
	 * false otherwise.
	 */
	@Override
	public boolean convertSettingValue(SettingItem item) {

		boolean isMine = item.device.equals(this.getDevice());
		if (!isMine) {
			return true;
		}

		int index = item.index;
		char defaultValue = item.defaultValue;
		char charSetting = getPositionSetting(index, defaultValue);
		if (SettingItem.BS_UNIT_SWITCH.index == index) {
			return charSetting == '0' ? true : false;
		}
		return true;
	}

	/**
	 * Reverses convertSettingValue for the unit switch: a checked value is stored as '0' and an
	 * unchecked one as '1', so true round-trips back to true. The value must be a Boolean here,
	 * and other items go to the superclass.
	 */
	@Override
	public char convertSettingChar(SettingItem item, Object value) {
		boolean isMine = item.device.equals(this.getDevice());
		if (!isMine) {
			return super.convertSettingChar(item, value);
		}
		int index = item.index;
		if (SettingItem.BS_UNIT_SWITCH.index == index) {
			boolean isChecked = (Boolean) value;
			return isChecked ? '0' : '1';
		}
		return super.convertSettingChar(item, value);
	}

	/**
	 * Returns a non-null, non-zero stored abnormal value as is. Otherwise it evaluates the
	 * displayed sugar value for the measure state with the given diabetes flag and returns the
	 * "state" entry.
	 */
	public static int requireDiabeteState(BloodSugar entity, boolean ifIsDiabetesIsEnabled) {
		if (entity.getAbnormal() == null || entity.getAbnormal() == 0) {
			return BloodSugarEvaluator.evaluate(Double.valueOf(entity.getSugarDisplay()),
					entity.getMeasureState(), ifIsDiabetesIsEnabled).get("state");
		} else {
			return entity.getAbnormal();
		}
	}

	/**
	 * Works like the overload above, but takes the diabetes flag from the account preferences.
	 */
	public static int requireDiabeteState(BloodSugar entity) {
		if (entity.getAbnormal() == null || entity.getAbnormal() == 0) {
			return BloodSugarEvaluator.evaluate(Double.valueOf(entity.getSugarDisplay()),
					entity.getMeasureState(), getIsDiabetes()).get("state");
		} else {
			return entity.getAbnormal();
		}
	}

	/**
	 * 判断是否患有糖尿病
	 */
	@Deprecated
	public static boolean getIsDiabetes() {
		return AccountPreferences.getInstance().isSickDiabetes(false);
	}

	/**
	 * Maps states 1 to 7 to icons running from polar low, through normal at 4, to polar high. Any
	 * other state, such as −1, gives the normal icon, and every call logs a warning.
	 */
	@Override
	public int getRecordStateResourceId(int state) {
		Log.w(getClass().getSimpleName(), "血糖暂时不提供规则库");
		switch (state) {
		case 1:
			return R.drawable.ic_sugar_polar_low;
		case 2:
			return R.drawable.ic_sugar_low;
		case 3:
			return R.drawable.ic_sugar_light_low;
		case 4:
			return R.drawable.ic_sugar_normal;
		case 5:
			return R.drawable.ic_sugar_light_high;
		case 6:
			return R.drawable.ic_sugar_over_high;
		case 7:
			return R.drawable.ic_sugar_polar_high;
		default:
			return R.drawable.ic_sugar_normal;
		}
	}

	/**
	 * Uses the same 1 to 7 mapping as getRecordStateResourceId but returns the share icons, with
	 * the state resolved by requireDiabeteState.
	 */
	public static int resourcesMatch2Share(BloodSugar entity) {
		int state = requireDiabeteState(entity);
		switch (state) {
		case 1:
			return R.drawable.ic_share_sugar_polar_low;
		case 2:
			return R.drawable.ic_share_sugar_low;
		case 3:
			return R.drawable.ic_share_sugar_light_low;
		case 4:
			return R.drawable.ic_share_sugar_normal;
		case 5:
			return R.drawable.ic_share_sugar_light_high;
		case 6:
			return R.drawable.ic_share_sugar_over_high;
		case 7:
			return R.drawable.ic_share_sugar_polar_high;
		default:
			return R.drawable.ic_share_sugar_normal;
		}
	}

	@Override
	public void toDataCenter(Context context) {
		MeasureDataActivity.start(context, 536870913, this);
	}

	@Override
	public void toSingleDetail(Context context, String uid, boolean isFromNotification) {
		MeasureDataActivity.start(context, 268435457, uid, isFromNotification, this);
	}

	/**
	 * Passes the uid to the fragment as the "measureUID" argument. With a null uid, the fragment
	 * gets no arguments.
	 */
	@Override
	public Fragment obtainSingleDetail(String uid) {
		Fragment f = new BloodSugarResultFragment();
		if (uid != null) {
			Bundle args = new Bundle();
			args.putString("measureUID", uid);
			f.setArguments(args);
		}
		return f;
	}

	@Override
	public Fragment obtainDataCenter() {
		Fragment f = new BloodSugarDataFragment();
		// Retained, so the fragment instance survives configuration changes of its host activity.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public CloudShareDialogPage createSingleDetailPage(Context context) {
		return new BloodSugarSinglePage(context);
	}

	@Override
	public CloudShareDialogPage createMonthlyDetailPage(Context context) {
		return new BloodSugarMonthlyPage(context);
	}

	@Override
	public CloudShareDialogPage createRecentlyDetailPage(Context context) {
		return new BloodSugarRecentlyPage(context);
	}

	@Override
	public CloudShareDialogPage createDataDetailPage(Context context) {
		return new BloodSugarCurvePage(context);
	}

	@Override
	public CloudShareDialogPage createStatPage(Context context) {
		return new BloodSugarStatisticsPage(context);
	}

	@Override
	public CloudShareDialogPage createListPage(Context context) {
		return new BloodSugarListPage(context);
	}

	@Override
	public CloudShareDialogPage createTablePage(Context context) {
		return new BloodSugarTablePage(context);
	}

	@Override
	protected MeasureProxy<?> setupMeasureFragmentProxy() {
		// The fragment factory is built from the module's device field.
		return new BloodSugarFragmentFactory(device);
	}

	/**
	 * 规则库使用的Tag
	 */
	@Override
	public String makeDataProviderTag() {
		// getRecordStateResourceUri passes the same tag to findImageUrl, so the two must match.
		return "bs";
	}

	/** The class whose static methods pack and mark the readings taken for contacts (GeguaDataController). */
	@Override
	public Class<?> makeDataProviderClass() {
		return BloodSugarCache.class;
	}


	/**
	 * A reading that isn't a BloodSugar, or a null one, resolves as state −1 and so gets the
	 * normal icon.
	 */
	@Override
	public int getRecordStateResourceId(BaseMeasureData data) {
		if (data != null && data instanceof BloodSugar) {
			BloodSugar entity = (BloodSugar) data;
			return getRecordStateResourceId(requireDiabeteState(entity));
		}
		return getRecordStateResourceId(-1);
	}

	/**
	 * Looks up the image URL for the state in the rule cache under the "bs" tag. The rule model
	 * must be a NewRuleCache for the cast to succeed.
	 */
	@Override
	public String getRecordStateResourceUri(int state){
		return ((NewRuleCache) RuleDataController.getInstance().getModel()).findImageUrl("bs", state);
	}
	
	/**
	 * 正则验证 数字
	 */
	@Deprecated
	public static boolean isNumString(String sub) {
		// Matches the whole string: optional digits, at most one dot, then optional digits, with
		// the lookahead requiring at least one digit. For example "12.5", "12." and ".5" match,
		// but ".", "" and "1.2.3" do not.
		Pattern pattern = Pattern.compile("^(?=.*[0-9])[0-9]*\\.?[0-9]*");
		Matcher isNum = pattern.matcher(sub);
		return isNum.matches();
	}

}
