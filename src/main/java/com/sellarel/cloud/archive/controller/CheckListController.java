/*
 * Manages the paged, per-account list of check-list factors: it adapts the base paging controller
 * by turning each factor's value date into a range value, building a CheckListCache bound to the
 * current account, and creating a synchronization task that carries the cache's pending sets.
 * Edits (blank factor, delete, image removal) share one sequence: set state and action flags,
 * invalidate, flush or delete through the cache, drop the in-memory copy from its type list,
 * notify, then call synchronize. Lookups, neighbour searches and recent loads go to the cache,
 * while sharing goes through the share API and merges the results.
 */
package com.sellarel.cloud.archive.controller;

import android.text.TextUtils;

import com.sellarel.cloud.archive.database.CheckListCache;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.BasePagingController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.task.ListRequestTask;
import com.sellarel.cloud.share.api.ShareApiHelper;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.cloud.share.api.ShareParamsBuilder;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BasePagingContent;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.range.PagingItem;
import com.sellarel.framework.data.range.RangeValue;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.util.MeasureUidUtil;

import rx.functions.Func1;
import rx.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 化验单控制器
 * 
 * 
 */
public class CheckListController extends BasePagingController {
	
	@Override
	protected PagingItem toPagingItem(BasePagingContent content) {
		// The cast assumes every content reaching this hook is a CheckListFactor; any other type
		// throws ClassCastException.
		return toPagingContent((CheckListFactor)content);
	}
	
	@Override
	public boolean removeByMeasureUID(Object data)  {
		// Routes the base class's removal hook to delete, so the data must be the measure UID as a
		// String.
		return delete((String)data);
	}
	
	@Override
	protected boolean insertAt(Object t,int position, List list){
		// Casts the key to the type-list String and forwards to insertFactors, which drops items
		// already cached with the same measure UID.
		return insertFactors((String)t, position,list);
	}
	

	/**
	 * 返回生成普通数据artifact 的dataController
	 * 
	 * @return dataController
	 */
	@Override
	protected DataCache getDataController() {
		return createCacheController();
	}
	
	/**
	 * 根据传入的检查项实体，生成对应的分页内容实体。
	 * 
	 * @param t
	 * @return PagingItem 内部对象
	 */

	 protected RangeValue toPagingContent(CheckListFactor t) {
		// The value date is kept as a 14-digit string in yyyyMMddHHmmss form; its epoch
		// milliseconds become the item's range position.
		Date parse = DateUtils.parse(t.getValueDate(), "yyyyMMddHHmmss");
		return new RangeValue(parse.getTime());
	}

