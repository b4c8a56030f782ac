/*
 * Periodically uploads measurement data taken for contacts who allow it, and deletes such records
 * per contact. The constructor asks the module manager for the current account's modules once,
 * keeping each module's data-provider class and tag; uploads and deletes then call static methods
 * on those classes by reflection. scanGaguePersons() collects the eligible contacts and hands them
 * to one reused UploadRunnable on a single-thread pool. The runnable's reset posts a Handler tick
 * after delayMillis, and each tick rescans while isAutoScanable is set. cancelScanGaguePersons
 * clears that flag so the next tick ends the loop. The shared runnable is checked and bound only
 * while holding the controller's lock.
 */
package com.sellarel.cloud.measure;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代测数据的控制中心
 * <p>
 * 在清单 {@link #mProviderList}中保存了各功能模块提供的数据类，统一针对功能模块进行更上一层的封装。
 */
public class GeguaDataController {

	private final static String tag = GeguaDataController.class.getSimpleName();
	/**
	 * Created when the class loads, so the constructor reads the account and modules at that
	 * moment and never again.
	 */
	private static GeguaDataController instance = new GeguaDataController();
	/**
	 * Null until the first scan; read and bound only under the controller's lock, which the
	 * handler also takes via instance.
	 */
	private UploadRunnable runnable;

	/**
	 * Each class must offer the static methods found by reflection below; classes lacking one only
	 * produce logged exceptions.
	 */
	private List<Class<?>> mProviderList;
	/**
	 * Maps each provider class to the tag sent as the identity key with its upload.
	 */
	private HashMap<Class<?>, String> mTagMap;

	/**
	 * 循环默认时间
	 */
	private long delayMillis = 1000 * 60 * 1;
	/**
	 * One thread, so uploads run one after another in submission order.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();
	
	/**
	 * 自动联系人扫描标记位，该标记位为true的时候可以进行自动同步。
	 */
	private static volatile boolean isAutoScanable = false;

	/**
	 * One instance is reused for every upload: bindPersons marks it running, and reset clears the
	 * mark and schedules the next poll tick.
	 */
	final class UploadRunnable implements Runnable {

		private final String logTag = UploadRunnable.class.getSimpleName();

		private String accessToken;
		/**
		 * -1 until the first bind, and run exits early while it stays -1. Callers pass the account
		 * id here, and fetchSourcePacked forwards it as the first int argument.
		 */
		private int dataCreateId = -1;
		private List<ContactPerson> persons;

		/**
		 * Volatile because reset clears it on the pool thread while scanning threads read it.
		 */
		private volatile boolean running = false;

		public boolean isRunning() {
			return running;
		}

		/**
		 * Callers hold the controller's lock and call this only when not running; setting running
		 * before pool.execute makes concurrent scans see the job as busy.
		 */
		public void bindPersons(String accessToken, int dataCreateId, List<ContactPerson> persons) {

			FrameworkLog.logError(logTag, "bindContactPerson()");
			this.accessToken = accessToken;
			this.dataCreateId = dataCreateId;
			this.persons = persons;
			running = true;

		}

		/**
		 * 复位
		 */
		private void reset() {

			FrameworkLog.logError(logTag, "reset()");
			this.persons = null;
			running = false;
			// Runs after every run, including early exits, so the poll loop continues; the handler
			// then rescans only if scanning is still enabled.
			handler.sendEmptyMessageDelayed(0, delayMillis);
		}

		@Override
		public void run() {
			FrameworkLog.logError(logTag, "+run()");

			try {
				// Both early returns still pass through finally, so the next tick is scheduled
				// anyway.
				if (dataCreateId == -1) {
					FrameworkLog.logError(logTag, "run()#dataCreateID is invalid.");
					return;
				}

				if (persons == null || persons.size() == 0) {
					FrameworkLog.logError(logTag, "run()#geguaPersons is invalid.");
					return;
				}

				// Work is each person with a contact id times each provider, done serially on the
				// pool thread; e.g. 2 such persons and 3 providers give 6 fetch-and-upload rounds.
				for (ContactPerson p : persons) {
					if (p.getContactPersonID() != null) {
						for (Class<?> clz : mProviderList) {
							uploadPacked(clz, fetchSourcePacked(clz, p), p);
						}
					}
				}
			} finally {
				reset();
			}
			FrameworkLog.logError(logTag, "-run()");

		}

		/**
		 * Calls the public static getGeguaSourcePacked(int, ContactPerson, int) with dataCreateId,
		 * the person and 1001. Any failure, from a missing method to an exception inside it, is
		 * printed and yields null, which uploadPacked treats as nothing to upload.
		 */
		private String fetchSourcePacked(Class<?> clz, ContactPerson p) {
			if (p.getContactPersonID() == null) {
				return null;
			}

			String sourcePacked = null;
			try {
				Method m = clz.getMethod("getGeguaSourcePacked", int.class, ContactPerson.class, int.class);
				sourcePacked = (String) m.invoke(null, dataCreateId, p, 1001);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return sourcePacked;
		}

		/**
		 * getDeclaredMethod only finds a method declared on clz itself, taking String[] and int[];
		 * failures are only logged.
		 */
		private void markUploadComplete(Class<?> clz, String[] measureuids, int[] recordlocalids) {
			try {
				Method m = clz.getDeclaredMethod("markGeguaRecordUploadComplete", measureuids.getClass(),
						recordlocalids.getClass());

				m.invoke(null, measureuids, recordlocalids);

				FrameworkLog.logError(logTag, "reflectMarkGeguaRecordUploadComplete()#" + clz.getSimpleName() + ":已更新本地数据条目："
						+ measureuids.length);
			} catch (Exception e) {
				FrameworkLog.logDebug(logTag, "reflectMarkGeguaRecordUploadComplete()#" + clz.getSimpleName()
						+ ":ERROR:更新本地数据条目：" + measureuids.length);
				e.printStackTrace();
			}
		}

		/**
		 * A null payload is skipped; otherwise it goes through UrlFormatter.format with the token,
		 * tag, payload and contact id, and result code 0 counts as success.
		 */
		private void uploadPacked(Class<?> clz, String data, ContactPerson p) {

			final String identityKey = mTagMap.get(clz);

			if (data != null) {
				FrameworkLog.logError(logTag,
						String.format("+%s的%s测量数据待上传：%s", p.getDisplayName(), identityKey, data));

				UrlFormatter formatter = UrlFormatter.getInstance();
				TaskResult result = formatter.format(accessToken, identityKey, data, p.getContactPersonID(), null,
						null);

				if (result.getResultCode() != 0) {
					FrameworkLog.logDebug(logTag, String.format("+%s的%s测量数据待上传：%s的结果：%s", p.getDisplayName(),
							identityKey, data, result.getResultCode()));
				} else {

					// 找到刚刚上传的记录集合
					JSONObject jsonObject = ((JsonResponse) result).getJsonObject();
					try {
						// The "up" array is turned into two parallel arrays by index, and missing
						// fields leave null or 0. E.g.
						// [{"measureuid":"a","recordid":7},{"recordid":9}] gives uids ["a", null]
						// and ids [7, 9].
						if (jsonObject.has("up") && !jsonObject.isNull("up")) {
							JSONArray jsonArrayUP = jsonObject.getJSONArray("up");

							// 客户端的唯一UID
							String[] measureuids = new String[jsonArrayUP.length()];
							// 服务器端的唯一ID标记
							int[] ids = new int[jsonArrayUP.length()];
							// 取得已经上传的测量记录
							for (int i = 0; i < jsonArrayUP.length(); i++) {
								JSONObject jsonObjectUP = jsonArrayUP.getJSONObject(i);
								if (jsonObjectUP.has("measureuid") && !jsonObjectUP.isNull("measureuid")) {
									measureuids[i] = jsonObjectUP.getString("measureuid");
								}
								if (jsonObjectUP.has("recordid") && !jsonObjectUP.isNull("recordid")) {
									ids[i] = jsonObjectUP.getInt("recordid");
								}
							}
							markUploadComplete(clz, measureuids, ids);

							FrameworkLog.logDebug(logTag,
									String.format("+%s的%s测量数据待上传：%s的结果：%s", p.getDisplayName(),
											identityKey, data, result.getResultCode()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Each message, whatever its what value, triggers one rescan when scanning is enabled;
	 * otherwise pending ticks are removed and the loop stops.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Same lock as synchronized(this) in the scan methods; the nested lock taken inside
			// scanGaguePersons is reentrant.
			synchronized (instance) {
				//检测是否允许自动扫描上传代测数据,变量会在调用scan函数时自动设置。
				if(isAutoScanable) {
					scanGaguePersons();
				}else {
					handler.removeMessages(0);
					FrameworkLog.logDebug(tag, "检测到不允许自动扫描上传代测数据，关闭循环。");
				}
				
			}
		}

	};

	private GeguaDataController() {

		mProviderList = new LinkedList<Class<?>>();
		mTagMap = new HashMap<Class<?>, String>();

		Account current = AccountProxy.getInstance().getCurrentAccount();

		DefaultModuleManager manager = DefaultModuleManager.getInstance();

		List<ModuleController<?>> dataProviders = manager.getOrLoadModules(current);
		// Only modules whose provider class is non-null take part in uploads and deletions. Without
		// an account (first reached on a forced logout) there are none.
		for (ModuleController<?> controller : dataProviders == null ? new LinkedList<ModuleController<?>>() : dataProviders) {
			Class<?> dataProvider = controller.makeDataProviderClass();
			String identityKey = controller.makeDataProviderTag();
			if (dataProvider != null) {
				mProviderList.add(dataProvider);
				mTagMap.put(dataProvider, identityKey);
			}
		}
	}

	public static GeguaDataController getInstance() {
		return instance;
	}

	/**
	 * Only builds the job; the caller chooses the thread it runs on.
	 */
	public DelGeguaRunnable applyDelGeguaRunnable(int accountId, int contactPersonId) {
		return new DelGeguaRunnable(accountId, contactPersonId);
	}

	public class DelGeguaRunnable implements Runnable {

		private int accountId;
		private int contactPersonId;

		public DelGeguaRunnable(int accountId, int contactPersonId) {
			this.accountId = accountId;
			this.contactPersonId = contactPersonId;
		}

		@Override
		public void run() {
			// Each provider's static delGeguaRecordComplete(int, int) must be declared on that
			// class; a failure is printed and the remaining providers still run.
			for (Class<?> clz : mProviderList) {
				invokeDelComplete(clz, accountId, contactPersonId);
			}
		}

		private void invokeDelComplete(Class<?> clz, int accountId, int contactPersonId) {
			try {
				Method m = clz.getDeclaredMethod("delGeguaRecordComplete", int.class, int.class);
				m.invoke(null, accountId, contactPersonId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 设置同步当前联系人周期间隔，默认为1分钟,设置的时候以毫秒为单位。 */
	public void setIntervalMillis(long millis) {
		// Takes effect from the next tick that reset or a scan schedules.
		delayMillis = millis;
	}
	
	private void setAutoScanable(boolean enable) {
		isAutoScanable = enable;
	}
	
	/**
	 * 取消代测数据轮询
	 */
	public void cancelScanGaguePersons() {
		if (null != handler) {
			// Clearing the flag is what stops polling: an upload already on the pool finishes, and
			// the tick its reset posts then ends the loop.
			setAutoScanable(false);
			handler.removeCallbacks(runnable);
		}
		FrameworkLog.logError(tag, "(cancelScanGaguePersons)手动移除自动扫描代测数据上传操作.");
	}

	/** 扫描所有联系人是否有数据变更。 */
	public void scanGaguePersons() {
		FrameworkLog.logError(tag, "(scanGaguePersons)扫描所有联系人是否有数据变更，若有则执行代测数据上传。");
		// The scan runs before the flag is set, so the flag ends up true even when the scan
		// cancelled polling for a logged-out account.
		scanGaguePersons(null, false);
		//允许自动扫描
		setAutoScanable(true);
	}
	
	/**
	 * 上传指定联系人的代测数据；若同步线程正在执行，则等待其结束后再上传。
	 */
	public void scanGaguePersons(ContactPerson person) {

		// Requires a logged-in account; a null account fails at getAccessToken.
		Account account = AccountProxy.getInstance().getCurrentAccount();
		person.setBelongAccount(account);
		final String accessToken = account.getAccessToken();
		final int accountId = account.getId();
		final List<ContactPerson> list = new ArrayList<ContactPerson>();
		list.add(person);

		// Polls every 100 ms, with no limit, until the shared job is free, then binds just this
		// person; that run's reset also posts a poll tick.
		new Thread() {
			@Override
			public void run() {
				super.run();

				while (true) {
					// Checking and binding under the lock keeps a handler scan and this thread
					// from binding the job at once.
					synchronized (GeguaDataController.this) {
						if (runnable == null) {
							runnable = new UploadRunnable();
							runnable.bindPersons(accessToken, accountId, list);
							pool.execute(runnable);
							return;
						} else if (!runnable.isRunning()) {
							runnable.bindPersons(accessToken, accountId, list);
							pool.execute(runnable);
							return;
						}
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	// 当用户没有登录的情况下该函数会直接返回
	private void scanGaguePersons(final Context context, boolean readDB) {

		// A logged-out state stops polling rather than retrying.
		if (!AccountProxy.getState().isLoggedIn()) {
			FrameworkLog.logError(tag, "检测到账号已经异常退出了.");
			cancelScanGaguePersons();
			return;
		}

		List<ContactPerson> contactPersons = null;

		ContactPersonController permissiveController = (ContactPersonController) ContactManager.getInstance()
				.getCacheController();
		ContactPersonDao permissiveDao = (ContactPersonDao) permissiveController.getCache();
		contactPersons = permissiveDao.snapshot();

		// No contacts: schedule the next tick and keep the loop alive.
		if (contactPersons.size() <= 0) {
			handler.sendEmptyMessageDelayed(0, delayMillis);
			return;
		}

		List<ContactPerson> geguaPersons = new ArrayList<ContactPerson>();
		for (ContactPerson p : contactPersons) {
			// A null permission counts as not allowed.
			if (p.getAllowgaugeFM() != null && p.getAllowgaugeFM()) {
				geguaPersons.add(p);
			}
		}

		if (geguaPersons.size() <= 0) {
			FrameworkLog.logError(tag, "，未发现有授权您代测的人，无需后台同步代测数据");
			handler.sendEmptyMessageDelayed(0, delayMillis);
			return;
		}

		Account account = AccountProxy.getInstance().getCurrentAccount();
		// With no account, neither an upload nor a tick is posted on this path.
		if (account != null) {
			final int accountId = account.getId();
			final String accessToken = account.getAccessToken();
			synchronized (this) {
				if (runnable == null) {
					runnable = new UploadRunnable();
					runnable.bindPersons(accessToken, accountId, geguaPersons);
					pool.execute(runnable);
				} else {
					// A busy upload drops this request without rescheduling; the running upload's
					// reset schedules the next tick.
					if (runnable.isRunning()) {
						FrameworkLog.logDebug(tag, "代测数据同步线程正在执行数据同步……忽略本次的同步请求");
					} else {
						runnable.bindPersons(accessToken, accountId, geguaPersons);
						pool.execute(runnable);
					}
				}
			}
		}
	}

	/**
	 * Teardown only stops polling; the provider list and any running upload are left as they are.
	 */
	public void unInit() {

		cancelScanGaguePersons();
		FrameworkLog.logError(tag, "unInit");
	}

}
