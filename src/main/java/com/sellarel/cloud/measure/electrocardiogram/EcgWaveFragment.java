/*
 * Shows one 30-second segment of an ECG record as a waveform and lets the user share it.
 * setMeasureTime runs before the view is created: it aligns the measure time to the start of its
 * segment and sets segmentStartTime and segmentIndex, which onCreateView, loadEvent,
 * showSegmentInfo, drawResult and share all read. If recordController already reports the segment
 * ready, the full diagram is drawn at once. Otherwise startSegmentAt is called and
 * handleDeviceMessage follows type-3 slices arriving as message 514. It updates the percentage
 * text, starts a live drawing once inside a progress window, and switches to the full diagram when
 * 30000 ms have arrived. Sharing proceeds only after progressTime has reached 30000.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.base.controller.CacheController;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.EcgRecordCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMeasureController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram1Channel.share.external.EcgWaveSingleShare;
import com.sellarel.cloud.measure.electrocardiogram.graph.TimeUtil;
import com.sellarel.cloud.measure.electrocardiogram.widget.DiagramView;
import com.sellarel.cloud.measure.electrocardiogram.widget.WaveDiagramView;
import com.sellarel.framework.util.NetworkUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.profile.R;

/**
 * 显示一个30秒段的心电波形，数据未就绪时先显示获取进度，并可分享该段。
 */
public class EcgWaveFragment extends BaseEcgFragment implements OnClickListener {

	/**
	 * Cast from the attached activity; it supplies the action bar and window metrics, and goBack
	 * dispatches on its concrete type.
	 */
	private BaseActivity activity;
	private TextView waveStartEnd, waveProgress;
	private DiagramView diagramView;
	private WaveDiagramView waveView;
	private SurfaceView surfaceView;
	private TextView eventText, dialog_txt;

	private LinearLayout ll_show_pro;

	/**
	 * True when the measure controller's state code is 3 at attach time; it decides which progress
	 * window in handleDeviceMessage starts the live drawing.
	 */
	private boolean isToBeginPreparedDraw = false;
	/**
	 * Set by drawProgress and checked in handleDeviceMessage, so the live drawing is started at
	 * most once per fragment instance.
	 */
	private boolean isPaused;

	/**
	 * Milliseconds of the segment received so far, counted from segmentStartTime; drawResult sets
	 * it to 30000, and share refuses anything lower.
	 */
	private int progressTime;
	private long mOpenRecordTime;
	private int segmentStartTime;
	private int segmentIndex = 0;
	private String eventStr = "";

	/**
	 * The time is in milliseconds from the record start. For example, 75500 leaves a remainder of
	 * 15500, which gives segmentStartTime 60000 and segmentIndex 2. A recordId of 0 only sets the
	 * times and asks for no record to be opened.
	 */
	public void setMeasureTime(int recordId,long currentMeasureTime) {
		this.mOpenRecordTime = currentMeasureTime;

		// 对齐到30秒的整数倍，得到所在段的开始时间与序号
		segmentStartTime = (int) (currentMeasureTime - currentMeasureTime % 30000);
		segmentIndex = segmentStartTime / 30000;
		if(recordId != 0){
			EcgMeasureController.getInstance().requestOpenRecord(recordId);
		}
	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
		// The state is read once on attach, so later state changes do not move the progress
		// window.
		isToBeginPreparedDraw = EcgMeasureController.getInstance().getStateCode() == 3;
	}

	/**
	 * 设置ActionBar
	 */
	@Override
	protected void setupActionBar() {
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

		// The custom view's parent is cast to Toolbar so its start and end insets can be zeroed
		// and the custom bar can span the full width.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	public void onResume() {
		// Drawing is re-enabled on every resume, before the superclass runs.
		waveView.enableDrawing();
		diagramView.requestLayout();
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Landscape is forced while this view exists; onDestroyView switches back to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setupActionBar();

		View v=
				inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_ecg_waveforms, container,
				false);

