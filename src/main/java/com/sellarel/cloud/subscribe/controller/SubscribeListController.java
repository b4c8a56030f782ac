/*
 * Keeps the current account's subscribe list in memory in a SubscribeStore cache and refreshes it
 * from the network. Loading the cache and every in-memory rebuild put the built-in entries first,
 * followed by the stored or received subscribes. When a server list arrives, onLoaded first closes
 * chat sessions for stored subscribes missing from it. It then deletes and rewrites the account's
 * database rows. onChanged rebuilds the memory list and calls notifyDataChanged, which forwards to
 * one observer when enabled.
 */
package com.sellarel.cloud.subscribe.controller;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.BaseCacheController;
import com.sellarel.cloud.base.task.DataCallback;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.base.task.SubscribeTask;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.cloud.subscribe.store.SubscribeStore;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class SubscribeListController extends BaseCacheController {

	/**
	 * Only gates whether notifyDataChanged forwards to the observer.
	 */
	private boolean enabled = true;

	/**
	 * 全量更新后接收通知的观察者
	 */
	private Observer observer;
	/**
	 * Built once; the same instances are put back at the top of the cache on every rebuild.
	 */
	private List<Subscribe> subscribes;

	public SubscribeListController() {

	}

	@Override
	protected DataCache createCache() {
		return createStore();
	}

	private List<Subscribe> getDefaultSubscribes() {

		if (subscribes == null) {
			subscribes = new ArrayList<Subscribe>();
			Context context = CloudApplication.getInstance().getApplicationContext();

			// 定时提醒的机构标志
			Subscribe clock = new Subscribe();
			clock.setSubscribeName(context.getResources().getString(R.string.clock_remind));
			clock.setHeadPortraitDrawable(context.getResources().getDrawable(R.drawable.serviceview_ic_alarms));
			clock.setType(4097);
			subscribes.add(clock);

			// cloudHealth
			Subscribe cloudHealth = new Subscribe();
			cloudHealth.setSubscribeName(context.getResources().getString(R.string.cloud_health_assessment));
			cloudHealth.setHeadPortraitDrawable(context.getResources().getDrawable(R.drawable.serviceview_ic_qa));
			cloudHealth.setType(4100);
			subscribes.add(cloudHealth);

			// The flag is read only when the list is first built, so a later change to it does not
			// add or remove this entry.
			if (FrameworkFlags.verboseMode) {
				// 申请服务号的机构标志
				Subscribe apply = new Subscribe();
				apply.setSubscribeName(context.getResources().getString(R.string.apply_service_account));
				apply.setHeadPortraitDrawable(context.getResources().getDrawable(R.drawable.tag_testor));
				apply.setType(4101);
				subscribes.add(apply);

			}
		}

		return subscribes;
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		// Rebuilds the memory list so that it shows the new account's stored subscribes.
		loadCache();
	}

	/**
	 * The cache is cleared first so the defaults are not duplicated. The defaults are added before
	 * the stored rows so they stay on top. If read returns null (invalid store or SQL error), only
	 * the defaults remain. The method always returns true.
	 */
	protected boolean loadCache() {

		((SubscribeStore) getCache()).clear();

		// 强制将默认列表置放于顶部，确保展示
		((SubscribeStore) getCache()).addAll(getDefaultSubscribes());

		// 首先读取存储，其后从网络取回的数据将刷新之
		List<Subscribe> list = ((SubscribeStore) getCache()).read();

		if (list != null) {
			((SubscribeStore) getCache()).addAll(list);
		}

		return true;
	}

	@Override
	protected ListRequestTask<Subscribe> createRequestTask(Object... parameters) {
		// The task is bound to the account that is current when it is created.
		SubscribeTask task = new SubscribeTask(this.getAccount());
		task.setDataCallback(new DataCallback<Subscribe>() {

			@Override
			public void onLoaded(List<Subscribe> subscribes) {
				super.onLoaded(subscribes);

				// This must run before deleteAll, because it compares the stored rows with the
				// server list.
				exitStaleChatRooms(subscribes);

				// 首先删除该账户下所有Subscribe，然后再写入。
				((SubscribeStore) getCache()).deleteAll();

				boolean result = false;
				// With a null or empty server list, the account's rows stay deleted and nothing is
				// written back.
				if (subscribes != null && subscribes.size() > 0) {
					result = true;
				}

				if (result) {
					for(Subscribe item:subscribes){
						item.invalidate();
					}
					// 批量更新缓存。
					((SubscribeStore) getCache()).flush(subscribes);
					FrameworkLog
							.logInfo("SubscribeController", "更新机构号（数据库）：" + subscribes.size() + "个" + ((SubscribeStore) getCache()).hashCode());
				}
			}

			@Override
			public void onChanged(List<Subscribe> subscribes) {
				super.onChanged(subscribes);

				((SubscribeStore) getCache()).clear();

				boolean result = false;
				if (subscribes != null && subscribes.size() > 0) {
					result = true;
				}

				// 强制将默认列表置放于顶部，确保展示
				((SubscribeStore) getCache()).addAll(getDefaultSubscribes());

				if (result) {
					((SubscribeStore) getCache()).addAll(subscribes);
				}

				FrameworkLog.logInfo("SubscribeController", "更新机构号（内存）：" + (subscribes == null ? 0 : subscribes.size()) + "个" + ((SubscribeStore) getCache()).hashCode());

				// Observers are notified even for an empty server list, in which case they see
				// only the defaults.
				notifyDataChanged();

			}
		});
		return task;
	}

	/**
	 * 服务号处于订阅状态时，客户端本地缓存里面存储了服务号的消息记录，会进行消息拉取。服务号和关注用户存在随时取消的情况，当取消时，手机端需要清理该本地
	 * 消息记录。取消服务号的数目不确定，需要与服务端的回执进行比较操作。服务端返回空列表时不做处理。
	 * 
	 * @param subscribesFromServer
	 *            服务端返回的服务号列表
	 */
	private void exitStaleChatRooms(List<Subscribe> subscribesFromServer) {

		List<Subscribe> cachedList = ((SubscribeStore) getCache()).read();
		if (cachedList != null) {
			List<Subscribe> quitChat = new ArrayList<Subscribe>();
			for (int i = 0; i < cachedList.size(); i++) {
				Subscribe cachedSubscirbe = cachedList.get(i);
				// A null or empty server list closes no sessions, so an empty response never wipes
				// every chat.
				if (subscribesFromServer != null && subscribesFromServer.size() > 0) {

					// A cached subscribe is stale only when the loop reaches the last server entry
					// with no isSameRecord match. For example, with server list [A,B] and cached
					// C, neither k=0 nor k=1 matches, and k=1 is the last index, so C is added.
					for (int k = 0; k < subscribesFromServer.size(); k++) {
						if (cachedSubscirbe.isSameRecord(subscribesFromServer.get(k))) {
							break;
						}

						// 未找到
						if (k == (subscribesFromServer.size() - 1)) {
							quitChat.add(cachedSubscirbe);
						}
					}
				}
			}// end for

			for (int i = 0; i < quitChat.size(); i++) {
				MessageSessionManager.deleteSessionByChat(this.getAccount(), quitChat.get(i));
			}
		}
	}

	/**
	 * A factory that createCache uses, so a subclass can supply another store.
	 */
	protected SubscribeStore createStore() {
		return new SubscribeStore();
	}

	/**
	 * 是否使用SubscribeController自动 推送更新通知（请注意：不是指是否可以从网络获取最新数据）。
	 */
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void notifyDataChanged() {
		super.notifyDataChanged();
		if (isEnabled()) {
			if (observer != null) {
				// The controller passes itself as the Observable and null as the data.
				observer.update(this, null);
			}
		}
	}

}
