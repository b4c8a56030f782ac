/*
 * Base for controllers that own a DataCache model, an account and an ActionScheduler, extending
 * Observable so observers hear of model changes. The constructor builds info, a cache-timeout
 * policy and a scheduler, registers itself in the shared registry, then creates the model. Both
 * steps run inside the base constructor, before any subclass field initializer. Changing the
 * account or detaching clears the model and notifies observers; detaching also drops this thread's
 * queued actions tagged with the class's simple name. Fragments are built per int key and can be
 * cached.
 */
package com.sellarel.framework.data.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.module.timeout.CacheTimeoutPolicy;

import java.util.Observable;

/**
 * 保持对一些持久化实体的控制，仅作为数据拉取，修改的调度。<br/>
 * DataController内部可用于定义Fragment的实例化。
 */

public abstract class DataController<T extends DataCache<?>> extends Observable {

	private ActionScheduler scheduler;
	/**
	 * 过期时长设定的模块
	 */
	private CacheTimeoutPolicy cacheModule;
	/** 控制器所负责维护的数据模型 */
	private T model;
	/** 控制器基本信息 */
	protected ControllerInfo info;
	/** 用户信息 */
	private Account account;

	public DataController() {
		info = new ControllerInfo();
		info.className = getClass().getName();
		info.refCount = 0;
		cacheModule = new CacheTimeoutPolicy();
		initScheduler();
		// Registering dispatches ATTACH_COMPLETED synchronously, so onAttached runs here, while
		// model is still null.
		getScheduler().register(this);

		model = createModel();
	}

	protected void notifyChanged() {
		setChanged();
		// java.util.Observable only notifies observers when setChanged was called first.
		notifyObservers();
	}

	protected abstract T createModel();

	/** 请注意，仅短期使用,不能长期持有引用,以防二次得到的model已经被更新 */
	public T getModel() {
		return model;
	}

	public void clearModel() {
		if (model == null) {
			return;
		}
		model.clear();
		notifyChanged();
	}

	public final void setAccount(Account acc) {
		this.account = acc;
		// onAccountChanged runs even when the same account is set again, so the model is cleared
		// each time.
		onAccountChanged(acc);
	}

	public Account getAccount() {
		return this.account;
	}

	protected void onAccountChanged(Account acc) {
		clearModel();
	}

	public void setLabel(String label) {
		info.label = label;
	}

	public boolean hasAccount() {
		return getAccount() != null;
	}

	/**
	 * 分离控制器
	 */
	protected void onDetached() {
		clearModel();
		// Removal matches the class's simple name, so it also drops this thread's actions queued
		// by other controllers of that class.
		releaseScheduler();
		account = null;
	}

	/**
	 * 附加控制器
	 */
	protected void onAttached() {
	}

	enum AttachEvent {
		/**
		 * 控制器附加到注册表完成
		 */
		ATTACH_COMPLETED,
		/**
		 * 控制器分离从注册表分离完成
		 */
		DETACH_COMPLETED,
	}

	/**
	 * 调度事件,有相应的类重写，比如控制器附加到注册器，由注册器调用调度器。调度器再分发该事件给子类控制器。
	 * 
	 * @param ae
	 */
	public void dispatchEvent(AttachEvent ae) {
		switch (ae) {
		case ATTACH_COMPLETED:
			onAttached();
			break;
		case DETACH_COMPLETED:
			onDetached();
			break;
		default:
			break;
		}
	}

	protected final void releaseScheduler() {
		if (scheduler != null) {
			scheduler.removeActionsFor(this);
			scheduler = null;
		}
	}

	protected final void initScheduler() {
		scheduler = new ActionScheduler(ControllerRegistry.getInstance());
	}

	/**
	 * A scheduler rebuilt after release wraps the same singleton registry.
	 */
	public ActionScheduler getScheduler() {
		if (scheduler == null) {
			initScheduler();
		}
		return scheduler;
	}