		eventText = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.tv_event);
		waveStartEnd = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.wave_start_end);//绘制开始结束
		waveProgress = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.wave_progress);

		surfaceView = (SurfaceView) v.findViewById(com.sellarel.mcloud.rafy.R.id.sfv3Wave);
		// 实时预览
		DisplayMetrics matrix = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(matrix);
		// The live renderer draws on the SurfaceView and is sized from the display metrics;
		// drawResult later reuses its renderer and grid paints for the static diagram.
		waveView = new WaveDiagramView(surfaceView, matrix, 3);

		diagramView = (DiagramView) v.findViewById(com.sellarel.mcloud.rafy.R.id.view3Wave);
		dialog_txt = (TextView) v.findViewById(com.sellarel.mcloud.rafy.R.id.dialog_txt);
		
		dialog_txt.setText("正在获取0%");

		ll_show_pro = (LinearLayout) v.findViewById(com.sellarel.mcloud.rafy.R.id.ll_show_pro);
		// The progress overlay is shown by default and hidden only when the segment is already
		// available.
		ll_show_pro.setVisibility(View.VISIBLE);
		
		// A ready segment is drawn straight away; otherwise the controller is asked to start it
		// from the open time, and drawing waits for slices in handleDeviceMessage.
		if (recordController.isSegmentReady(segmentStartTime)) {
			ll_show_pro.setVisibility(View.GONE);
			drawResult();
		} else {
			recordController.startSegmentAt((int) mOpenRecordTime);

		}
		
		
		// loadEvent must run before showSegmentInfo, because showSegmentInfo puts eventStr on
		// screen.
		loadEvent();
		showSegmentInfo();

		return v;
	}

	@Override
	public void onDestroyView() {
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		waveView.stopDrawing();
		// The pending query 58 is cancelled together with stopping the live drawing, so neither
		// keeps running after the view is gone.
		controller.cancelQuery(58);

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// 判断，如果当前界面只是为了分享之用
			if (TextUtils.equals("share", args.getString("share"))) {
				drawResult();
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case com.sellarel.widget.R.id.actionbar_left:
			handleBack();
			break;
		case com.sellarel.mchat.R.id.actionbar_right:// 分享
			// Any exception thrown by share is caught and dropped, so a failed share leaves the
			// screen unchanged.
			try {
				share();
			} catch (Exception e) {
			}

			break;
		}

	}

	/**
	 * 显示段的信息
	 */
	private void showSegmentInfo() {
		// Both ends are offsets from the record start. With segmentStartTime 60000 the range runs
		// from recordStartTime + 60000, shown as date and time, to recordStartTime + 90000, shown
		// as time of day only.
		String start = TimeUtil.formatDateTime(EcgRecordCache.recordStartTime
				+ segmentStartTime);
		String last = TimeUtil.formatTimeOfDay(EcgRecordCache.recordStartTime
				+ segmentStartTime + 30000L);

		waveStartEnd.setText(start + " -- " + last);
		waveProgress.setText("[0, 0]");

		eventText.setText(eventStr);
	}

	/**
	 * Inside MeasureActivity this opens the fragment named by the "to_wave" argument; any other
	 * host is cast to MeasureDataActivity and handles back itself.
	 */
	public void goBack() {
		if (activity instanceof MeasureActivity) {
			openWaveFragment();
		} else {
			MeasureDataActivity measureDataActivity = (MeasureDataActivity) activity;
			measureDataActivity.handleBack();
		}
	}

	// 数据尚未取全时，先开始实时绘制已到达的部分
	private void drawProgress() {

		// The start position given to startDrawing is the current wall-clock time minus
		// segmentStartTime, and seekTo then receives the wall-clock time itself.
		long position = System.currentTimeMillis() - segmentStartTime;

		waveView.startDrawing(position);
		waveView.seekTo(System.currentTimeMillis());

		waveView.enableDrawing();
		// INVISIBLE rather than GONE keeps the overlay's layout space.
		ll_show_pro.setVisibility(View.INVISIBLE);

		isPaused = true;

	}

	// 绘制完整的30秒结果
	private void drawResult() {
		// Marking the segment as fully received is what lets share proceed.
		progressTime = 30 * 1000;
		waveView.enableScrolling();
		WaveDiagramView.WaveRenderer renderer = waveView.getRenderer();
		// The renderer takes the channel count from the measure controller before it is handed to
		// the static diagram.
		renderer.setChannelCount(EcgMeasureController.getChannel());

		diagramView.setData(renderer, segmentStartTime, waveView.getMajorGridPaint(),
				waveView.getMinorGridPaint(), waveView.getGridCellSize());

		waveProgress.setVisibility(View.INVISIBLE);

		// The live surface is hidden and the static diagram shown in its place, so only one of the
		// two views is visible.
		surfaceView.setVisibility(View.INVISIBLE);
		diagramView.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleDeviceMessage(Message msg) {
		super.handleDeviceMessage(msg);
		switch (msg.what) {
		// Only EcgSlice objects of type 3 move the progress; every other payload under 514 is
		// ignored.
		case 514:
			Log.v("Ecg Wave", "MEASURE_RESULT in");
			if (msg.obj instanceof EcgSlice) {
				Log.v("Ecg Wave", "MEASURE_RESULT EcgSlice in");
				EcgSlice slice = (EcgSlice) msg.obj;
				if (slice.type == 3) {
					// The slice time is encoded and the segment start subtracted. For example,
					// 45000 encoded minus a start of 30000 gives 15000, and 15000 * 100 / 30000 is
					// 50%.
					progressTime = TimeUtil.encodeTimeCode(slice.timeStamp) - segmentStartTime;
					Log.v("Ecg Wave", "MEASURE_RESULT EcgSlice in progress time=" + progressTime);
					int progress = (int) (progressTime * 100 / 30000L);
					// Slices past the segment end would read above 100; for example, 31000 gives
					// 103, which is capped at 100.
					if (progress > 100) {
						progress = 100;
					}
					waveProgress.setText(" " + progress + "% ");
					dialog_txt.setText("正在获取" + progress + "%");
					if (!isPaused) {
						if (isToBeginPreparedDraw) {
							// The prepared-state window is 160 ms wide and the other is 1600 ms
							// wide; the isPaused check means only the first slice that lands
							// inside a window starts the live drawing.
							if (progressTime >= 18000 && progressTime < 18160) {
								Log.v("Ecg Wave", "MEASURE_RESULT EcgSlice in progress drawProgress");
								drawProgress();
							}
						} else {
							if (progressTime >= 9600 && progressTime < 11200) {
								drawProgress();
								Log.v("Ecg Wave", "MEASURE_RESULT EcgSlice in progress drawProgress");

							}
						}

					}

					// Once a slice reaches 30000 ms the full diagram replaces the live drawing,
					// whether or not the live drawing had started.
					if (progressTime >= 30000) {

						Log.v("Ecg Wave", "MEASURE_RESULT EcgSlice in progress drawResult");
						drawResult();
					}
				}
			}
			break;
		// Message 512 carries a click ID in arg1; only 1014 is acted on, and it leads back through
		// goBack.
		case 512:
			int clickID = msg.arg1;
			switch (clickID) {
			case 1014:
				goBack();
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
	 * The checks run in order: network, full segment received, non-zero sequence, then a stored
	 * segment with a measure UID. Each failure shows a dialog or toast and stops the share.
	 */
	private void share() {
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ErrorDialogManager.showErrorDialog(getActivity(),
					13, 18100, true);
		} else {

			if (progressTime < 30 * 1000) {
				ErrorDialogManager.showErrorDialog(getActivity(),
						13, 19106, true);
				return;
			}

			// The ECG cache controller is refreshed with all-null arguments before its segments
			// are read.
			CacheController cc = (CacheController) MeasureFactory.getModuleByType(DeviceType2.ECG).getCacheController();
			cc.refresh(null, null, null);

			// The sequence is the segment number, so 60000 gives 2; sequence 0, the first segment
			// of a record, is refused with a toast.
			short sequence = (short) (segmentStartTime / 30000);

			if (sequence == 0) {
				ErrorDialogManager.showTipToast(getActivity(),
						com.sellarel.mcloud.rafy.R.string.ecg_instability_not_share);
				return;
			}

			SparseArray<EcgSegment> segmentArray = recordController
					.getEcgCache().segments;

			EcgSegment segment = segmentArray.get(sequence);

			// A segment missing from the cache, or one whose measure UID is still empty, ends the
			// share with a toast.
			if (segment == null || TextUtils.isEmpty(segment.getMeasureUID())) {
				segment = segmentArray.get(sequence);
				// 系统尚在处理中
				ErrorDialogManager.showTipToast(getActivity(),
						com.sellarel.mcloud.rafy.R.string.data_uploading);
				return;
			}

			DefaultModuleManager ins = DefaultModuleManager.getInstance();
			// From here on a local controller, taken from DefaultModuleManager, supplies the
			// record cache used to look up the record.
			EcgRecordController recordController  = (EcgRecordController) ins
					.getModuleByType(DeviceType2.ECG)
					.getCacheController();

			RecordCache recordCache = recordController
					.getCache();
			String ECGUUid = segment.getEcgMeasureUID();

			// The record ID is found by the segment's ECG measure UID and copied onto the segment
			// before it is stored.
			segment.setRecordID(recordCache.read(ECGUUid).getRecordID());
			segment.getMeasureTimeHelp();

			// The segment, share type 7 and measure type "ecg" are stored in TemporaryData before
			// the share task runs.
			TemporaryData.save(EcgSegment.class.getName(), segment);
			TemporaryData.save("share_type", 7);
			TemporaryData.save("measure_type", "ecg");
			EcgWaveSingleShare singleShare = new EcgWaveSingleShare(
					getActivity());
			singleShare.execute();
		}

	}

	/**
	 * Picks the fragment whose canonical class name is stored under "to_wave". Missing arguments,
	 * or a name that matches none of them, leave the screen unchanged.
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

		// The cast holds because goBack calls this only when the host is a MeasureActivity.
		if (fragment != null) {
			((MeasureActivity) activity).showFragment(fragment);
		}

	}

	@Override
	public void handleBack() {
		goBack();
	}

	private void loadEvent() {
		// The event key is the encoded start of the segment. For example, segmentIndex 2 looks up
		// the encoded value of 60000. With no event stored there, eventStr stays empty.
		int time = TimeUtil.encodeTimeCode(segmentIndex * 30000L);
		Event event = recordController.getEcgCache().events.get(time);
		if (event != null) {
			eventStr = event.toString();
		}

	}

}