	/**
	 * ListRequestTask对象，用于加载列表元素
	 */
	@Override
	 protected ListRequestTask<CheckListFactor> createRequest(Object... mParams) {
		// Without a direction (a save), the sync writes the cache to the store afterwards (2).
		Integer loadDirection = 2;
		// Stays null when no account is current; the task is still created, with a null token.
		String accessToken = null;
		// mParams must have at least two elements.
		if (mParams[1] != null) {
			// The second parameter, when non-null, replaces the default direction.
			loadDirection = (Integer) mParams[1];
		}
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account != null) {
			accessToken = account.getAccessToken();
		}
		// Packs the cache's entries for action flags 1001 and 1201 so one sync task can send both
		// pending sets together.
		String uploadMultiArchives = ((CheckListCache) getCache())
				.getSourcePacked(1001);
		String deleteMultiArchives = ((CheckListCache) getCache())
				.getSourcePacked(1201);
		FrameworkLog.logDebug("CheckListController", "addJson:" + uploadMultiArchives
				+ "\ndeleteJson:" + deleteMultiArchives);
		// Hands this controller, both packed sets and the chosen direction to the task.
		return new SynchronizationCacheTask<CheckListFactor>(null, accessToken,
				this, "check", uploadMultiArchives,
				deleteMultiArchives, null, null, loadDirection);
	}

	/**
	 * 创建CacheController
	 * 
	 * @return CheckListCache 内部对象
	 */
	 protected CheckListCache createCacheController() {
		// Each call builds a fresh cache attached to the account current at that moment;
		// getDataController returns such a new instance on every call.
		CheckListCache controller = new CheckListCache();
		Account account = AccountProxy.getInstance().getCurrentAccount();
		controller.setAccountAttached(account);
		return controller;
	}

	/**
	 * Creates an empty factor of value type RB whose measure UID is built from the current time,
	 * writes it to the module's cache and starts a sync. No value date is set here.
	 */
	public static void addBlankFactor(CheckListModule mCheckListModule) {
		CheckListFactor factor = new CheckListFactor();
		factor.setActionFlag(1001);
		factor.setStateFlag(1);
		factor.setValueJson("".getBytes());
		factor.setAbnormal(0);
		factor.setValueType("RB");
		factor.invalidate();
		factor.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		factor.setTestCreateData(false);
		factor.setMeasureUID(MeasureUidUtil.createMeasureUID(System
				.currentTimeMillis()));
		((CheckListCache) mCheckListModule.getCacheControllerImpl().getCache()).flush(factor);
		// The listener does nothing, so the sync runs without reporting back to the caller.
		mCheckListModule.getCacheControllerImpl().synchronize(null, null,
				new TaskListener() {
					@Override
					public void onPostExecute(int requestCode, TaskResult result) {
						// do nothing
					}
				});
	}

	/**
	 * Syncs the current account's check lists with the server, as a push asks.
	 */
	public static void refresh(android.content.Context context) {
		// Reaches the module through the ArchiveManager singleton, so callers need no controller
		// instance.
		com.sellarel.cloud.archive.ArchiveManager.getInstance().getCheckListModule()
				.getCacheControllerImpl().synchronize(null, null, null);
	}

	/**
	 * 通过id获取详情记录
	 */
	public CheckListFactor getFactor(String id) {
		return ((CheckListCache) getCache()).queryForMeasureUID(id);
	}
	

	
	/**
	 * A factor with a record ID is re-flushed with state 1 and action 1201, the set createRequest
	 * packs for sending; one without a record ID is deleted from the cache directly. Either way
	 * the cached copy leaves its type list, listeners are notified, a sync starts and the listener
	 * receives code 11403 with null data.
	 */
	public void deleteFactor(CheckListFactor factor, final OnCompleteListener listener) {
		// A null factor returns early without calling the listener.
		if (factor == null) {
			return;
		}
		factor.setBelongAccount(getAttachedAccount());

		// 检测数据类型
		if (factor.getRecordID() != null) {
			factor.setStateFlag(1);
			factor.setActionFlag(1201);
			factor.invalidate();
			((CheckListCache) getCache()).flush(factor);
		} else {
			factor.invalidate();
			((CheckListCache) getCache()).delete(factor);
		}

		// Looked up by id after the store change; a miss is only logged, and the sync and callback
		// below still run.
		CheckListFactor factorFromCache = ((CheckListCache) getCache()).findInMemory(factor.getId());
		if (factorFromCache == null) {
			FrameworkLog.logError(getClass().getSimpleName(), "未在缓存中存在，请检查");
		} else {
			((CheckListCache) getCache()).getList(factorFromCache.getValueType()).remove(factorFromCache);
			notifyDataSetChanged();
		}

		synchronize(null, null, null);

		if (listener != null) {
			listener.onComplete(
					11403, null);
		}
	}
	
	/**
	 * Rebuilds the comma-joined image list without imageUrl. If the factor held at most one image,
	 * the whole factor is removed; otherwise it is rewritten with the shorter list. For example,
	 * images a, b, c with imageUrl b give "a,c" and, for a factor with a record ID, action 1001.
	 */
	public void removeImage(CheckListFactor factor, String imageUrl,final OnCompleteListener listener) {
		if (factor == null) {
			return;
		}
		factor.setBelongAccount(getAttachedAccount());
		
		// Works on the cached copy found by measure UID rather than the passed object; if none is
		// cached the method returns without calling the listener.
		CheckListFactor factorFromCache = ((CheckListCache) getCache()).queryForMeasureUID(factor.getMeasureUID());			
		if(factorFromCache == null){
			return;
		}
		List<String> images = factorFromCache.getFileImgUrls();
		String imageStrUrl = "";
		// Every entry equal to imageUrl is skipped, so repeated copies all go; each kept URL gets
		// a trailing comma.
		for (String url : images) {
			if(!TextUtils.equals(url, imageUrl)){
				imageStrUrl += url+",";
			}
		}
		
		if(!TextUtils.isEmpty(imageStrUrl)){
			// Strips the last comma; an empty result (nothing kept) is left empty.
			imageStrUrl = imageStrUrl.substring(0, imageStrUrl.length()-1);
		}
	 
		// 检测数据类型
		if (factorFromCache.getRecordID() != null) {
			factorFromCache.setStateFlag(1);
			// The branch depends only on the original image count, not on whether imageUrl was
			// among the images.
			if(images.size()<=1){
				factorFromCache.setActionFlag(1201);	
			}else{
				factor.setUploadFile(imageStrUrl);
				factorFromCache.setUploadFile(imageStrUrl);	
				factorFromCache.setActionFlag(1001);
			}
			factorFromCache.invalidate();
			((CheckListCache) getCache()).flush(factorFromCache);
		} else {
			factorFromCache.invalidate();
			// Without a record ID and with at most one image, the factor is deleted from the cache
			// and the caller's object is also marked 1201.
			if(images.size()<=1){
				factorFromCache.setActionFlag(1201);
				factor.setActionFlag(1201);
				((CheckListCache) getCache()).delete(factorFromCache);
			}else{
				factorFromCache.setUploadFile(imageStrUrl);	
				factorFromCache.invalidate();
				((CheckListCache) getCache()).flush(factorFromCache);
			}
			
		}

		// The factor leaves its type list only in the at-most-one-image case; otherwise the list
		// keeps it and listeners are just notified.
		CheckListFactor factor2 = ((CheckListCache) getCache()).findInMemory(factorFromCache.getId());
		if (factor2 == null) {
			FrameworkLog.logError(getClass().getSimpleName(), "未在缓存中存在，请检查");
		} else {
			if (images.size() <= 1) {
				((CheckListCache) getCache()).getList(factor2.getValueType()).remove(factor2);
			}
			notifyDataSetChanged();
		}

		synchronize(null, null, null);

		if (listener != null) {
			listener.onComplete(
					11403, null);
		}

	}
	

	 public synchronized boolean delete(String id) {
		// Returns the base class's result for that measure UID; synchronized so deletes on this
		// controller run one at a time.
		if (super.removeByMeasureUID(id)) {
			return true;
		}
		return false;
	}
	 
	 
	/**
	 * 重置
	 * 
	 * @param t
	 */
	 public void reset(String t) {
		 // Paging state and cache are cleared first so reload(t) refills from scratch;
		 // notification comes last.
		 getPagingState().reset();
		((CheckListCache) getCache()).clear();
		reload(t);
		notifyDataSetChanged();
	}

	/**
	 * 插入批量数据
	 * 
	 * @param key
	 * @param reference
	 * @param list
	 * @return 去除与Cache中measureUID一致的数据后，是否有数据插入
	 */
	 protected boolean insertFactors(String key,int reference,
			List<CheckListFactor> list) {

		// Null or empty input inserts nothing and returns false.
		if (list == null || list.size() == 0) {
			return false;
		}
		
		List<CheckListFactor> factors = ((CheckListCache) getCache()).getList(key);

		// Drops incoming items that share a measure UID with items already cached under key,
		// editing the caller's list in place.
		if (factors != null && !factors.isEmpty()) {
			for (int i = 0; i < factors.size(); i++) {
				CheckListFactor data1 = factors.get(i);
				i: for (int j = 0; j < list.size(); j++) {
					CheckListFactor data2 = list.get(j);
					if (TextUtils.equals(data1.getMeasureUID(),
							data2.getMeasureUID())) {
						list.remove(j);
						i = 0;
						break i;
					}
				}
			}
		}

		// If every incoming item was a duplicate, nothing is inserted and false is returned.
		if (list == null || list.size() == 0) {
			return false;
		}

		((CheckListCache) getCache()).getList(key).addAll(reference, list);
		// The filtered list was inserted at position reference, which must lie between 0 and the
		// cached list's size or addAll throws IndexOutOfBoundsException.
		notifyItemsInserted(list);
		return true;
	}

	/**
	 * 查找相同类型中时间最接近的下一个指标
	 */
	public CheckListFactor findNext(String key,CheckListFactor factor) {
		// The two-argument forms pass true for requireSame.
		return ((CheckListCache) getCache()).findNext(key, factor, true);
	}

	/**
	 * 查找相同类型中时间最接近的上一个指标
	 */
	public CheckListFactor findPrevious(String key, CheckListFactor factor) {
		return ((CheckListCache) getCache()).findPrevious(key, factor, true);
	}

	public CheckListFactor findNext(String key,CheckListFactor factor, boolean requireSame) {
		return ((CheckListCache) getCache()).findNext(key, factor, requireSame);
	}
	
	public CheckListFactor findPrevious(String key, CheckListFactor factor,
			boolean requireSame) {
		return ((CheckListCache) getCache()).findPrevious(key, factor, requireSame);
	}

	
	
	/**
	 * The query runs inside map, so it happens on subscription, not when this method is called; it
	 * asks the cache, with a null key, for at most 15 factors timed from 0 up to one millisecond
	 * before now.
	 */
	public Observable<List<CheckListFactor>> loadRecent() {
		return Observable.just(1)
				.map(new Func1() {
					@Override
					public Object call(Object integer) {
						long time = System.currentTimeMillis();
						List<CheckListFactor> callQuery = ((CheckListCache) getCache())
								.queryRange(null, 0, time-1, 15);
						return callQuery;
					}
				}).compose(SchedulerTransformer.schedulerTransformer());

	}
	
	/**
	 * 根据传入的类型，查询新的检查项时间轴
	 * 
	 * @param test
	 *            查询的检查项类型
	 * @return 返回新的检查项轴x
	 */
	 public Long getLatestTime(String test) {
		return ((CheckListCache) getCache()).latestTime(test);
	}

	 public List<CheckListFactor> getAll() {
		return ((CheckListCache) getCache()).read();
	}

	 public List<List<CheckListFactor>> getGroupedFactors(List<String> ids) {
		return ((CheckListCache) getCache()).queryGroupedByLabels(ids);

	}
	
	/**
	 * 分享一条检查项
	 */
	 public Observable<ShareBean> shareFactor(String accessToken, int recordId) {
		// Builds the parameters for sharing one record of type check; ShareApiHelper makes the
		// call.
		java.util.Map<String, Object> builder = ShareParamsBuilder//
				.create()//
				.setAccessToken(accessToken)//
				.setRecordId(recordId).setType("check")//
				.build();
		return ShareApiHelper.recordShare(builder);
	}

	/**
	 * 批量分享多条检查项
	 * 
	 * @param key
	 *            the access token
	 * @param targets
	 *            检查项的id，为0时跳过
	 */
	public Observable<List<String>> shareFactors(String key,List<Integer> targets) {

		// Null and zero ids are skipped; with no valid ids the merge is empty and the emitted list
		// is empty.
		List<Observable<ShareBean>> obsrvables = new ArrayList<Observable<ShareBean>>();
		for (Integer target : targets) {
			if (target != null && target != 0) {
				obsrvables.add(shareFactor(key, target));
			}
		}

		// merge subscribes to all share calls at once, so ids arrive in completion order rather
		// than target order, and an error in any call ends the stream with that error.
		Observable<List<String>> result = Observable.merge(obsrvables)
				.toList().map(new Func1() {
					@Override
					@SuppressWarnings("unchecked")
					public Object call(Object beans) {
						List<String> ids = new ArrayList<String>();
						for (ShareBean bean : (List<ShareBean>) beans) {
							ids.add(bean.id);
						}
						return ids;
					}
				}).subscribeOn(rx.schedulers.Schedulers.io())
						.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
		return result;
	}

	  public List<String> getExcludedTypes() {
		  return ((CheckListCache) getCache()).getExcludedTypes();
	  }
	
	  
}
