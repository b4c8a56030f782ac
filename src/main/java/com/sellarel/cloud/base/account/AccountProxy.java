/*
 * Runs the account session around one AccountController and one shared LoginState. Each request
 * for the current account goes through getController(); when the attached account has id -1, it
 * restores the cached account from AccountManager with an offline login. Logins arrive as direct
 * calls or as LoginEvent posts on the EventBus, and each passes a credential check before the
 * controller contacts the server. Error events with certain codes flag an invalid token or a
 * kicked-off account and force a local logout. The logout unlaunches components and, when the app
 * is in the foreground, clears the model, exits the app and opens the login screen.
 */
package com.sellarel.cloud.base.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sellarel.AccountManager;
import com.sellarel.CloudApplication;
import com.sellarel.cloud.login.LoginActivity;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.AppStateUtils;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.event.ErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账号管理的代理类
 */
public class AccountProxy {
	public static final String TAG = "AccountProxy";
	/**
	 * Created eagerly when the class loads; the constructor registers it with the default
	 * EventBus, so both event handlers are live from first access.
	 */
	private static AccountProxy instance = new AccountProxy();

	/**
	 * Shared login flags. doOfflineLogin locks on this object while it reads loggedIn.
	 */
	private static LoginState state = new LoginState();
	
	/**
	 * The only controller; getController locks on it while it restores a cached account.
	 */
	private static AccountController controller = new AccountController();

	/**
	 * Holds plain boolean flags with no locking of their own; reset() puts all four back to false.
	 */
	public static class LoginState {

		private boolean loggedIn = false;
		private boolean tokenInvalid = false;
		private boolean kickedOff = false;
		/**
		 * doLogout sets this together with loggedIn=false so that a repeated logout returns early.
		 */
		private boolean logoutDone = false;

		public boolean isLoggedIn() {
			return loggedIn;
		}

		public void setLoggedIn(boolean loggedIn) {
			FrameworkLog.logDebug(TAG, "setLoginSuccess：" + loggedIn);
			this.loggedIn = loggedIn;
		}

		public boolean isTokenInvalid() {
			return tokenInvalid;
		}

		public void setTokenInvalid(boolean tokenInvalid) {
			this.tokenInvalid = tokenInvalid;
			FrameworkLog.logDebug(TAG, "设置不可用状态--setTokenInvalid：" + this.tokenInvalid);
			FrameworkLog.logDebug(TAG, "setTokenInvalid:" + tokenInvalid);
		}

		public boolean isKickedOff() {
			return kickedOff;
		}

		public void setKickedOff(boolean kickedOff) {
			FrameworkLog.logDebug(TAG, "设置账号被踢:" + kickedOff);
			this.kickedOff = kickedOff;
			FrameworkLog.logDebug(TAG, "setKickOffed:" + kickedOff);
		}

		public boolean isLogoutDone() {
			return logoutDone;
		}

		public void setLogoutDone(boolean logoutDone) {
			this.logoutDone = logoutDone;
		}

		public void reset() {
			FrameworkLog.logDebug("espresso_account", "release");
			this.kickedOff = false;
			this.loggedIn = false;
			this.logoutDone = false;
			this.tokenInvalid = false;
		}
	}

	private AccountProxy() {
		EventBus.getDefault().register(this);
	}

	public Bundle buildBundle() {
		Bundle bundle = new Bundle();
		if (getCurrentAccount() != null)
			bundle.putSerializable("Account:current_account", getCurrentAccount());

		return bundle;
	}

	public static synchronized AccountProxy getInstance() {
		return instance;
	}

	public static LoginState getState() {
		return state;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LoginEvent event) {
		FrameworkLog.logDebug(TAG, "onEventMainThread>EventLogin");
		// A posted LoginEvent reaches the private newLogin, so a login can be started without a
		// reference to this proxy.
		newLogin(event.account, event.callback);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ErrorEvent errorEvent) {
		FrameworkLog.logDebug(TAG, "onEventMainThread>EventLogout");
		// Events without an error or a context are dropped, because logout needs the context.
		if (errorEvent == null || errorEvent.getError() == null || errorEvent.getContext() == null) {
			return;
		}
		// 40001 marks the token invalid; 40504 and 40002 mark the account kicked off. In each case
		// the logout is local only (kickedOff=true), with no server call. All other codes are
		// ignored.
		switch (errorEvent.getError().getCode()) {
		case 40001: {
			getState().setTokenInvalid(true);
			AccountProxy.getInstance().logout(errorEvent.getContext(), true);
			break;
		}
		case 40504: // 账号被踢
		case 40002: {
			getState().setKickedOff(true);
			AccountProxy.getInstance().logout(errorEvent.getContext(), true);
			break;
		}
		}
	}

