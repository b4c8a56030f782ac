/*
 * Manages one single-channel ECG record for a measure screen, taking it from the live cache, from
 * a server query for an owner's newest record, or by measureUID from the local RecordCache, and
 * then fetching its full ECG file. start must run before load, getMeasureState and
 * handleDeviceMessage, because they use the ecgCache and measureController fields set there. stop
 * clears pending refresh messages and segments, closes the device and the cache record, and nulls
 * both fields. After each successful newest-record fetch, segments are downloaded and a handler
 * message scheduled 180 seconds later fetches again. Device messages feed records, events and
 * heart rates into the shared RecordDataCache.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.ProfileUpdateTask3;
import com.sellarel.cloud.measure.electrocardiogram.EcgResultDetectFragment;
import com.sellarel.cloud.measure.electrocardiogram.graph.ByteUtil;
import com.sellarel.cloud.measure.electrocardiogram1Channel.download.FileDownloadTask;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.EcgStorageCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.framework.data.cache.DataCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.DataController;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Ecg1ChannelMeasureController extends DataController
{

	/**
	 * Record shown by the screen; set by load, by the fetch callback and by sub-command 1280 of
	 * message 515, and nulled by stop.
	 */
	private Record record;
	/**
	 * Shared RecordDataCache instance set in start and nulled in stop; the timeout handler and the
	 * fetch callback return early when it is null, so results arriving after stop are dropped.
	 */
	private RecordDataCache ecgCache = null;

	/**
	 * Owner id used for fetching; load sets it to the signed-in account and may replace it with a
	 * contact id.
	 */
	private int accountId;
	private OnCompleteListener loadCallback;
	private OnCompleteListener segmentCallback;
	/**
	 * Segments parsed by the last successful loadSegments, also copied into ecgCache.segments by
	 * segment id.
	 */
	private List<EcgSegment> segments;

	@Override
	protected DataCache createModel()
	{
		return newRecordCache();
	}

	@Override
	protected Fragment createFragment(int mode)
	{
		super.createFragment(mode);
		return new EcgResultDetectFragment();
	}

	/**
	 * readRecord and the download callback cast getModel() to RecordCache, so this must keep
	 * returning that type.
	 */
	protected RecordCache newRecordCache()
	{
		RecordCache recordCache = new RecordCache();
		recordCache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return recordCache;
	}

	/**
	 * Registers the fragment as a listener of the EcgMonitor instance so it receives monitor
	 * updates until stop removes it.
	 */
	public void start(MeasureBaseFragment fragment)
	{
		ecgCache = RecordDataCache.getInstance();
		measureController = EcgMonitor.getInstance();
		measureController.addListener(fragment);

	}

	public void stop(MeasureBaseFragment fragment)
	{
		// Pending 0x123 messages are removed first so no refresh is queued for a controller whose
		// fields are being nulled.
		timeoutHandler.removeCallbacksAndMessages(null);
		if (segments != null)
		{
			segments.clear();
			segments = null;
		}
		this.record = null;
		measureController.closeDevice();
		measureController.removeListener(fragment);
		measureController = null;
		ecgCache.closeRecord();
		ecgCache = null;
	}

	/**
	 * Returns false when there is nothing to show: no current cached record on re-entry, or a zero
	 * contact id. In the "lastest_measureuid" branch the result arrives later through
	 * loadCompleted (code 0 with the Record, or 10005 with null), followed by segmentCompleted;
	 * the other branches set record before returning.
	 */
	public boolean load(Bundle bundle, OnCompleteListener loadCompleted, OnCompleteListener segmentCompleted)
	{

		accountId = AccountProxy.getInstance().getCurrentAccount().getId();
		if (bundle == null || !bundle.containsKey("measureUID"))
		{
			// 只是退出重进，则使用缓存中的数据
			record = ecgCache.getCurrentRecord();
			if (record == null)
				return false;
			short deviceRecordId = record.deviceRecordId;
			return true;
		}

		if (TextUtils.equals(bundle.getString("measureUID"), "lastest_measureuid"))
		{
			// The contact id replaces the signed-in account id, so isAccountChanged reports true
			// whenever the two differ.
			accountId = bundle.getInt(TemporaryData.CONTACT_PERSON_ID);
			if (accountId == 0)
				return false;
			// Kept in fields because the timeout handler and the fetch callback reuse them on
			// every later refresh.
			this.loadCallback = loadCompleted;
			this.segmentCallback = segmentCompleted;
			loadRecordById(accountId, this.loadCallback);
		} else
		{
			String measureUid = bundle.getString("measureUID");
			// Looked up in the local model cache; downloadEcg returns at once if nothing is found.
			record = readRecord(measureUid);
			//下载全程文件
			downloadEcg(CloudApplication.getInstance().getApplicationContext());
			ecgCache.addRecord(record);
			ecgCache.openRecord(measureUid);
		}
		return true;
	}

	public boolean isAccountChanged()
	{
		int currentId = AccountProxy.getInstance().getCurrentAccount().getId();
		if (accountId != currentId)
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Message 0x123 repeats the newest-record fetch with the stored owner and load callback.
	 */
	private Handler timeoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			if (ecgCache == null)
			{
				return;
			}

			switch (msg.what)
			{
				case 0x123:

					loadRecordById(accountId, loadCallback);

					break;
			}
		}
	};

	public Record getRecord()
	{
		return record;
	}

	public Record readRecord(String measureId)
	{
		return ((RecordCache) getModel()).read(measureId);
	}

	private EcgMonitor measureController = null;

	public int getMeasureState()
	{
		return measureController.getStateCode();
	}

	/**
	 * A null or non-Record result reports 10005 and schedules no further refresh, so the periodic
	 * fetch stops after the first empty answer.
	 */
	private void loadRecordById(int accountId, final OnCompleteListener loadCompleted)
	{

		fetchLatestRecord(accountId, new OnCompleteListener()
		{
			@Override
			public void onComplete(int taskId, Object data)
			{
				if (ecgCache == null)
				{
					return;
				}

				if (data == null || !(data instanceof Record))
				{
					loadCompleted.onComplete(10005, null);
					return;
				}

				Record record = (Record) data;
				ecgCache.addRecord(record);
				ecgCache.updateRecord(record.getMeasureUID());

				ecgCache.openLocalRecordDetail(record);
				// The field is taken from ecgCache by measureUID rather than the parsed object, so
				// it refers to whatever instance the cache holds for that record.
				Ecg1ChannelMeasureController.this.record = ecgCache.getRecord(record.getMeasureUID());

				loadCompleted.onComplete(0, record);

				// Segments load only after loadCompleted has run, so the caller sees the record
				// before its segments.
				loadSegments(record, segmentCallback);

				// 3分钟后重新拉取最新记录
				timeoutHandler.sendEmptyMessageDelayed(0x123, 180 * 1000);
			}
		});
	}

	/**
	 * Queries the server through ProfileUpdateTask3 with the signed-in account's access token for
	 * the given owner and passes the first Record parsed from the response's "down" array to
	 * handler; with a null handler the result is ignored.
	 */
	public static void fetchLatestRecord(int ownerId, final OnCompleteListener handler)
	{
		ProfileUpdateTask3 task = new ProfileUpdateTask3(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), "ecg", null, null, null, 1, null, "desc", ownerId);
		task.setListener(new TaskListener()
		{
			@Override
			public void onPostExecute(int statusCode, TaskResult result)
			{
				super.onPostExecute(statusCode, result);
				if (handler != null)
				{
					JsonResponse response = (JsonResponse) result;
					try
					{
						if (response.getJson() != null && response.getJson().has("down"))
						{
							JSONArray array = response.getJson().getJSONArray("down");
							// Parsed records are attached to the signed-in account, not to
							// ownerId.
							List<Record> records = Record.createRecordList(array, AccountProxy.getInstance().getCurrentAccount());
							if (records != null && records.size() > 0)
							{
								// Every path reports status 0, and null data means nothing was
								// found or the record list could not be parsed.
								handler.onComplete(0, records.get(0));
							} else
							{
								handler.onComplete(0, null);
							}
						} else
						{
							handler.onComplete(0, null);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
						handler.onComplete(0, null);
					}
				}
			}

		});
		task.execute();
	}

	/**
	 * Downloads segments through the ECG module's EcgRecordController; a non-zero status, a null
	 * response or any parsing exception ends without calling callback.
	 */
	public void loadSegments(Record record, final OnCompleteListener callback)
	{
		EcgRecordController recordController = (EcgRecordController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.ECG).getCacheController();
		recordController.downloadSegment(record.getMeasureUID(), record.getRecordID(), null, new TaskListener()
		{
			@Override
			public void onPostExecute(int statusCode, TaskResult result)
			{
				if (statusCode == 0)
				{
					JsonResponse response = (JsonResponse) result;
					if (response != null)
					{
						try
						{
							JSONArray item = response.getJson().getJSONArray("root");
							// The attached account carries only the stored accountId, which may be
							// a contact's id.
							Account attachedAccount = new Account();
							attachedAccount.setId(accountId);
							segments = EcgSegment.createEcgSegment(item, attachedAccount);

							// Cleared first so segments of a previously loaded record do not stay
							// in the map; callback then gets the whole map, not the list.
							ecgCache.segments.clear();
							for (EcgSegment segment : segments)
							{
								segment.setMeasureUID(record.getMeasureUID());
								ecgCache.segments.put(segment.getSegmentId(), segment);
							}

							callback.onComplete(0, ecgCache.segments);

						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}

			}
		});
	}

	// 消息处理
	public void handleDeviceMessage(Message msg)
	{

		// 低字为子命令，高字为设备记录号
		int subCmd = EcgMonitor.getLowWord(msg.arg1);
		// Only sub-commands 56 and 57 use this id, to drop events and heart rates that belong to a
		// device record other than the current one.
		int deviceRecordId = EcgMonitor.getHighWord(msg.arg1);

		// Message 514 carries record lists (15), device state (1024), events (56) and heart rates
		// (57); message 515 refreshes this.record (1280) or updates the current record in the
		// cache (1282); other codes are ignored.
		switch (msg.what)
		{
			case 514:
				switch (subCmd)
				{
					case 15:
						if (msg.obj instanceof Record[])
						{
							ecgCache.addRecords((Record[]) msg.obj);
						}
						break;
					case 1024:
						MachineState state = (MachineState) msg.obj;
						// Converts the device start time to whole seconds to compare with
						// getMeasureTime(); e.g. 90,500 ms becomes 90.
						long stateSecond = ByteUtil.toDate(state.startTime).getTime() / 1000;
						Record record = ecgCache.getCurrentRecord();

						if (record != null && stateSecond == record.getMeasureTime())
						{
							// Links the current record to the device's record number so later 56
							// and 57 messages carrying that number are accepted.
							record.deviceRecordId = (short) state.currentRecord;
						}
						break;
					case 56:
						if (msg.obj == null)
							return;
						if (ecgCache.getCurrentRecord() == null
								|| ecgCache.getCurrentRecord().deviceRecordId != deviceRecordId)
						{
							return;
						}
						Event[] eventListener = (Event[]) msg.obj;
						ecgCache.addDeviceEvents(eventListener, true);
						return;
					case 57:
						if (msg.obj == null)
							return;
						if (ecgCache.getCurrentRecord() == null
								|| ecgCache.getCurrentRecord().deviceRecordId != deviceRecordId)
						{
							return;
						}
						HeartRate[] heartRateArray = (HeartRate[]) msg.obj;
						ecgCache.putHeartRates(heartRateArray);
						return;
					default:
						return;
				}
				break;
			case 515:
				switch (subCmd)
				{
					case 1280:
						this.record = ecgCache.getCurrentRecord();
						if (this.record != null && this.record.deviceRecordId > 0)
						{
							if (measureController.getStateCode() == 4)
							{
								if (!this.record.isDirty())
								{
									byte[] bitmap = this.record.heartRateThumbnail;
								}
							}
						}
						break;
					case 1282:
						Record record = ecgCache.getCurrentRecord();
						if (record != null)
						{
							ecgCache.updateRecord(record.getMeasureUID());
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 下载记录的全程心电文件
	 */
	public void downloadEcg(Context context)
	{
		// Skips the download when there is no record, its full-data flag is 0, it is already
		// marked downloaded, or its ecgUrl is shorter than 4 characters.
		if (record == null)
		{
			return;
		}

		// Captured in a final local so the callback updates this record even if stop nulls the
		// field before the download ends.
		final Record targetRecord = record;
		if (targetRecord.getFulldataFlag() == 0)
		{
			return;
		}

		if (targetRecord.isEcgDownloaded())
		{
			return;
		}

		String url = targetRecord.ecgUrl;
		if (url.length() < 4)
		{
			return;
		}

		final Context preContext = context;
		// With a null context no dialog is built and null is passed to the download task.
		ProgressDialog dialog = null;
		if (preContext != null)
		{
			dialog = new ProgressDialog(preContext);
			dialog.setTitle("正在同步全程文件");
		}

		// The measure time is cast to long before multiplying by 1000, so the milliseconds value
		// cannot overflow int.
		String path = EcgStorageCache.getFilePath(1,
				(long) targetRecord.getMeasureTime() * 1000);
		FileDownloadTask task = new FileDownloadTask();
		task.download(dialog, url, path, new FileDownloadTask.DownloadCallback()
		{

			@Override
			public void onResult(int result, String filepath)
			{
				if (targetRecord == null)
				{
					return;
				}

				switch (result)
				{
					case 0:
						// Marks the record downloaded, fills a zero duration from the file size
						// and flushes it to the model cache, then closes and reopens the record in
						// ecgCache by measureUID once the file is in place.
						targetRecord.setEcgDownloaded(1);
						if (targetRecord.getDuration() == 0)
						{
							long duration = calculateEcgDuration(filepath);
							targetRecord.setDuration(duration);
						}
						((RecordCache) getModel()).flush(targetRecord);
						ToastUtil.show(preContext, "心电文件下载成功！");

						if (ecgCache != null)
						{
							ecgCache.closeRecord();
							ecgCache.openRecord(targetRecord.getMeasureUID());
						}

						break;
					default:
						ToastUtil.show(preContext, "心电文件数据下载失败");
						break;
				}
			}
		});
	}

	public long calculateEcgDuration(String filepath)
	{
		File file = new File(filepath);
		// Length divided by 500 with integer division, e.g. a 900,250-byte file gives 1800; a
		// missing file has length 0 and gives 0.
		return file.length() / 500;
	}
}
