/*
 * Shows one 30-second ECG segment as a web page in a WebView. setMeasureInfo runs before the view
 * is created: it stores the measure UID and record ID and turns the measure time into a segment
 * ID. onViewCreated checks the network and the record ID, reads the record and looks the segment
 * up in EcgSegmentCache. It then opens the share URL at once, creates a local segment when the
 * record has full data, or fetches the segment first and opens the URL in the fetch callback.
 * openSegmentShareUrl asks the share API for the segment's URL using the account's access token
 * and loads it in the web view. The share button copies the record ID onto the segment and hands
 * it to EcgWaveSingleShare through TemporaryData.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgSegmentCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgWaveSingleShare;
import com.sellarel.cloud.share.api.ShareApiHelper;
import com.sellarel.cloud.share.api.ShareBean;
import com.sellarel.cloud.share.api.ShareParamsBuilder;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.kidney.databinding.FragmentEcgResultDetectWaveformsWebBinding;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.profile.R;

public class EcgWebWaveFragment extends MeasureBaseFragment implements
		OnClickListener {

	private BaseActivity activity;
	/**
	 * Data binding for the waveform layout; the web view that shows the segment is reached through
	 * it.
	 */
	FragmentEcgResultDetectWaveformsWebBinding binding;

	/**
	 * segmentId, recordId and segmentStartTime stay 0 until setMeasureInfo is called.
	 */
	private int segmentId = 0;
	private int recordId = 0;
	private int segmentStartTime = 0;
	private String measureUid;

	EcgRecordController recordController;
	/**
	 * segment and record are filled in onViewCreated, and shareSegment reads them.
	 */
	EcgSegment segment;
	private Record record;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
		// Resolved on attach, so the controller is ready when onViewCreated reads the record and
		// fetches the segment.
		recordController = (EcgRecordController) DefaultModuleManager.getInstance()
				.getModuleByType(DeviceType2.ECG).getCacheController();
	}

	protected void setupActionBar() {
		// 设置ActionBar
		ActionBar actionBar = activity.getSupportActionBar();
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customActionBarView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customActionBarView
				.findViewById(R.id.actionbar_title);
		ImageButton left = (ImageButton) customActionBarView
				.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ImageButton right = (ImageButton) customActionBarView
				.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		title.setText("波形图");
		left.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
		right.setImageResource(com.sellarel.mcloud.rafy.R.drawable.detailsoftheresultsview_ic_share);

		left.setOnClickListener(this);
		right.setOnClickListener(this);

		actionBar.setCustomView(customActionBarView, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Landscape is forced before inflating; onDestroyView switches back to portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		binding = DataBindingUtil.inflate(inflater, com.sellarel.mcloud.rafy.R.layout.fragment_ecg_result_detect_waveforms_web,
				container, false);
		setupActionBar();

		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Every early exit leaves the screen through goBack. The checks run in order:
		// network, record ID, then segment.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			ToastUtil.show(activity, "当前网络不可用，请查看网络设置");
			goBack();
			return;
		}

		// A record ID of 0 means setMeasureInfo was not called or was given 0, so no page can be
		// requested.
		if (recordId == 0) {
			Log.e("WebWave", "mRecordId =0, measure record not upload");
			ToastUtil.show(activity, "未找到记录");
			goBack();
			return;
		}

		// The record is kept for shareSegment, which copies its record ID onto the segment.
		record = recordController.readRecord(measureUid);

		EcgSegmentCache segmentCache = new EcgSegmentCache();
		// The segment is looked up by measure UID and segment number.
		segment = segmentCache.findSegment(measureUid, segmentId);

		if (segment == null) {
			Log.e("WebWave", "mRecordId =0, mMeasureUID=" + measureUid
					+ " segmentId=" + segmentId);
			// A record with a full-data flag above 0 gets a new local segment built from its
			// measure UID, the record start time and segmentId, and the URL is opened without
			// going back.
			if (record.getFulldataFlag() > 0) {
				// 由于本地未保存Segment,此处新建Segment
				segment = segmentCache.createSegment(record.getMeasureUID(),
						EcgRecordCache.recordStartTime, segmentId);
				openSegmentShareUrl();

				return;
			}

			ToastUtil.show(activity, "未找到波形");
			goBack();
			return;
		}

		// A segment with state flag 2 opens directly; any other state fetches the segment first.
		if (segment.getStateFlag() == 2) {
			openSegmentShareUrl();
		} else {
			// 先向服务端请求该段，完成后再加载
			recordController.fetchSegment(measureUid, recordId, "" + segmentId,
					new TaskListener() {
						// The URL is opened after the fetch completes, whatever the result code.
						@Override
						public void onPostExecute(int code, TaskResult result) {
							super.onPostExecute(code, result);
							openSegmentShareUrl();
						}
					});
		}

		// Sets the page zoom to 160 percent; the early returns above skip this line.
		binding.webView.setInitialScale(160);
	}

	// 获取该段波形的分享地址，并在网页中打开
	private void openSegmentShareUrl() {
		String token = AccountProxy.getInstance().getCurrentAccount()
				.getAccessToken();
		// The request sends type "ecg", subtype "segment", the record ID and the segment ID as a
		// string.
		addSubscription(ShareApiHelper.recordShare(
				ShareParamsBuilder
						.create()
						.setAccessToken(token)
						.setType("ecg")
						.setSubtype("segment")
						.setRecordId(recordId).setSegmentId("" + segmentId).build())
				.subscribe(new ResultDispatchSubscriber(getContext()) {
					@Override
					public void onNext(Object obj) {
						// The emitted object is cast to ShareBean, and its url is loaded in the
						// web view.
						ShareBean bean = (ShareBean) obj;
						loadShareUrl(bean);
					}

					public void loadShareUrl(ShareBean shareMap) {
						binding.webView.loadUrl(shareMap.url);

					}
				}));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Portrait is restored after the superclass has torn the view down.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setMeasureInfo(String ecgMuid, int mRecordId,
			long currentMeasureTime) {
		this.measureUid = ecgMuid;
		this.recordId = mRecordId;

		// For example, 95000 ms leaves 5000 after the modulo, which gives segmentStartTime 90000
		// and segmentId 3.
		segmentStartTime = (int) (currentMeasureTime - currentMeasureTime
				% 30000L);
		segmentId = (int) (segmentStartTime / 30000L);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:// 分享
			try {
				// The share button runs shareSegment; any exception is printed, not rethrown.
				shareSegment();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Picks the fragment whose canonical class name is stored under "to_wave"; missing arguments
	 * or an unmatched name leave the screen unchanged.
	 */
	public void openWaveFragment() {
		Bundle args = getArguments();
		if (args == null) {
			return;
		}

		MeasureBaseFragment fragment = null;

		String type = args.getString("to_wave");
		if (TextUtils.equals(EcgMeasureFragment.class.getCanonicalName(), type)) {
			fragment = new EcgMeasureFragment();
		} else if (TextUtils.equals(EcgResultDetectFragment.class.getCanonicalName(),
				type)) {
			fragment = new EcgResultDetectFragment();
		} else if (TextUtils.equals(EventStatisticFragment.class.getCanonicalName(),
				type)) {
			fragment = new EventStatisticFragment();
		} else if (TextUtils.equals(EcgResultDetectFragment.class.getCanonicalName(), type)) {
			fragment = new EcgResultDetectFragment();
		}

		if (fragment != null) {
			((MeasureActivity) activity).showFragment(fragment);
		}
	}

	/**
	 * 分享当前段的波形
	 */
	private void shareSegment() {
		// The record ID is taken from the record read in onViewCreated. The segment, share type 7
		// and measure type "ecg" are then stored in TemporaryData before the share task runs.
		segment.setRecordID(record.getRecordID());
		TemporaryData.save(EcgSegment.class.getName(), segment);
		TemporaryData.save("share_type", 7);
		TemporaryData.save("measure_type", "ecg");
		EcgWaveSingleShare singleShare = new EcgWaveSingleShare(getActivity());
		singleShare.execute();
	}

	@Override
	public void handleBack() {
		goBack();
	}

	/**
	 * Inside MeasureActivity this opens the fragment named by "to_wave"; any other host is cast to
	 * MeasureDataActivity, which handles back itself.
	 */
	public void goBack() {
		if (activity instanceof MeasureActivity) {
			openWaveFragment();
		} else {
			MeasureDataActivity measureDataActivity = (MeasureDataActivity) activity;
			measureDataActivity.handleBack();
		}
	}

	/**
	 * Device messages are ignored by this screen.
	 */
	@Override
	public void handleDeviceMessage(Message msg) {

	}
}
