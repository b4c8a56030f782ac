/*
 * Keeps the logged-in Account as the attached entity of a cached controller backed by an
 * AccountLoader, and runs the server tasks that refresh, update, log in and log out that account.
 * Each success path (error code 0) merges the reply into an account, writes it to the loader,
 * calls refreshAttached and notifyDataChanged, and the caller's listener is then told the error
 * code whether or not the task succeeded. A successful login goes through perfectProfile and then
 * launchComponent, which starts account-bound modules only when the credential check passes;
 * unlaunchComponent tears the same modules down.
 */
package com.sellarel.cloud.base.account;

import android.content.Context;
import android.util.Log;

import com.sellarel.AccountManager;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.defender.DaemonManager;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.UnreadMessageCenter;
import com.sellarel.cloud.base.task.AccountTokenTask;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.TaskLauncher;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.ControllerManager;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.network.SessionHelper;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;

/**
 * 账号控制器
 */

final class AccountController extends BaseCacheController {
	/**
	 * The log tag is taken from AccountProxy, so entries from this class and the proxy appear
	 * under one tag.
	 */
	public final static String TAG = AccountProxy.class.getSimpleName();

	@Override
	protected DataCache createCache() {
		// The cache is an AccountLoader, which is why the other methods cast getCache() to
		// AccountLoader.
		return createLoader();
	}

	@Override
	public Account getAttached() {
		Account mAccountAttached;
		// Locking makes the null check and the placeholder install one step, so two threads
		// calling at once get the same placeholder; because of this the method never returns null.
		synchronized (this) {
			mAccountAttached = super.getAttached();
			if (mAccountAttached == null) {
				Log.w(TAG, "getAccountAttached>  find account entity invalid .");
				mAccountAttached = new Account();
				// Id -1 marks the placeholder; perfectProfile treats -1 as no id and falls back to
				// the attached account's id.
				mAccountAttached.setId(-1);
				setAttached(mAccountAttached);
			}
		}
		return mAccountAttached;
	}

	protected AccountLoader createLoader() {
		return new AccountLoader();
	}

	@Override
	protected ListRequestTask<Account> createRequestTask(Object... args) {
		// The arguments are ignored; the task is always built from the loader's attached account.
		return new AccountTokenTask(((AccountLoader) getCache()).getAccountAttached(), null);
	}

	/*
	 * 从服务端查询并更新了本地的账号信息
	 */

	public void fetchItemsFromServer(final OnCompleteListener listener) {
		Log.d(TAG, "getNewItemsFromServer> + ");
		// Runs the task from createRequestTask, with no context or arguments.
		fetchFromServer(null, null, new TaskListener() {

			@Override
			public void onPostExecute(int id, TaskResult result) {

				if (result.getErrorCode() == 0) {
					final JsonResponse response = (JsonResponse) result;
					// Passing getAttached() as both source and target means the attached account
					// keeps its own phone, email, token, password and id while taking database and
					// response fields.
					perfectProfile(response, getAttached());// 完善部分信息
					Account account = getAttached();

					AccountPreferences.getInstance().setAccount(account);
					// The flag comes from AccountPreferences, not from the server reply.
					account.setFlag(AccountPreferences.getInstance().getAccountFlag());
					account.invalidate();
					((AccountLoader) getCache()).addOrUpdate(account);
					refreshAttached(account);
					notifyDataChanged();
					// 通知一下更新界面
					PropertyCenter.getInstance().firePropertyChange("property_refresh_account", null, null);
				}

				if (listener != null) {
					// No result object is passed on, only the code.
					listener.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "getNewItemsFromServer> - ");

			}

		});
	}

	/**
	 * 执行对指定Entity的云端的更新处理
	 * 
	 * @param account
	 * @param listener
	 */