	/**
	 * 刷新时间戳
	 */
	protected void updateTimestamp() {
		syncTime = System.currentTimeMillis();
	}

	/** 用于缓存时间 */
	private long syncTime;

	protected void putCacheValue(int type, long value) {
		cacheModule.setDuration(type, value);
	}

	/**
	 * 取出缓存的时间长度
	 * 
	 * @param context
	 *            上下文
	 */
	protected long getCacheTime(Context context) {
		return cacheModule.getDuration(context);
	}

	/**
	 * 根据控制器同步的时间戳判断缓存是否过期
	 * @param context
	 */
	protected boolean isCacheExpired(Context context) {
		// syncTime stays 0 until updateTimestamp is called and is passed to the policy unchanged.
		return cacheModule.isExpired(context, syncTime);
	}

	protected SparseArray<Fragment> fragments;
    /**
     * With cache true, a missing key or a null entry calls createFragment and stores the result,
     * so a factory that returns null, as the base one does, runs on every call. With cache false a
     * new fragment is built each time and nothing is stored.
     */
    public Fragment getFragment(int which,boolean cache){
        if(cache){
            ensureFragmentMap();
            if(!hasFragment(which)|| fragments.get(which)==null){
                putFragment(which, createFragment(which));
            }
            return fragments.get(which);
        }
        return createFragment(which);
    }
	protected void putFragment(int type, Fragment fragment) {
		ensureFragmentMap();
		fragments.put(type, fragment);
	}

	protected boolean hasFragment(int type) {
		ensureFragmentMap();
		return fragments.indexOfKey(type) >= 0;
	}

	private void ensureFragmentMap() {
		if (fragments == null) {
			fragments = new SparseArray<Fragment>();
		}
	}
	protected Fragment createFragment(int type) {
		return null;
	}

	/**
	 * 控制器调度器 允许控制器通过调度器将操作加入当前线程的队列，支持延时调度。
	 * 
	 */
	public static class ActionScheduler extends ControllerRegistry.RegistryDelegate {

		public ActionScheduler(Registry registry) {
			super(registry);
		}

		@Override
		public final void register(DataController<?> dc) {
			super.register(dc);
		}

		@Override
		public final void unregister(DataController<?> dc) {
			super.unregister(dc);
		}

		/**
		 * 将action放置到队列尾
		 * 
		 * @param controller
		 * @param runnable
		 */
		public boolean postAction(DataController<?> controller, Runnable runnable) {
			// The tag is the controller's simple class name, which removeActionsFor later matches
			// ignoring case.
			ActionRunner.getQueue().post(controller.getClass().getSimpleName(),
					runnable);
			return true;
		}

		/**
		 * 将action放置到队列尾
		 * 
		 * @param controller
		 * @param runnable
		 * @param delayMillis
		 */
		public boolean postActionDelayed(DataController<?> controller,
				Runnable runnable, long delayMillis) {
			ActionRunner.getQueue().postDelayed(controller.getClass()
					.getSimpleName(), runnable, delayMillis);
			return true;
		}

		/**
		 * 移除该控制器的所有已投递事件
		 * 
		 * @param controller
		 */
		public boolean removeActionsFor(DataController<?> controller) {
			ActionRunner.getQueue().removeByTag(controller.getClass().getSimpleName());
			return true;
		}

		/**
		 * 去除准备执行的操作
		 * 
		 * @param controller
		 * @param runnable
		 */
		public boolean removeAction(DataController<?> controller,
				Runnable runnable) {
			// Matching uses only the runnable, so queued entries with an equal runnable are
			// removed whichever controller posted them.
			ActionRunner.getQueue().removeCallbacks(runnable);
			return true;
		}

		/**
		 * 将队列中的全部操作投递到handler
		 */
		public void flush() {
			// Flushes only the calling thread's queue.
			ActionRunner.getQueue().flush();
		}
	}

}
