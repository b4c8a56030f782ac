/*
 * Keeps one list of module controllers per account id and builds them by reflection from
 * DeviceType2 class names. getOrLoadModules returns the cached list, or builds the default set of
 * sixteen modules, sorts public modules first and caches it. Each module's specification comes
 * from the account's SpecificationManager, or from the module's own default when none is stored.
 * Specifications fetched from the server are saved, applied to the cached modules, and announced
 * through PropertyCenter when they belong to the current account. The df and hd modules are shown
 * or hidden according to the account's manage scheme.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountPreferences;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.manager.ModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ModuleListTask;
import com.sellarel.cloud.measure.extraneal.ExtranealModule;
import com.sellarel.cloud.measure.hemodialysis.HemodialysisModule;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.rafy.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class DefaultModuleManager implements
		ModuleManager<ModuleController<?>, ModuleSpecification> {

	private static final String LOG_TAG = "c";

	/**
	 * Sorts ascending by sort order; for orders 3 and 1 it returns 2, so the spec with order 1
	 * comes first.
	 */
	private static final Comparator<ModuleSpecification> SPECIFICATION_COMPARATOR = new Comparator<ModuleSpecification>() {

		@Override
		public int compare(ModuleSpecification lhs, ModuleSpecification rhs) {
			return lhs.getSortOrder() - rhs.getSortOrder();
		}

	};

	private static DefaultModuleManager instance;

	/**
	 * Synchronized, so concurrent first calls still create only one manager.
	 */
	public static synchronized DefaultModuleManager getInstance() {
		if (null == instance) {
			instance = new DefaultModuleManager();
		}
		return instance;
	}

	/**
	 * Filled once by getAllModules for whichever account is current at that first call, and never
	 * rebuilt afterwards.
	 */
	List<ModuleController<?>> modules = null;

	private final Context context = CloudApplication.getInstance()
			.getApplicationContext();

	/**
	 * Keyed by account id; the value may be an empty list, which hasModules treats the same as no
	 * entry.
	 */
	private final SparseArray<List<ModuleController<?>>> modulesByAccount = new SparseArray<>();

	private DefaultModuleManager() {
	}

	private boolean isAccountValid(Account account) {
		// An id of -1 marks an account that has no module cache; every public entry point checks
		// this first.
		return account != null && account.getId() != -1;
	}

	/*
	 * 确保当前数组有被初始化，放在set与put之前，不过前提是account需要被初始化。
	 */
	private void ensureModuleList(Account account) {

		// Puts an empty list only when none is stored, so an existing list is kept as it is.
		if (isAccountValid(account)) {
			List<ModuleController<?>> modules = modulesByAccount.get(account
					.getId());
			modulesByAccount.put(account.getId(),
					modules == null ? new ArrayList<ModuleController<?>>()
							: modules);
		}
	}

	private List<ModuleController<?>> getCachedModules(Account account) {

		if (isAccountValid(account)) {

			List<ModuleController<?>> modules = modulesByAccount.get(account
					.getId());

			FrameworkLog.logDebug(LOG_TAG, "-----------getSet----------+");

			// A valid account with no entry gives null, not an empty list.
			if (modules == null) {
				FrameworkLog.logWarn(LOG_TAG, "obtain modules: null.");
				return null;
			}

			for (ModuleController<?> module : modules) {
				FrameworkLog
						.logDebug(
								LOG_TAG,
								String.format("%s's module status : %s ",
										module.getModuleID(),
										module.getModuleStatus()));

			}
			FrameworkLog.logDebug(LOG_TAG, "-----------getSet-----------");
			return modules;
		}

		return null;
	}

	private void cacheModules(Account account, List<ModuleController<?>> modules) {

		FrameworkLog.logDebug(LOG_TAG,
				"setSet:" + (modules == null ? 0 : modules.size()));

		if (isAccountValid(account)) {
			// Stores a new public-first list rather than the list passed in; null entries from
			// failed createModule calls are dropped here.
			modulesByAccount.put(account.getId(), sortPublicFirst(modules));
		}
	}

	private boolean hasModules(Account account) {
		// True only when a non-empty list is stored, so a list emptied by clearModules makes
		// getOrLoadModules build the modules again.
		return isAccountValid(account)
				&& modulesByAccount.indexOfKey(account.getId()) >= 0
				&& modulesByAccount.get(account.getId()) != null
				&& modulesByAccount.get(account.getId()).size() != 0;
	}

	@Override
	public boolean applyDisplayStatus(Account account) {

		if (!isAccountValid(account)) {
			return false;
		}

		// May build and cache the modules as a side effect.
		List<ModuleController<?>> list = getOrLoadModules(account);

		if (list == null) {

			return false;
		}

		for (ModuleController<?> module : list) {
			// Display status follows equipment selection: a selected module becomes DISPLAY and
			// every other one HIDDEN.
			module.getModuleSpecification().setType(
					module.isEquipmentSelected() ? ModuleSpecificationType.DISPLAY
							: ModuleSpecificationType.HIDDEN);
		}

		return true;
	}

	@Override
	public List<ModuleController<?>> getAllModules() {
		// Passes reuseCached false, so these eight are new instances, separate from the
		// per-account cached modules.
		if (null == modules) {
			Account account = AccountProxy.getInstance().getCurrentAccount();
			modules = new ArrayList<>();
			modules.add(createModule(account, DeviceType2.BP.getModuleClass(),
					false));
			modules.add(createModule(account, DeviceType2.OXY.getModuleClass(),
					false));
			modules.add(createModule(account, DeviceType2.BS.getModuleClass(),
					false));
			modules.add(createModule(account, DeviceType2.ET.getModuleClass(),
					false));
			modules.add(createModule(account,
					DeviceType2.WEIGHT.getModuleClass(), false));
			modules.add(createModule(account,
					DeviceType2.URINE.getModuleClass(), false));
			modules.add(createModule(account, DeviceType2.UP.getModuleClass(),
					false));
			modules.add(createModule(account, DeviceType2.ECG.getModuleClass(),
					false));
		}
		return modules;
	}

	@Override
	public List<ModuleController<?>> loadModules(Account account) {

		if (isAccountValid(account)) {

			// An entry has to exist before applyModules, because getCachedModules returns null
			// when there is none.
			ensureModuleList(account);

			applyModules(account);

			return getCachedModules(account);

		} else {
			return null;
		}
	}

	private void createDefaultModules(Account account) {

		FrameworkLog.logDebug(LOG_TAG, "createAndCacheModules");

		// Builds only when the stored list is null or empty, so a filled cache is never replaced.
		// During the build the stored list is still the empty one from ensureModuleList, so
		// reuseCached finds nothing to reuse.
		if (getCachedModules(account) == null
				|| getCachedModules(account).size() == 0) {

			List<ModuleController<?>> modules = new ArrayList<>();

			modules.add(createModule(account, DeviceType2.BP.getModuleClass(),
					true));
			modules.add(createModule(account,
					DeviceType2.WEIGHT.getModuleClass(), true));
			modules.add(createModule(account, DeviceType2.BS.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.UP.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.BBT.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.ET.getModuleClass(),
					true));
			modules.add(createModule(account,
					DeviceType2.URINE.getModuleClass(), true));
			modules.add(createModule(account, DeviceType2.OXY.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.OXYL.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.ECG.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.DF.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.HD.getModuleClass(),
					true));
			modules.add(createModule(account,
					DeviceType2.DCG1.getModuleClass(), true));
			modules.add(createModule(account,
					DeviceType2.FHM.getModuleClass(), true));
			modules.add(createModule(account, DeviceType2.FH.getModuleClass(),
					true));
			modules.add(createModule(account, DeviceType2.FM.getModuleClass(),
					true));
			// Some entries may be null when creation failed; cacheModules drops them while
			// sorting.
			cacheModules(account, modules);
		}
	}

	private void applyModules(Account account) {

		if (!isAccountValid(account)) {
			return;
		}

		FrameworkLog.logDebug(LOG_TAG, "applyModules");

		// ModuleSyncStore builds its preference key from this account, so it has to be set before
		// any module reads or writes sync values.
		ModuleSyncStore.getInstance().setAccount(account);

		createDefaultModules(account);
	}

	@Override
	public ModuleController<?> createModule(Account account,
			String classAdress, boolean reuseCached) {

		FrameworkLog.logDebug(LOG_TAG, "create " + classAdress);

		// This marker stays in place when the class has no DEVICE value, and isValidModuleId then
		// refuses to build the module.
		String moduleId = "INVAILD_MODULE_ID";

		try {
			Class<?> clazz = Class.forName(classAdress);
			// Reads the public static DEVICE field of the module class; getField looks only at
			// public fields.
			Field field = clazz.getField("DEVICE");
			if (field != null) {
				DeviceType2 device = (DeviceType2) field.get(null);
				moduleId = device.getDeviceId();
			}

			// With reuse on, an existing module whose id matches is returned as it is, without
			// running init again.
			if (reuseCached) {
				List<ModuleController<?>> modules = getCachedModules(account);

				if (modules != null && modules.size() > 0) {
					for (ModuleController<?> module : modules) {
						if (TextUtils.equals(module.getModuleID(), moduleId)) {
							return module;
						}
					}
				}
			}

			if (isValidModuleId(account, moduleId)) {

				// setAccessible lets a non-public no-argument constructor be used.
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);

				ModuleController<?> module = (ModuleController<?>) constructor
						.newInstance();

				// A specification stored for this account wins over the module's default.
				ModuleSpecification specification = findSpecificationById(
						account, moduleId);

				if (specification == null) {

					specification = module.getDefaultSpecification();

					FrameworkLog.logError("jdoe", moduleId + "使用默认配置");

				} else {

					FrameworkLog.logError("jdoe", moduleId + "使用本地配置");

				}

				module.init(context, account, specification);

				// Called after init, so the module already has its context, account and
				// specification.
				module.onMCloudInfoInited();

				return module;

			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();

			FrameworkLog.logDebug(LOG_TAG, "create " + classAdress + " error");
		}

		return null;

	}

	@Override
	public void fetchSpecifications(final Account account,
			final List<ModuleSpecification> specifications,
			final OnCompleteListener listener) {

		if (!isAccountValid(account)) {
			return;
		}

		// Only one specification task runs at a time; a call made while it runs is dropped, and
		// its listener is never called.
		if (specificationTask != null
				&& specificationTask.getStatus() == AsyncTask.Status.RUNNING) {
			return;
		}
		specificationTask = new ModuleListTask(account.getAccessToken(),
				specifications);
		specificationTask.setListener(new TaskListener() {

			@Override
			public void onPostExecute(int taskId, TaskResult result) {
				super.onPostExecute(taskId, result);

				// A code of 0 counts as success; the listener gets the code either way, with null
				// data.
				if (result.getCode() == 0) {
					onSpecificationsUpdated(account, specifications);
				}
				if (listener != null) {
					listener.onComplete(result.getCode(), null);
				}
			}

		});
		specificationTask.execute();
	}

	private ModuleListTask specificationTask;

	@Override
	public void clearModules(Account account) {

		if (!isAccountValid(account)) {
			return;
		}

		// Drops the account's SpecificationManager, so the next lookup makes a fresh one.
		SpecificationManager.releaseInstance(account);

		List<ModuleController<?>> modules = getCachedModules(account);

		if (modules != null) {
			for (ModuleController<?> module : modules) {
				if (null != module.getCacheController()) {
					((CacheController) module.getCacheController())
							.setPublicCache(false);
				}
			}
			// Clears the stored list in place instead of removing the map entry, so hasModules
			// sees an empty list and reports nothing cached.
			modules.clear();
		}
	}

	@Override
	public boolean isModulesCached(Account account) {
		return this.hasModules(account);
	}

	@Override
	public List<ModuleController<?>> getOrLoadModules(Account account) {

		if (isModulesCached(account)) {

			return getCachedModules(account);

		} else {
			return loadModules(account);
		}
	}

	public ModuleController<?> getModuleByType(DeviceType2 device) {

		Account account = AccountProxy.getInstance().getCurrentAccount();
		return getModuleByType(account, device);
	}

	@Override
	public ModuleController<?> getModuleByType(Account account,
			DeviceType2 device) {

		// A null list means the account is invalid; a valid account whose modules do not include
		// the device throws instead.
		List<ModuleController<?>> modules = getOrLoadModules(account);

		String value = device.getDeviceId();

		if (modules == null) {
			FrameworkLog.logError(LOG_TAG, "通常是账号已经退出登录的情况");
			return null;
		}

		Iterator<ModuleController<?>> iterator = modules.iterator();

		while (iterator.hasNext()) {
			ModuleController<?> unit = iterator.next();
			if (unit.getModuleSpecification().getModuleId().equals(value)) {
				return unit;
			}
		}

		throw new IllegalArgumentException(String.format(
				"method [%s:%s] application module is not expected.",
				"obtain()", device));

	}

	@Override
	public List<ModuleController<?>> getFilteredModules(Account account,
			ModuleManager.ModuleFilterType filterType) {

		List<ModuleController<?>> modules;

		switch (filterType) {
		case FILTER_TYPE_SINK_ALL:
			List<ModuleController<?>> loaded = getOrLoadModules(account);
			// Sorting also sets each module's public-cache flag to match isPublic.
			modules = loaded == null ? null : sortPublicFirst(loaded);
			break;

		case FILTER_TYPE_SINK_VISIABLE:
			modules = filterVisible(getOrLoadModules(account));
			break;

		default:
			throw new IllegalArgumentException(String.format(
					"method [%s] introduced to the wrong type.", "filter"));
		}

		return modules;
	}

	/**
	 * 获取当前可显示的模块
	 */
	private List<ModuleController<?>> filterVisible(
			List<ModuleController<?>> modules) {

		// Keeps only DISPLAY modules, public ones first and then the rest in their original order.
		// For example, [A public DISPLAY, B private DISPLAY, C HIDDEN] gives [A, B]. An empty or
		// null input gives null.
		List<ModuleController<?>> visibleModules = new ArrayList<>();
		List<ModuleController<?>> hiddenModules = new ArrayList<>();

		if (modules == null || modules.size() == 0) {
			return null;
		}
		hiddenModules.clear();
		for (ModuleController<?> module : modules) {

			if (module == null) {
				continue;
			}

			switch (module.getModuleStatus()) {

			case DISPLAY:
				if (module.isPublic()) {
					visibleModules.add(module);
				} else {
					hiddenModules.add(module);
				}
				break;

			}
		}

		visibleModules.addAll(hiddenModules);

		return visibleModules;
	}

	/**
	 * 排列顺序公共模块在前面。
	 */
	private List<ModuleController<?>> sortPublicFirst(
			List<ModuleController<?>> modules) {

		FrameworkLog.logDebug(DefaultModuleManager.class.getSimpleName(), "filterSource:"
				+ (modules == null ? 0 : modules.size()));

		List<ModuleController<?>> publicModules = new ArrayList<>();
		List<ModuleController<?>> privateModules = new ArrayList<>();

		// Expects a non-null list; each module here must have a CacheController, because its
		// public-cache flag is set during the split.
		for (ModuleController<?> module : modules) {

			if (module == null) {
				continue;
			}

			if (module.isPublic()) {
				((CacheController) module.getCacheController())
						.setPublicCache(true);
				publicModules.add(module);
			} else {
				((CacheController) module.getCacheController())
						.setPublicCache(false);
				privateModules.add(module);
			}
		}

		publicModules.addAll(privateModules);

		return publicModules;
	}

	private void notifyModulesChanged(Account account) {

		Account current = AccountProxy.getInstance().getCurrentAccount();

		// Only the current account's modules trigger the refresh event; other accounts are updated
		// without it.
		if (account == null || current == null) {
			return;
		}

		if (account.equals(current)) {
			PropertyCenter.getInstance().firePropertyChange(
					"property_refresh_my_modules", null,
					null);
		}
	}

	private void onSpecificationsUpdated(Account account,
			List<ModuleSpecification> specifications) {

		// A null list means the fetch failed, yet listeners are still notified so they can
		// refresh.
		if (specifications != null) {
			saveSpecifications(account, specifications);
			applySpecifications(account, specifications);
		}

		notifyModulesChanged(account);
	}

	private boolean isValidModuleId(Account account, String moduleId) {

		// The account is not used; only the marker set by createModule is checked.
		return !TextUtils.equals(moduleId, "INVAILD_MODULE_ID");
	}

	public List<ModuleSpecification> getSpecifications(Account account) {

		List<ModuleController<?>> modules = getOrLoadModules(account);

		if (modules == null || modules.size() == 0) {
			FrameworkLog.logWarn(DefaultModuleManager.class.getSimpleName(),
					"No modules was find by account:"
							+ (account == null ? null : account.getId()));
			return null;
		}

		List<ModuleSpecification> specifications = new ArrayList<ModuleSpecification>();

		// Returns clone() of each module's specification, sorted by sort order, without modifying
		// the specifications held by the modules.
		for (ModuleController<?> module : modules) {
			ModuleSpecification clone = module
					.getModuleSpecification().clone();
			specifications.add(clone);
		}

		Collections.sort(specifications, SPECIFICATION_COMPARATOR);

		return specifications;
	}

	private void applySpecifications(Account account,
			List<ModuleSpecification> specifications) {

		// Works on the cached modules and calls setModuleSpecification on each one.
		List<ModuleController<?>> modules = getOrLoadModules(account);

		if (modules == null) {
			return;
		}

		Iterator<ModuleController<?>> iterator = modules.iterator();

		while (iterator.hasNext()) {

			ModuleController<?> module = iterator.next();

			if (isExtraneousModule(module)) {
				continue;
			}

			ModuleSpecification specification = findSpecification(
					specifications, module.getModuleID());

			// A module with no matching entry in the list falls back to its default specification.
			if (specification != null) {
				module.setModuleSpecification(specification);
			} else {
				module.setModuleSpecification(module
						.getDefaultSpecification());
			}
		}

	}

	/**
	 * 腹透与血透模块，不使用云端下发的配置。
	 */
	private boolean isExtraneousModule(ModuleController<?> module) {
		return module instanceof ExtranealModule
				|| module instanceof HemodialysisModule;
	}

	/**
	 * 从服务器更新模块的配置。
	 */
	public void refreshModulesFromServer(final Context context,
			final boolean loginFlag) {

		// Bound to the account current at call time; the callback keeps using this account even if
		// the user switches.
		final Account account = AccountProxy.getInstance().getCurrentAccount();

		if (account == null) {
			return;
		}

		FrameworkLog
				.logDebug(
						LOG_TAG,
						"createOrUpdateAllModuleInstancesFromServer#"
								+ account.getId());

		ModuleListTask task = new ModuleListTask(account.getAccessToken(),
				account.getId());
		task.setListener(new TaskListener() {

			@Override
			public void onPostExecute(int taskId, TaskResult result) {
				super.onPostExecute(taskId, result);

				// 处理云端那边的配置信息。

				JsonResponse json = (JsonResponse) result;

				switch (result.getCode()) {
				case 0:
					final List<ModuleSpecification> specifications = ModuleSpecification
							.parseList(json);
					if (specifications != null) {
						FrameworkLog.logDebug("cloud_specification",
								"获取到的云端模块配置信息"
										+ Arrays.toString(specifications
												.toArray()));

						// 将本地模块配置的值设置到云端的配置中
						List<ModuleSpecification> local = getSpecificationManager(
								account).getSpecificationList().get(0);
						FrameworkLog.logDebug("cloud_specification", "本地模块配置信息"
								+ Arrays.toString(local.toArray()));
						for (ModuleSpecification moduleSpecification : specifications) {
							for (ModuleSpecification moduleSpecification1 : local) {
								if (TextUtils.equals(
										moduleSpecification.getModuleId(),
										moduleSpecification1.getModuleId())) {
									moduleSpecification
											.setValue(moduleSpecification1
													.getValue());
									break;
								}
							}
						}

						FrameworkLog.logDebug("cloud_specification",
								"最终应用的模块配置信息"
										+ Arrays.toString(specifications
												.toArray()));
						onSpecificationsUpdated(account, specifications);
					}
					break;

				// Code 10001 also shows a network error toast; any non-zero code only sends the
				// notification.
				case 10001:
					onSpecificationsUpdated(account, null);
					Toast.makeText(context, R.string.error_net_connect,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					onSpecificationsUpdated(account, null);
				}
				return;
			}

		});
		task.execute();
	}

	private SpecificationManager getSpecificationManager(Account account) {
		return SpecificationManager.getInstance(account, context);
	}

	@Override
	public void resetSpecifications(Account account) {
		getSpecificationManager(account).resetDefaults();
	}

	@Override
	public ModuleSpecification findSpecification(
			List<ModuleSpecification> specifications, String moduleId) {

		return SpecificationManager.findSpecification(specifications, moduleId);
	}

	@Override
	public ModuleSpecification findSpecificationById(Account account,
			String moduleId) {

		SpecificationManager manager = getSpecificationManager(account);

		// Creates the account's SpecificationManager on demand.
		return manager.findSpecification(moduleId);
	}

	public void saveSpecifications(Account account,
			List<ModuleSpecification> specifications) {

		// An invalid account is logged and nothing is saved.
		if (!isAccountValid(account)) {
			FrameworkLog.logWarn(LOG_TAG,
					String.format("method: [%s] detect account is empty.",
							"flushSpecifications"));
			return;
		}

		getSpecificationManager(account).saveSpecifications(specifications);
	}

	public List<ModuleController<?>> excludeDfAndHd(
			List<ModuleController<?>> modules) {

		List<ModuleController<?>> newModules = new ArrayList<>();
		// Removes every module whose device key equals the DF or HD key and keeps the rest in
		// order.
		for (ModuleController<?> module : modules) {
			if (!TextUtils.equals(module.device.getKey(),
					DeviceType2.DF.getKey())
					&& !TextUtils.equals(module.device.getKey(),
							DeviceType2.HD.getKey())) {
				newModules.add(module);
			}
		}
		return newModules;
	}

	public List<ModuleController<?>> ensureDfModule(
			List<ModuleController<?>> modules) {

		List<ModuleController<?>> newModules = new ArrayList<>();
		ModuleController<?> df = null;
		for (ModuleController<?> module : modules) {

			if (!TextUtils.equals(module.device.getKey(),
					DeviceType2.DF.getKey())) {
				newModules.add(module);
			} else {
				df = module;
			}
		}

		// A DF module missing from the list is taken from MeasureFactory instead.
		if (df == null) {
			df = MeasureFactory.getModuleByType(DeviceType2.DF);
		}

		// DF is put first only when the manage scheme is "F"; otherwise it is left out. For
		// example, [BP, DF, WEIGHT] gives [DF, BP, WEIGHT] under "F" and [BP, WEIGHT] under any
		// other scheme.
		if (df != null
				&& TextUtils.equals("F", AccountPreferences.getInstance()
						.getManageScheme())) {
			newModules.add(0, df);
		}

		return newModules;
	}

	public List<ModuleController<?>> ensureHdModule(
			List<ModuleController<?>> modules) {

		List<ModuleController<?>> newModules = new ArrayList<>();
		ModuleController<?> hd = null;
		for (ModuleController<?> module : modules) {

			if (!TextUtils.equals(module.device.getKey(),
					DeviceType2.HD.getKey())) {
				newModules.add(module);
			} else {
				hd = module;
			}
		}

		if (hd == null) {
			hd = MeasureFactory.getModuleByType(DeviceType2.HD);
		}

		// Same rule as ensureDfModule, but for HD and scheme "G".
		if (hd != null
				&& TextUtils.equals("G", AccountPreferences.getInstance()
						.getManageScheme())) {
			newModules.add(0, hd);
		}

		return newModules;
	}

	public void applyRegionVisibility() {
		// Changes the shared modules from MeasureFactory, looked up by key: "F" makes df public
		// and shown, "G" does the same for hd, and any other scheme hides both.
		switch (AccountPreferences.getInstance().getManageScheme()) {
		case "F":
			MeasureFactory.getModuleByKey("df")
					.setPublic(true);
			MeasureFactory.getModuleByKey("hd").setPublic(
					false);

			MeasureFactory.getModuleByKey("df")
					.getModuleSpecification()
					.setType(ModuleSpecificationType.DISPLAY);
			MeasureFactory.getModuleByKey("hd")
					.getModuleSpecification()
					.setType(ModuleSpecificationType.HIDDEN);
			break;
		case "G":
			MeasureFactory.getModuleByKey("df")
					.setPublic(false);
			MeasureFactory.getModuleByKey("hd")
					.setPublic(true);

			MeasureFactory.getModuleByKey("df")
					.getModuleSpecification()
					.setType(ModuleSpecificationType.HIDDEN);
			MeasureFactory.getModuleByKey("hd")
					.getModuleSpecification()
					.setType(ModuleSpecificationType.DISPLAY);
			break;
		default:
			MeasureFactory.getModuleByKey("df").setPublic(
					false);
			MeasureFactory.getModuleByKey("hd").setPublic(
					false);

			MeasureFactory.getModuleByKey("df")
					.getModuleSpecification()
					.setType(ModuleSpecificationType.HIDDEN);
			MeasureFactory.getModuleByKey("hd")
					.getModuleSpecification()
					.setType(ModuleSpecificationType.HIDDEN);
			break;
		}
	}

}