	/**
	 * 获取账号控制器，若当前无账号则尝试从缓存恢复
	 */
	protected final AccountController getController() {
		synchronized (controller) {
			// An attached id of -1 means no account is active. getAttached() must not be null
			// here, because its id is read directly.
			if (controller.getAttached().getId() == -1) {// 当前是否有账号登陆
				FrameworkLog.logInfo(TAG, "getCacheController>  +");
				Account account = AccountManager.getInstance().readAccount();
				if (account != null) {// 是否有缓存账号信息
					FrameworkLog.logInfo(TAG, "getCacheController>  当前账号id不合法，从配置文件获取当前登录账号：id" + account.getId());
					FrameworkLog.logInfo(TAG, "getCacheController> 尝试通过离线登陆恢复账号信息");
					// The result is not checked: the cached account is attached even when the
					// offline login fails its phone/email check.
					doOfflineLogin(account);
					if (account != null) {
						FrameworkLog.logInfo(TAG, "getCacheController>  离线登陆后的最新账号信息：id:" + account.getId() + ",email" + account.getEmail()
								+ ",nickname:" + account.getNickname() + ",image:" + account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
					}
					controller.setAttached(account);
					// Java monitors are re-entrant, so calling getCurrentAccount while this thread
					// holds the controller lock does not block.
					Account acount = getCurrentAccount();
					FrameworkLog.logInfo(TAG, "getCacheController>  离线登陆后补充当前账号信息：id:" + acount.getId() + ",email" + acount.getEmail()
							+ ",nickname:" + acount.getNickname() + ",image:" + acount.getHeadPortRait() + ",tall:" + acount.getTall() + ",weight:" + acount.getWeight());
				}
				FrameworkLog.logInfo(TAG, "getCacheController>  -");
			}
		}
		return controller;
	}

	private final boolean doCredentialCheck(Account account) {
		// Valid only for a non-null account whose checkCredential() returns true. A failure only
		// logs and returns false.
		boolean isCredentialValid = (account != null && account.checkCredential());

		if (isCredentialValid) {
			FrameworkLog.logInfo(TAG, "doCredentialCheck>check credential valid.");
		} else {
			FrameworkLog.logDebug(TAG, account == null ? "doCredentialCheck>credential empty." : String.format("doCredentialCheck --> Phone:%s,Email:%s",
					account.getPhone(), account.getEmail()));
		}
		return isCredentialValid;
	}

	private final boolean doOfflineLogin(Account account) {
		boolean loginSuccess = false;
		if (account != null) {
			FrameworkLog.logDebug(TAG,
					"doOfflineLoginBackground 当前的账号信息  id:" + account.getId() + ",nickname:" + account.getNickname() + ",image:"
							+ account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
		}
		// Already being logged in counts as success and skips the controller setup below.
		synchronized (getState()) {
			// 当前处于登陆状态时
			if (getState().isLoggedIn()) {
				FrameworkLog.logInfo(TAG, "doOfflineLoginBackground> find offline in login state , so ignore it. ");
				loginSuccess = true;
				return loginSuccess;
			}
		}

		FrameworkLog.logDebug(TAG, "doOfflineLoginBackground> +");

		// An offline login needs only a non-empty phone or email, not the full credential check.
		boolean isPrerequisitesSatisfied = (account != null && (!TextUtils.isEmpty(account.getPhone()) || !TextUtils.isEmpty(account.getEmail())));

		// 离线登录
		if (controller != null && isPrerequisitesSatisfied) {
			controller.perfectProfile(null, account);
			controller.launchComponent();
			if (account != null) {
				FrameworkLog.logDebug(TAG,
						"doOfflineLoginBackground 校验成功，当前的账号信息  id:" + account.getId() + ",nickname:" + account.getNickname() + ",image:"
								+ account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
			}
			// Success here does not set LoginState.loggedIn.
			loginSuccess = true;
		} else {
			if (account != null) {
				FrameworkLog.logDebug(TAG,
						"doOfflineLoginBackground 校验失败，当前的账号信息  id:" + account.getId() + ",nickname:" + account.getNickname() + ",image:"
								+ account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
			}

		}

		FrameworkLog.logDebug(TAG, "doOfflineLoginBackground> -");
		return loginSuccess;
	}

	/**
	 * 获取当前缓存的账号对象。
	 */

	public synchronized Account getCurrentAccount() {
		// Synchronized on the proxy, while getController locks the controller, so a restore holds
		// both locks in that order.
		return getController().getAttached();
	}

	/**
	 * 更新当前账号信息
	 */
	public void updateCurrentAccount(Account account) {
		// A null argument is ignored. Nickname, token, phone and password are copied as they are,
		// so null fields overwrite the current values. The id is copied only when it is not -1.
		if (account == null) {
			return;
		}

		getCurrentAccount().setNickname(account.getNickname());

		if (account.getId() != -1) {
			getCurrentAccount().setId(account.getId());
		}

		getCurrentAccount().setAccessToken(account.getAccessToken());
		getCurrentAccount().setPhone(account.getPhone());
		getCurrentAccount().setPasswordEncode(account.getPassword());

		FrameworkLog.logDebug("BridgeProxy", "update the current account,id:" + getCurrentAccount().getId() + ",nickname:" + getCurrentAccount().getNickname() + ",phone:"
				+ getCurrentAccount().getPhone());
	}

	/**
	 * 复制当前账号
	 */
	public Account copyCurrentAccount() throws CloneNotSupportedException {
		// Throws CloneNotSupportedException to the caller when the clone fails.
		return (Account) getController().getAttached().clone();
	}

	/**
	 * 请求获取本地账号信息之外的其他信息
	 */
	public void fetchAccountDetail() {
		FrameworkLog.logDebug("injected", "doGetAccountDetail");
		getController().fetchItemsFromServer(null);
	}

	public void fetchAccountDetail(OnCompleteListener callback) {
		FrameworkLog.logDebug("injected", "doGetAccountDetail");
		getController().fetchItemsFromServer(callback);
	}

	public void login(Account account, OnCompleteListener callback) {
		getController().updateItemFromServer(account, callback);
	}

	public void loginWithFlag(Context context, int otherId, Account account, OnCompleteListener callback) {
		getController().updateOtherItemFromServer(context, otherId, account, callback);
	}

	/**
	 * 重新加载当前账号的信息
	 */
	public void reloadAccount() {
		getController().launchComponent();
	}

	/**
	 * 自动登录
	 */
	public void autoLogin(final Context context, OnCompleteListener callback) {
		FrameworkLog.logDebug(TAG, "doAutoLogin> +");

		final Account account = getCurrentAccount();
		if (account!=null) {
			FrameworkLog.logDebug(TAG, "doAutoLogin--当前的账号信息  id:" + account.getId() + ",nickname:" + account.getNickname() + ",image:"
					+ account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
		}
		// 0 means the credential check passed and -2 means it failed.
		int resultStatus=doCredentialCheck(account) ? 0 : -2;
		if (account!=null) {
			FrameworkLog.logDebug(TAG, "doAutoLogin-- doCredentialCheck 当前的账号信息  id:" + account.getId() + ",nickname:" + account.getNickname() + ",image:"
					+ account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
		}
		if (resultStatus == 0) {
			// 在网络连接下才去请求登录验证
			if (NetworkUtils.isNetworkConnected(context)) {
				newLogin(account, new OnCompleteListener() {
					@Override
					public void onComplete(int state, Object object) {
						// 特定结果码时退回离线登录
						if (state == 10001 || state == 10005) {
							doOfflineLogin(account);
						}
					}
				});
			} else {
				// With no network, a valid credential goes straight to the offline login.
				doOfflineLogin(account);
			}
		} else {
			FrameworkLog.logWarn(TAG, "doAutoLogin> login canceled.");
		}
		// callback must be non-null. It is called at once with the credential status, before any
		// server login finishes.
		callback.onComplete(resultStatus, null);
		FrameworkLog.logDebug(TAG, "doAutoLogin> -");

	}

	/**
	 * 账号登陆
	 */
	private void newLogin(Account account, OnCompleteListener callback) {
		FrameworkLog.logDebug(TAG, "doNewLogin> +");
		if (account != null) {
			FrameworkLog.logDebug(TAG,
					"doNewLogin 校验成功，当前的账号信息  id:" + account.getId() + ",nickname:" + account.getNickname() + ",image:"
							+ account.getHeadPortRait() + ",tall:" + account.getTall() + ",weight:" + account.getWeight());
		}
		// 用户合法性过滤
		if (doCredentialCheck(account)) {
			// An invalid credential only logs; callback is never called in that case.
			getController().loginItemFromServer(account, callback);
		} else {
			FrameworkLog.logDebug(TAG, "doNewLogin() find credential illegal.");
		}
		FrameworkLog.logDebug(TAG, "doNewLogin> -");
	}

	/**
	 * @param kickedOff
	 *            为 true 时直接本地登出，否则先通知服务器再登出
	 */

	public void logout(final Context context, boolean kickedOff) {
		// With kickedOff false, doLogout runs from the server callback whatever state the server
		// reports.
		if (kickedOff) {
			doLogout(context);
		} else {
			getController().logoutItemFromServer(context, new OnCompleteListener() {
				@Override
				public void onComplete(int state, Object object) {
					doLogout(context);
				}
			});
		}

	}

	private void doLogout(Context context) {
		// Returns early only when the user is already logged out and an earlier logout has
		// finished, so repeated error events do not run the logout twice.
		if (!getState().isLoggedIn() && getState().isLogoutDone()) {
			FrameworkLog.logWarn(TAG,
					"logout> " + String.format("login state:%s,isTokenValid :%s , isKickoff : %s", getState().isLoggedIn(), getState().isTokenInvalid(), getState().isKickedOff()));
			return;
		}
		FrameworkLog.logDebug(TAG, "logout> +");

		FrameworkLog.logDebug(TAG, "logout> unLaunchComponent +");
		// Components are unlaunched even in the background; clearing the model, exiting and
		// showing the login screen happen only in the foreground.
		getController().unlaunchComponent();
		FrameworkLog.logDebug(TAG, "logout> unLaunchComponent -");

		// 当前处于前台时才响应
		if (AppStateUtils.isAppRunning(context) && AppStateUtils.isAppOnForeground(context)) {

			FrameworkLog.logDebug(TAG, "logout> clearCache +");
			getController().clearModel();
			FrameworkLog.logDebug(TAG, "logout> clearCache -");

			CloudApplication.getInstance().exitApp(false);

			// Only a non-null context marks the state logged out and detaches the account. With a
			// null context, loggedIn and logoutDone stay unchanged.
			if (context != null) {
				getState().setLoggedIn(false);
				getState().setLogoutDone(true);

				FrameworkLog.logDebug(TAG, "logout> setAccountAttached null +");
				getController().setAttached(null);
				FrameworkLog.logDebug(TAG, "logout> setAccountAttached null -");

				// 跳转到登录界面
				LoginActivity.start(context);
			}

		} else {
			FrameworkLog.logDebug(TAG, "logout> call when app running in background.");
		}

		FrameworkLog.logDebug(TAG, "logout> -");
	}

	/**
	 * True only when logged in, an account exists, and both tall and weight are non-null. When not
	 * logged in, or with no account, it also starts a server logout as a side effect.
	 */
	public boolean isInfoComplete() {
		//检测用户是否在本地登陆成功
		boolean extraFlag=false;
		if(!getState().isLoggedIn()){
			FrameworkLog.logDebug(TAG, "isInfoComplete()$ find acount not login state.");
			extraFlag=true;
		}
		// 检测当前账号是否存在
		boolean basicFlag = false;
		boolean advanceFlag = true;
		Account account = getCurrentAccount();
		if (account == null) {
			FrameworkLog.logDebug(TAG, "isInfoComplete()$ find acount empty");
			extraFlag=true;
		}
		// 检测身高字段是否存在
		
		if (account.getTall() == null) {
			FrameworkLog.logDebug(TAG, "isInfoComplete()$ find acount.tall empty");
			basicFlag = false;
		} else {
			basicFlag = true;
		}

		// 检测体重字段是否存在
		if (account.getWeight() == null) {
			FrameworkLog.logDebug(TAG, "isInfoComplete()$ find acount.weight empty");
			advanceFlag = false;
		}

		//未登录或账号为空时退出登陆
		if (extraFlag) {
			logout(CloudApplication.getInstance().getApplicationContext(), false);
		}

		// Non-short-circuit & joins the flags. Example: logged in, tall set, weight null gives
		// true & false & true = false.
		return basicFlag & advanceFlag & !extraFlag;
	}


	/**
	 * Payload for EventBus posts handled by onEventMainThread(LoginEvent). The private constructor
	 * means instances come only from the two factories.
	 */
	public static class LoginEvent {
		public Account account = null;
		public OnCompleteListener callback = null;

		private LoginEvent() {

		}

		/**
		 * Carries the current account and no callback, so the login's result is not reported back
		 * to the poster.
		 */
		public static LoginEvent createFromCurrent() {
			LoginEvent loginEvent = new LoginEvent();
			loginEvent.account = getInstance().getCurrentAccount();
			loginEvent.callback = null;
			return loginEvent;
		}

		public static LoginEvent create(Account account, OnCompleteListener callback) {
			LoginEvent loginEvent = new LoginEvent();
			loginEvent.account = account;
			loginEvent.callback = callback;
			return loginEvent;
		}

	}

	public static class EmptyHolder {

	}
}
