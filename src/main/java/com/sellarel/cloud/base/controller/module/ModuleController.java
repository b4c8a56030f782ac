package com.sellarel.cloud.base.controller.module;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.device.SettingItem;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

/**
 * One health type (blood oxygen, blood pressure, ...): its device, how it shows (name, pictures,
 * public or not), its records' cache controller, the measuring flow (getMeasureFragmentProxy), the
 * data centre and record detail screens, and the share pages. DefaultModuleManager builds one per
 * account by reflection and calls, in order, getDefaultSpecification, init and
 * onMCloudInfoInited.
 *
 * @param <C> the cache controller of the module's records
 */
public abstract class ModuleController<C extends BaseCacheController<?, ?>> extends ControllerModule<C> {

	public DeviceType2 device;

	protected ModuleSpecification mDefaultSpecification;

	private ModuleSpecification moduleSpecification;

	private MeasureProxy<?> measureProxy;

	private int name;
	private int introduce;
	private int drawable;
	private int generationDrawable;
	private int checkedBackground;
	private int displayDrawable;
	private int onlyItemId;
	private boolean isPublic;
	private boolean allowGegua;

	/** The application's context, for modules not yet bound to one (set once as the app starts). */
	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public void init(Context context, Account account, ModuleSpecification specification) {
		this.moduleSpecification = specification;
		init(context, account);
	}

	// ---- description, set in onMCloudInfoInited ----

	public abstract void onMCloudInfoInited();

	public abstract ModuleSpecification onMCloudDefSpecificationInited();

	public void setName(int name) {
		this.name = name;
	}

	/** The module's display name. */
	public String getName() {
		Context c = context != null ? context : appContext;
		return c == null || name == 0 ? null : c.getString(name);
	}

	public int getNameResId() {
		return name;
	}

	public void setIntroduce(int introduce) {
		this.introduce = introduce;
	}

