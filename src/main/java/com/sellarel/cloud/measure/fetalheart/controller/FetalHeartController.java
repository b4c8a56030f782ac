/*
 * Manages the current account's fetal heart records in the local cache and syncs them with the
 * server. On construction it queues any pending upload entries. Before each sync it cleans up
 * unfinished records, unless test mode is on. createRequestTask then packs cache sources 1001 and
 * 1201 into a task of type "fh". Records coming back from the server are merged into their local
 * copies found by measure UID. rebuildStatistics refills the cache's month groups and per-month
 * record lists, and saveRecord withdraws a record and rebuilds those statistics.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.measure.fetalheart.FetalHeartListFragment;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.uselog.UseLogList;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.rule.RuleManager;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FetalHeartController extends CacheController<FetalHeart, RangeValue, FetalHeartCache> {

	public FetalHeartController() {
		// This runs in the constructor, so pending upload entries for the account are queued as
		// soon as a controller exists, before any sync.
		checkUnuploadedAttachments();
	}

	/**
	 * 检测客户端未处理完毕的附件数据
	 */
	private void checkUnuploadedAttachments() {
		FrameworkLog.logInfo(getClass().getSimpleName(), "--->" + "初始化胎心控制器，检查未上传完成的附件");
		Account account = AccountProxy.getInstance().getCurrentAccount();
		List<UploadEntity> list = UploadCache.queryList(account, 0, 1);
		// A null or empty result only logs; otherwise every returned entry is handed to
		// UploadManager in list order.
		if (list != null && list.size() > 0) {
			FrameworkLog.logDebug(getClass().getSimpleName(), "发现可上传文件" + list.size() + "个");
			for (int i = 0; i < list.size(); i++) {
				UploadManager.addUploadTask(list.get(i));
			}
		} else {
			FrameworkLog.logInfo(getClass().getSimpleName(), "--->" + "未发现需要上传的文件");
		}
	}

	@Override
	protected FetalHeartCache createModel() {
		return createCache();
	}

	@Override
	protected Fragment createFragment(int fragmentCode) {
		switch (fragmentCode) {
		// Only code 4097 is built here; the list fragment gets this controller injected so it can
		// read the cache through it; any other code goes to the base class.
		case 4097:
			Fragment result = new FetalHeartListFragment();
			FetalHeartListFragment fragment = (FetalHeartListFragment) result;
			fragment.setController(this);
			return fragment;
		default:
			return super.createFragment(fragmentCode);
		}
	}

	protected FetalHeartCache createCache() {
		FetalHeartCache model = new FetalHeartCache();
		Account account = AccountProxy.getInstance().getCurrentAccount();
		model.setAccountAttached(account);
		return model;
	}

	@Override
	protected PagingItem createPagingItem(BasePagingContent lastContent) {
		// The cast requires the last paged item to be a FetalHeart; the next page is keyed by its
		// measure time, which must not be null because longValue() is called on it directly.
		return createPagingContent((FetalHeart) lastContent);
	}

	protected RangeValue createPagingContent(FetalHeart lastContent) {
		return new RangeValue(lastContent.getMeasureTime().longValue());
	}

	@Override
	public void synchronize(Object first, Object second, TaskListener listener) {
		refreshFetalHeart(first, second, listener);
	}

	protected void refreshFetalHeart(Object first, Object second, TaskListener listener) {
		// In test mode unfinished records are left as they are and only the base sync runs.
		if (!CloudApplication.sTestEnabled) {
			checkUnfinishedRecords();
		}
		super.synchronize(first, second, listener);
	}

	/**
	 * Synchronized so that two syncs on one controller cannot rewrite or delete the same
	 * unfinished records at the same time.
	 */
	synchronized protected void checkUnfinishedRecords() {
		// 检查是否有未完成的记录
		FetalHeartCache fetalHeartCache = getModel();
		List<FetalHeart> unfinished = fetalHeartCache.getSource(1002);
		if (unfinished != null && unfinished.size() > 0) {
			int count_g = 0, count_blank = 0;
			for (FetalHeart item : unfinished) {
				try {
					// 如果数据未完成录制，则检查其构造是否完整合法
					if (item.getHrArray() == null || item.getHrArray().size() <= 0 || item.getHrTimeArray() == null || item.getHrTimeArray().size() <= 0) {
						item.setStateFlag(2);
						item.setActionFlag(1201);
						FrameworkLog.logDebug(getClass().getSimpleName(), ">>>#检查到不合法的数据：" + item.toString());
						new UseLogList().delete(UseLogList.query(AccountProxy.getInstance().getCurrentAccount().getId(), item.getId(), 5));
						getModel().delete(item);
						count_blank++;
					} else {
						item.setStateFlag(1);
						item.setActionFlag(1001);
						item.invalidate();
						getModel().flush(item);
					}
					// count_g counts every record handled without an exception, blank ones
					// included; a record that throws is skipped. Example: 3 unfinished, 1 blank, 1
					// throwing gives count_g 2 and count_blank 1.
					count_g++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			FrameworkLog.logDebug(getClass().getSimpleName(), ">>>#胎心未完成状态有：" + unfinished.size() + "--状态过滤成功：" + count_g + "个,其中数据为空，不选择上传的个数：" + count_blank + "个");
		}
	}

	@Override
	protected ListRequestTask<FetalHeart> createRequestTask(Object... objects) {
		// objects must have at least two elements; element 1 must be an Integer or null, and it is
		// passed last to the task.
		Integer param = objects[1] != null ? (Integer) objects[1] : null;
		Account account = AccountProxy.getInstance().getCurrentAccount();
		// With no current account the task is still built, with a null token.
		String token = account != null ? account.getAccessToken() : null;
		String updatePack = getModel().getSourcePacked(1001);
		String deletePack = getModel().getSourcePacked(1201);

		// The packs from sources 1001 and 1201 go in as the update and delete arguments.
		return new SynchronizationCacheTask<>(null, token, this, "fh", updatePack, deletePack, null, null, param);
	}

	public List<HashMap<String, String>> getStatListByYear(Integer year) {
		return getModel().readStatListByYear(year);
	}

	@Override
	protected void onAccountChanged(Account newAccount) {
		super.onAccountChanged(newAccount);
		reloadData();
	}

	@Override
	protected FetalHeart mergeWithExisting(FetalHeart newData) {
		return mergeFromLocal(newData);
	}
	
	protected FetalHeart mergeFromLocal(FetalHeart newData) {
		// The base merge runs first, but its result is discarded. The stored record with the same
		// measure UID is returned instead, so that record must already exist locally, because item
		// is used without a null check.
		super.mergeWithExisting(newData);
		
		String uid = newData.getMeasureUID();
		int rid = newData.getRecordID();
		FetalHeart item = getModel().queryForMeasureUID(uid);
		item.setRecordID(rid);
		
		// 计算异常
		Integer n = item.getAbnormal();
		// The abnormal value is only computed when it is unset or 0. It becomes the matching
		// rule's state, or 0 when no rule matches. Example: a stored value of 0 and a matching
		// rule with state 2 gives 2.
		if (n == null || n == 0) {
			Rule r = RuleManager.getInstance().findMatchingRule(item);
			int state = r == null ? 0 : r.getState();
			item.setAbnormal(state);
		}
		
		item.setStateFlag(2);
		item.setActionFlag(1000);
		return item;
	}

	@Override
	protected FetalHeart prepareMeasure(FetalHeart data) {
		return prepareDownload(data);
	}
	
	protected FetalHeart prepareDownload(FetalHeart fetalHeart) {
		FrameworkLog.logDebug("esspresso", "checkNecessaryParamsDownloadBackground++++++++++++");
		FrameworkLog.logDebug("esspresso", "[id:" + fetalHeart.getId() + " ,recordId:" + fetalHeart.getRecordID() + " ,addr:"
				+ fetalHeart.getWavAddress() + " ]");
		// The incoming record takes the wav address of the local copy with the same measure UID
		// before the base preparation runs. With no local copy, its own address is kept.
		FetalHeart orinjal = getModel().queryForMeasureUID(fetalHeart.getMeasureUID());
		if (orinjal == null) {
			FrameworkLog.logDebug("esspresso", "本地未存在数据");
		} else {
			FrameworkLog.logDebug("esspresso", "local [id:" + orinjal.getId() + " ,recordId:" + orinjal.getRecordID() + " ,addr:"
					+ orinjal.getWavAddress() + " ]");
			fetalHeart.setWavAddress(orinjal.getWavAddress());
		}
		FetalHeart result = super.prepareMeasure(fetalHeart);
		FrameworkLog.logDebug("esspresso", "[id:" + fetalHeart.getId() + " ,recordId:" + fetalHeart.getRecordID() + " ,addr:"
				+ fetalHeart.getWavAddress() + " ]");
		FrameworkLog.logDebug("esspresso", "-----checkNecessaryParamsDownloadBackground-----");
		return result;
	}

	@Deprecated
	public List<MeasureStatistical> getGroupData() {
		return getModel().getGroupData();
	}

	@Deprecated
	public List<List<FetalHeart>> getChildData() {
		return getModel().getChildData();
	}

	/**
	 * Both lists are cleared, then filled from the month of time down to the start month. Each
	 * month adds one group item and one child list, so the two lists stay aligned, newest month
	 * first. Example: time in May of a past year with the first measurement in February of that
	 * year gives months 12 down to 2, eleven entries each.
	 */
	public void rebuildStatistics(long time) {
		getModel().clearChildData();
		getModel().clearGroupData();

		int year, month;

		Calendar calendar = Calendar.getInstance();
		Calendar presentCalendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;

		Integer startMonth = getStartMonth(time);
		if (startMonth != null) {
			List<HashMap<String, String>> list = getStatListByYear(year);
			if (list != null && list.size() > 0) {
				// For a year before the present one, the whole year up to December is shown
				// instead of stopping at the month of time.
				if (presentCalendar.get(Calendar.YEAR) > year) {
					month = 12;
				}
				for (int i = month; i >= startMonth; i--) {
					fillGroupItem(list, year, i);
					fillChildData(i, year);
				}
			}
		}
		// Listeners are notified even when no first measurement exists and nothing was filled.
		notifyChanged();
	}

	private Integer getStartMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		Calendar firstCalendar = Calendar.getInstance();
		if (getFirstMeasureTime() == null) {
			return null;
		}
		// The stored first-measure time is multiplied by 1000, so it is taken as seconds, while
		// time is in milliseconds.
		firstCalendar.setTimeInMillis(getFirstMeasureTime() * 1000);
		// If the first measurement falls in another year than time, the range starts at January.
		if (firstCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
			return firstCalendar.get(Calendar.MONTH) + 1;
		} else {
			return 1;
		}
	}

	private void fillGroupItem(List<HashMap<String, String>> accountList,
			int yearAtom, int monthAtom) {
		// 首先找列表中year下month一致的项，来确定count和excepton两个值
		MeasureStatistical item = new MeasureStatistical();
		item.setMeasureMonth(DateUtils.formatMonth(monthAtom));
		item.setMeasureMonthStart(DateUtils.getMonthStart(yearAtom + "-"
				+ monthAtom));
		item.setMeasureMonthEnd(DateUtils.getMonthEnd(yearAtom + "-"
				+ monthAtom));

		// i counts down, but the index size-1-i walks the list front to back. If several rows
		// match the month, the last one wins; if none match, both counts stay unset. A non-numeric
		// "month" value throws NumberFormatException.
		for (int i = accountList.size() - 1; i >= 0; --i) {
			if (Integer.valueOf(
					accountList.get(accountList.size() - 1 - i).get("month"))
					.intValue() == monthAtom) {
				item.setMeasureSumTimes(accountList
						.get(accountList.size() - 1 - i).get("all_count"));
				item.setMeasureExceptionTimes(accountList.get(
						accountList.size() - 1 - i).get("exception_count"));
			}
		}
		getModel().addGroupDataItem(item);
	}

	private void fillChildData(int monthAtom, int yearAtom) {
		List<FetalHeart> item = null;
		item = getModel().readMonthlyAllData(yearAtom, monthAtom);
		FrameworkLog.logVerbose(getClass().getSimpleName(),
				"fillChildData:(" + yearAtom + ":" + monthAtom + ")" + (item == null ? 0 : item.size()));
		// A null month list is still added, which keeps the child list aligned with the group
		// list.
		getModel().addChildDataItem(item);
	}

	public Long getFirstMeasureTime() {
		return getModel().readFirstMeasureTime();
	}

	public FetalHeart queryByMeasureUID(String uid) {
		return getModel().queryForMeasureUID(uid);
	}

	public void saveRecord(FetalHeart fetalHeart, long time, OnCompleteListener listener) {
		// A null record returns at once, and the listener is not called.
		if(fetalHeart==null){
			return;
		}
		fetalHeart.setBelongAccount(getAccount());
		// 如果recordID不存在，则说明是新增的数据，如果存在，则说明是编辑之前存在的数据
		if (fetalHeart.getRecordID() != null) {
			fetalHeart.setStateFlag(1);
			fetalHeart.setActionFlag(1201);
			fetalHeart.invalidate();
			getModel().flush(fetalHeart);
		} else {
			getModel().delete(fetalHeart);
		}

		getModel().remove(fetalHeart);
		rebuildStatistics(time);
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, fetalHeart);
		PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", fetalHeart.getId(), 5);
		
		if (listener!=null) {
			// The listener gets 11403 only after the statistics have been rebuilt for time and
			// both refresh events have fired.
			listener.onComplete(11403, null);
		}
	}

}
