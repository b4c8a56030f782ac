/*
 * Data controller for fetal-heart records. It builds an account-bound FetalHeartCache as its
 * model, looks records up by measure UID, and supplies sample chart series and synthetic test
 * arrays. It also drives upload and share. Upload first checks the network, then looks up the
 * cached record: without a server record ID it reports a code and starts a module synchronize;
 * otherwise it queues the recording attachment and hands the record to the share flow through
 * TemporaryData.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.fetalheart.FetalHeartDetailsFragment;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.measure.fetalheart.share.external.FetalHeartShare;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FetalHeartController2 extends DataController {

	protected ModuleController<?> module;

	@Override
	protected DataCache createModel() {
		return newFetalHeartCache();
	}

	@Override
	protected Fragment createFragment(int index) {
		switch (index) {
		// Index 4098 opens the details screen; every other index falls back to the base
		// controller.
		case 4098:
			return new FetalHeartDetailsFragment();
		}
		return super.createFragment(index);
	}

	public FetalHeartController2() {
		// The controller's account is read here, while newFetalHeartCache reads the current
		// account again when the model is created.
		setAccount(AccountProxy.getInstance().getCurrentAccount());
	}

	protected FetalHeartCache newFetalHeartCache() {
		FetalHeartCache cache = new FetalHeartCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	public FetalHeart queryByMeasureUID(String uid) {
		// The cast relies on createModel returning a FetalHeartCache; a subclass overriding
		// newFetalHeartCache must keep that type.
		return ((FetalHeartCache) getModel()).queryForMeasureUID(uid);
	}

	/**
	 * Returns null for any unmatched type after logging a warning, so callers must handle null.
	 */
	public List<Integer> loadChartData(int type) {
		int[] data = null;
		List<Integer> source = null;
		switch (type) {
		// 正常胎心
		case 4097:
			data = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_normal_fetal);
			source = new ArrayList<Integer>();
			for (int i = 0; i < (data == null ? 0 : data.length); i++) {
				// Example: i=3 with sample 140 gives (6<<16)|140 = 393356; samples must stay
				// within 0..65535 or they overwrite the x bits.
				int value = i * 2;
				// 高16位为横坐标，低16位为取值
				source.add(value << 16 | data[i]);
			}
			break;

		// 胎心加速
		case 4098:
			data = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_anoxia_with_fast_rate);
			source = new ArrayList<Integer>();
			for (int i = 0; i < (data == null ? 0 : data.length); i++) {
				int value = i * 2;
				source.add(value << 16 | data[i]);
			}
			break;

		// 胎心减速
		case 4099:
			data = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_anoxia_with_low_rate);
			source = new ArrayList<Integer>();
			for (int i = 0; i < (data == null ? 0 : data.length); i++) {
				int value = i * 2;
				source.add(value << 16 | data[i]);
			}
			break;

		// 睡眠模式
		case 4101:
			data = CloudApplication.getInstance().getResources().getIntArray(R.array.sample_chart_sleep);
			source = new ArrayList<Integer>();
			for (int i = 0; i < (data == null ? 0 : data.length); i++) {
				int value = i * 2;
				source.add(value << 16 | data[i]);
			}
			break;

		default:
			FrameworkLog.logWarn("shadow", "no matched chart resources about type:" + type);
			break;
		}

		return source;
	}

	public double[] createIndexSamples() {
		// Holds 0..319, the same length as createSineSamples, so the two arrays pair as x and y.
		double[] item = new double[320];
		for (int index = 0; index < item.length; index++) {
			item[index] = index;
		}
		return item;
	}

	public double[] createSineSamples() {
		double[] item = new double[320];
		for (int i = 0; i < item.length; i++) {
			int freq = 10;
			// Oscillates around 125 with amplitude 5 and a period of freq*2 = 20 samples, shifted
			// by 5; e.g. i=10 gives 125+5*sin(pi/2) = 130.
			item[i] = 125 + 5 * Math.sin(2 * Math.PI / (freq * 2) * (i - 5));

			FrameworkLog.logDebug("matrix", "create item--->i:" + i);
			FrameworkLog.logDebug("matrix", "create item--->PI:" + Math.PI);
			FrameworkLog.logDebug("matrix", "create item--->i:" + Math.sin(2 * Math.PI / (freq * 2) * (i - 5)));
		}
		return item;
	}

	public void upload(final Context context, final HashMap<String, FetalHeart> item, final OnCompleteListener listener) {
		// The map must hold a FetalHeart under its class name; otherwise model is null and the
		// next line throws.
		final FetalHeart model = item.get(FetalHeart.class.getName());

		// The cached copy, not the passed model, decides whether a server record ID exists.
		final FetalHeart record = queryByMeasureUID(model.getMeasureUID());

		// 网络不可用
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// The listener gets result code 18100 with null data and nothing else runs.
			listener.onComplete(18100, null);
			return;
		}

		// 记录尚无服务端ID
		if (record == null || record.getRecordID() == null) {
			// Code 18101 is reported before synchronizing starts, so the listener is not told when
			// synchronization ends.
			listener.onComplete(18101, null);
			module = DefaultModuleManager.getInstance().getModuleByType(getAccount(), DeviceType2.FH);
			if (module != null) {
				((CacheController) module.getCacheController()).synchronize(null, null, new TaskListener() {
				});
			}
		} else {
			// Queues the WAV address under the model id, then shares the cached record.
			UploadClient.getInstance().putAttachment(DeviceType2.FH, 4113, model.getId(), model.getWavAddress(),
					FetalHeartCache.class.getCanonicalName());
			share(context, record);
		}
	}

	private void share(Context context, FetalHeart item) {
		// The record, share type 0 and the device tag are stored under fixed keys before the share
		// task executes.
		TemporaryData.save(FetalHeart.class.getName(), item);
		TemporaryData.save("share_type", 0);
		TemporaryData.save("measure_type", DeviceType2.FH.getTag());

		new FetalHeartShare(context).execute();
	}

}