	public int getIntroduce() {
		return introduce;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setGenerationDrawable(int generationDrawable) {
		this.generationDrawable = generationDrawable;
	}

	public int getGenerationDrawable() {
		return generationDrawable;
	}

	public void setCheckedBackground(int checkedBackground) {
		this.checkedBackground = checkedBackground;
	}

	public int getCheckedBackground() {
		return checkedBackground;
	}

	public void setDisplayDrawable(int displayDrawable) {
		this.displayDrawable = displayDrawable;
	}

	public int getDisplayDrawable() {
		return displayDrawable;
	}

	public void setOnlyItemId(int onlyItemId) {
		this.onlyItemId = onlyItemId;
	}

	public int getOnlyItemId() {
		return onlyItemId;
	}

	public void setPublic(boolean isPublic) {
		this.isPublic = isPublic;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setAllowGegua(boolean allowGegua) {
		this.allowGegua = allowGegua;
	}

	public boolean isAllowGegua() {
		return allowGegua;
	}

	public void setDevice(DeviceType2 device) {
		this.device = device;
	}

	public DeviceType2 getDevice() {
		return device;
	}

	// ---- specification ----

	public ModuleSpecification getDefaultSpecification() {
		return onMCloudDefSpecificationInited();
	}

	public ModuleSpecification getModuleSpecification() {
		return moduleSpecification != null ? moduleSpecification : getDefaultSpecification();
	}

	public void setModuleSpecification(ModuleSpecification specification) {
		this.moduleSpecification = specification;
	}

	/** The device id, which is also the id the server lists the module under. */
	public String getModuleID() {
		return getModuleSpecification().getModuleId();
	}

	public ModuleSpecificationType getModuleStatus() {
		return getModuleSpecification().getType();
	}

	/** Chosen by the user (or installed by default) among the devices. */
	public boolean isEquipmentSelected() {
		return "true".equals(getModuleSpecification().getProperty("default_install"));
	}

	/**
	 * The module's tile among the devices: its icon and name, checked while it is selected; a tap
	 * selects or unselects it (applyDisplayStatus then shows or hides it).
	 */
	public View getEquipmentIndicator() {
		CheckBox view = new CheckBox(context != null ? context : appContext);
		view.setText(getName());
		view.setCompoundDrawablesWithIntrinsicBounds(0, getDisplayDrawable(), 0, 0);
		view.setChecked(isEquipmentSelected());
		view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				getModuleSpecification().putProperty("default_install", String.valueOf(checked));
			}
		});
		return view;
	}

	/** The setting character at index, or the default when the module stores none there. */
	public char getPositionSetting(int index, char defaultValue) {
		String value = getModuleSpecification().getValue();
		if (value == null || index < 0 || index >= value.length()) {
			return defaultValue;
		}
		return value.charAt(index);
	}

	/** The value of a setting item of this module; false for items it does not know. */
	public boolean convertSettingValue(SettingItem item) {
		return false;
	}

	/** The character a setting value is stored as. */
	public char convertSettingChar(SettingItem item, Object value) {
		return item.defaultValue;
	}

	/** Keeps the down serial of the last record sync of this module's data type. */
	public void saveDownSerial(long downSerial) {
		ModuleSyncStore.getInstance().saveModuleValue(device, downSerial);
	}

	public long getDownSerial() {
		return ModuleSyncStore.getInstance().getModuleValue(device);
	}

	// ---- measuring flow ----

	/** The flow's proxy, made once per module. */
	public MeasureProxy<?> getMeasureFragmentProxy() {
		if (measureProxy == null) {
			measureProxy = setupMeasureFragmentProxy();
		}
		return measureProxy;
	}

	protected abstract MeasureProxy<?> setupMeasureFragmentProxy();

	/** Whether values may be typed in instead of measured (the ECG modules say no). */
	public boolean allowManualInput() {
		return true;
	}

	/** The data type the records sync under ("oxy", "bp", ...). */
	public abstract String makeDataProviderTag();

	/**
	 * The class that hands over the module's records measured for contacts (its cache's class, with
	 * the static getGeguaSourcePacked, markGeguaRecordUploadComplete, delGeguaRecordComplete that
	 * GeguaDataController calls), or null before the module is set up.
	 */
	public Class<?> makeDataProviderClass() {
		Object cache = getCacheController() == null ? null : getCacheController().getCache();
		return cache == null ? null : cache.getClass();
	}

	// ---- data centre and detail ----

	public abstract void toDataCenter(Context context);

	public abstract Fragment obtainDataCenter();

	public abstract void toSingleDetail(Context context, String measureId, boolean isHistory);

	public abstract Fragment obtainSingleDetail(String measureDataId);

	public abstract int getRecordStateResourceId(int abnormal);

	/** The state picture of a record; -1 (the generic picture) without one. */
	public int getRecordStateResourceId(BaseMeasureData measureData) {
		if (measureData == null || measureData.getAbnormal() == null) {
			return getRecordStateResourceId(-1);
		}
		return getRecordStateResourceId(measureData.getAbnormal().intValue());
	}

	public abstract String getRecordStateResourceUri(int abnormal);

	// ---- share pages ----

	public abstract CloudShareDialogPage createSingleDetailPage(Context context);

	public abstract CloudShareDialogPage createMonthlyDetailPage(Context context);

	public abstract CloudShareDialogPage createRecentlyDetailPage(Context context);

	public abstract CloudShareDialogPage createDataDetailPage(Context context);

	public abstract CloudShareDialogPage createStatPage(Context context);

	public abstract CloudShareDialogPage createTablePage(Context context);

	public abstract CloudShareDialogPage createListPage(Context context);

	/**
	 * A module that stands for a cell of a module grid rather than a health type (the add button,
	 * a placeholder): it has a name and a picture only, no records, flow or pages.
	 */
	public static ModuleController<?> obtainHolderIntance() {
		return new HolderModule();
	}

	private static final class HolderModule extends ModuleController<BaseCacheController<?, ?>> {
		@Override public void onMCloudInfoInited() { }
		@Override public ModuleSpecification onMCloudDefSpecificationInited() { return null; }
		@Override protected BaseCacheController<?, ?> createCacheController() { return null; }
		@Override protected MeasureProxy<?> setupMeasureFragmentProxy() { return null; }
		@Override public String makeDataProviderTag() { return null; }
		@Override public void toDataCenter(Context context) { }
		@Override public Fragment obtainDataCenter() { return null; }
		@Override public void toSingleDetail(Context context, String measureId, boolean isHistory) { }
		@Override public Fragment obtainSingleDetail(String measureDataId) { return null; }
		@Override public int getRecordStateResourceId(int abnormal) { return 0; }
		@Override public String getRecordStateResourceUri(int abnormal) { return null; }
		@Override public CloudShareDialogPage createSingleDetailPage(Context context) { return null; }
		@Override public CloudShareDialogPage createMonthlyDetailPage(Context context) { return null; }
		@Override public CloudShareDialogPage createRecentlyDetailPage(Context context) { return null; }
		@Override public CloudShareDialogPage createDataDetailPage(Context context) { return null; }
		@Override public CloudShareDialogPage createStatPage(Context context) { return null; }
		@Override public CloudShareDialogPage createTablePage(Context context) { return null; }
		@Override public CloudShareDialogPage createListPage(Context context) { return null; }
	}
}
