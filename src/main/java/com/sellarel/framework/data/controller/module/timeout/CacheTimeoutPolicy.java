package com.sellarel.framework.data.controller.module.timeout;

import android.content.Context;
import android.util.SparseArray;

import com.sellarel.framework.util.NetworkUtils;

/**
 * 缓存剔除策略。 策略依赖于网络状态<br>
 * 数据实体将按照策略保留缓存时间；超出有效期后视为过期，应当更新。<br>
 */
public class CacheTimeoutPolicy {

	/**
	 * <b> 缓存5分钟</b>
	 */
	private long fiveMinuteTimeout = 5 * 60 * 1000;
	/**
	 * <b> 缓存15分钟</b>
	 */
	private long fifteenMinuteTimeout = 15 * 60 * 1000;
	/**
	 * <b> 缓存12分钟</b>
	 */
	private long twelveMinuteTimeout = 12 * 60 * 1000;
	/**
	 * <b> 缓存10分钟</b>
	 */
	private long tenMinuteTimeout = 10 * 60 * 1000;

	private SparseArray<Long> durations = new SparseArray<>();

	public CacheTimeoutPolicy() {
		super();
		// initDurations runs from the constructor, so an override in a subclass sees that
		// subclass's own fields not yet initialized.
		initDurations();
	}

	/**
	 * 检索所有配置时间项目。<br>
	 * 开发者可以重写此处，注意遵循值边界。
	 */
	protected void initDurations() {
		// Key 0 holds -1; isExpired returns false for network type 0 before reading it, so this
		// value only comes out of getDuration.
		durations.put(NetworkUtils.TYPE_NONE, -1L);
		durations.put(NetworkUtils.TYPE_WIFI, fiveMinuteTimeout);
		durations.put(NetworkUtils.TYPE_2G, fifteenMinuteTimeout);
		durations.put(NetworkUtils.TYPE_3G, twelveMinuteTimeout);
		durations.put(NetworkUtils.TYPE_4G, tenMinuteTimeout);
	}

	/**
	 * 手动设置超时时间。<br>
	 * 如果不设置，将采用默认配置。<br>
	 * 注意不允许随意更改边界，如果违反，则会被框架迫切拒绝。在这里控制范围为(0-4)和预置值
	 * {@link NetworkUtils}
	 * 
	 * @param key
	 *            网络类型
	 * @param millis
	 *            超时时长（毫秒）
	 */
	public void setDuration(int key, long millis) {
		// Only keys 0 to 4 are accepted; any other key is logged and dropped, and the earlier
		// value stays.
		if (key < 0 || key > 4) {
			System.err.println("invalid key is coming,the correct key range start at 0 and end of 4");
			return;
		}
		// The value is compared with elapsed milliseconds in isExpired.
		durations.put(key, millis);
	}

	/**
	 * 返回当前配置时间项目
	 * 
	 * @param context
	 *            用于获取网络类型
	 * @return 超时时长
	 */
	public long getDuration(Context context) {

		int netType = NetworkUtils.getNetworkType(context);

		// 类型99按类型1的超时时长处理
		if (netType == NetworkUtils.TYPE_OTHER) {
			netType = NetworkUtils.TYPE_WIFI;
		}

		return durations.get(netType);
	}

	/**
	 * 是否过期
	 * 
	 * @param context
	 *            用于获取网络类型
	 * @param cacheTime
	 *            缓存项时间
	 * @return true代表已经过期，应当更新          <br>
	 *         false 代表还未过期，不应当更新
	 */
	public boolean isExpired(Context context, long cacheTime) {
		if (NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_NONE)
			return false;
		long timeout = getDuration(context);
		// Expiry is inclusive: with key 1 (300000 ms), an entry cached at t is expired from t +
		// 300000 on.
		return (System.currentTimeMillis() - cacheTime) >= timeout;
	}
}