	public void updateItemFromServer(final Account account, final OnCompleteListener listener) {
		Log.d(TAG, "updateItemFromServer> + ");

		// The passed account, which need not be the attached one, becomes the attached account
		// through refreshAttached only on success.
		TaskLauncher.startProfileUpdate(null, account, new TaskListener() {

			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				if (result.getErrorCode() == 0) {
					account.invalidate();
					((AccountLoader) getCache()).addOrUpdate(account);
					refreshAttached(account);
					notifyDataChanged();
				}
				if (listener != null) {
					listener.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "updateItemFromServer> - ");
			}

		});
	}

	/**
	 * 执行非自己账号的云端的更新处理
	 * 
	 * @param context
	 * @param targetId
	 * @param account
	 * @param listener
	 */
	public void updateOtherItemFromServer(Context context, int targetId, final Account account,
			final OnCompleteListener listener) {
		Log.d(TAG, "updateOtherItemFromServer> + ");

		// No cache write happens for another user's profile; success only fires the tag refresh
		// event, and the full result reaches the listener so the caller can read the reply.
		TaskLauncher.startProfileFetch(context, targetId, account, new TaskListener() {

			@Override
			public void onPostExecute(int id, TaskResult result) {

				super.onPostExecute(id, result);
				if (result.getErrorCode() == 0) {
					// 需要刷新标签
					PropertyCenter.getInstance().firePropertyChange("property_refresh_tag", null, null);
				}

				if (listener != null) {
					listener.onComplete(result.getErrorCode(), result);
				}

				Log.d(TAG, "updateOtherItemFromServer> - ");
			}

		});
	}

	/**
	 * 登出服务器
	 * 
	 * @param listener
	 */
	public void logoutItemFromServer(Context context, final OnCompleteListener listener) {
		Log.d(TAG, "logoutItemFromServer> + ");

		TaskListener taskListener = new TaskListener() {

			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);
				if (listener != null) {
					listener.onComplete(result.getErrorCode(), null);
				}
				Log.d(TAG, "logoutItemFromServer> - ");
			}

		};

		// Logout runs as an access-token sync for the loader's attached account; local teardown is
		// left to unlaunchComponent.
		TaskLauncher.startAccessTokenSync(context, ((AccountLoader) getCache()).getAccountAttached(), taskListener);

	}

	/**
	 * 账号凭证有效时启动与账号相关的各个模块
	 */
	public void launchComponent() {
		Context context = CloudApplication.getInstance().getApplicationContext();
		Account account = getAttached();
		Log.d(TAG, "launchComponent> + prepared");
		// Since getAttached never returns null, checkCredential is the test that decides; on
		// failure only a warning is logged and login state is left unchanged.
		if (account != null && account.checkCredential()) {
			AccountManager.getInstance().bindAccount(account);
			AccountManager.getInstance().syncAccount(account);

			Log.i(TAG, "launchComponent> 存储记录到登陆文件.");
			persistAccount(account);

			// 启动守护进程
			DaemonManager.getInstance().startDaemon(true);
			Log.i(TAG, "launchComponent> startup daemon service.");

			// 初始化通讯录模块
			ContactManager.getInstance().init(context, account);
			Log.i(TAG, "launchComponent> 初始化联系人模块.");

			// 状态位：
			AccountProxy.getState().reset();
			AccountProxy.getState().setLoggedIn(true);

			Log.i(TAG, "launchComponent> 标记为登陆成功.");
			Log.d(TAG, "launchComponent> -");
		} else {
			Log.w(TAG, "launchComponent> " + (account == null ? "account entity empty."
					: String.format("doCredentialCheck>Phone:%s,Email:%s", account.getPhone(), account.getEmail())));
		}
	}

	public void loginItemFromServer(final Account account, final OnCompleteListener listener) {
		Log.d(TAG, "loginItemFromServer> + ");

		// The push id is set before the request so it is sent with the account sync.
		account.setPushID(DaemonManager.getInstance().getPushId());
		TaskListener taskListener = new TaskListener() {

			@Override
			public void onPostExecute(int id, TaskResult result) {
				super.onPostExecute(id, result);

				final Context context = CloudApplication.getInstance().getApplicationContext();
				int resultCode = result.getErrorCode();
				// Code 0 completes the profile and starts modules; 10001 and 10005 hand the stored
				// session to SessionHelper; 40002 and 40504 mark the account kicked off and log
				// out; any other code only reaches the listener.
				switch (resultCode) {
				case 0:
					JsonResponse response = (JsonResponse) result;
					perfectProfile(response, account);
					launchComponent();
					break;
				case 10001:
				case 10005:
					SessionHelper.handleSession(context, SessionHelper.getSession(context));
					break;

				case 40002:
				case 40504:

					// 退出登陆
					AccountProxy.getState().reset();
					// Kicked-off is set before logout runs, so the state still shows why the
					// session ended.
					AccountProxy.getState().setKickedOff(true);
					AccountProxy.getInstance().logout(CloudApplication.getInstance().getApplicationContext(), true);
					break;
				}
				if (listener != null) {
					listener.onComplete(result.getErrorCode(), result);
				}
				Log.d(TAG, "loginItemFromServer> - ");
			}

		};

		TaskLauncher.startAccountSync(null, account, taskListener);

	}

	/**
	 * 退出登陆时释放与账号相关的各个模块
	 */
	protected void unlaunchComponent() {
		Log.d(TAG, "unlaunchComponent> + ");

		// Read before preferences and authorization are cleared, so the same entity is passed to
		// delete and clearModules below.
		Account account = getAttached();

		AccountPreferences.getInstance().clearInstance();

		// 登陆账号的授权信息；
		AccountManager.getInstance().clearAuthorization();
		Log.d(TAG, "unlaunchComponent> 清空登陆账号的授权信息及密码 ");
		AccountManager.getInstance().clearAccount();
		// 接收推送功能
		DaemonManager.getInstance().stopPush();
		Log.d(TAG, "unlaunchComponent> 停止接收推送 ");
		// 清除保存在DB中的数据
		((AccountLoader) getCache()).delete(account);
		Log.d(TAG, "unlaunchComponent> 清空存在在DB中的账号资料 ");
		// 未读消息管理器
		UnreadMessageCenter.recyle();
		Log.d(TAG, "unlaunchComponent> 清空未读消息管理器 ");
		// 代测功能模块
		GeguaDataController.getInstance().unInit();
		Log.d(TAG, "unlaunchComponent> 代测功能模块释放 ");
		// 测量功能模块
		DefaultModuleManager.getInstance().clearModules(account);
		Log.d(TAG, "unlaunchComponent> 测量模块功能释放");
		// 联系人模块
		ContactManager.getInstance().unInit();
		Log.d(TAG, "unlaunchComponent> 联系人模块功能释放");

		Log.w(TAG, "unlaunchComponent> TODO：NetworkClient中的保存的Token移除");
		// 维护进程
		DaemonManager.getInstance().stopPush();
		Log.d(TAG, "unlaunchComponent> 维护进程的推送功能关闭");
		// 底层监听器
		ControllerManager.getInstance().clear();

		ArchiveManager.getInstance().release();
		Log.d(TAG, "unlaunchComponent> 底层控制器管理中心释放");

		// Logged-in is cleared last, after every module above has been released.
		AccountProxy.getState().setLoggedIn(false);
		Log.d(TAG, "unlaunchComponent> setLoginSuccess false");

		Log.d(TAG, "unlaunchComponent> - ");

	}

	/**
	 * Saves the given account's credentials and id, overwrites the attached account with the
	 * database copy when one exists, writes the saved values back, then applies the server
	 * response.
	 */
	protected void perfectProfile(JsonResponse response, Account account) {

		Log.i(TAG, "perfectProfile>+");
		Log.i(TAG, "perfectProfile>暂存部分数据，避免脏写 +");
		Account accountAttach = getAttached();
		String phoneNumber = account.getPhone();
		String email = account.getEmail();
		// 秘文
		String password = account.getPassword();
		String accessToken = account.getAccessToken();
		String pushID = DaemonManager.getInstance().getPushId();

		String passwordDeprecatedData = account.getDeprecateUncodePw();
		int enetyId = account.getId();
		Log.d(TAG, "perfectProfile 当前的账号信息  id:" + enetyId + ",nickname:"
                + accountAttach.getNickname());
		// 尝试从数据库中恢复用户信息
		Account accountFromDb = null;
		Log.i(TAG, "perfectProfile>尝试通过id获取数据库中的数据来恢复账户信息，credential Id:" + (account == null ? "-1" : account.getId()) + ",entityId:" + enetyId);
		// Example: a given id of -1 with attached id 12 looks up 12; a given id of 0 stays 0 and
		// no lookup happens, since only ids above zero are searched.
		int accountId = account == null ? -1 : account.getId();
		if (accountId == -1) {
			accountId = accountAttach.getId();
		}
		if (accountId > 0) {
			accountFromDb = AccountLoader.findById(accountId);
		} else {
			Log.i(TAG, "从数据库恢复账号信息出错：[ primaryId:" + accountId + "]");
		}
		if (accountFromDb != null) {
			Log.i(TAG, "perfectProfile>perfect_info_with_db +");
			// The database copy may carry stale credentials; the values saved above are written
			// back right after.
			accountAttach.cloneFrom(accountFromDb);
			if (accountAttach != null) {
				Log.i(TAG, "从数据库恢复账号信息：[ " + "id:" + accountAttach.getId() + " ],[" + "nickname:" + accountAttach.getNickname() + " ]," + "[ " + "image:," + accountAttach.getHeadPortRait() + " ], [ " + "tall:" + accountAttach.getTall() + " ],[" + "weight:" + accountAttach.getWeight()
						+ " ]");
			}
			Log.i(TAG, "perfectProfile>perfect_info_with_db -");
		}

		Log.i(TAG, "perfectProfile>恢复部分数据，避免脏读 -");

		// 赋值部分数据
		accountAttach.setPhone(phoneNumber);
		accountAttach.setEmail(email);
		accountAttach.setAccessToken(accessToken);
		accountAttach.setPushID(pushID);
		accountAttach.setPasswordEncode(password);
		// The id comes from the given account even when the lookup used the attached account's id.
		accountAttach.setId(enetyId);
		accountAttach.setDeprecateUncodePw(passwordDeprecatedData);

		Log.d(TAG,
				"perfectProfile 当前的账号信息  id:" + accountAttach.getId() + ",nickname:"
                        + accountAttach.getNickname());

		// A null response leaves the account with only database and saved values.
		if (response != null) {
			Log.i(TAG, "perfectProfile>perfect_info_with_res +");

			accountAttach = Account.updateAccount(response, accountAttach);
			Log.i(TAG, "perfectProfile>perfect_info_with_res -");

		}

		Log.d(TAG,
				"perfectProfile 当前的账号信息  id:" + accountAttach.getId() + ",nickname:"
						+ accountAttach.getNickname());

		Log.i(TAG, "perfectProfile> -");
	}

	private void persistAccount(Account account) {
	}
}
