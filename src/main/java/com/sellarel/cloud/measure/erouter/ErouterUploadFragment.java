/*
 * Shows the progress of a data upload reported by the shared NativeDlna instance, switching among
 * four layouts: plug-in prompt, transfer in progress, finished and error. The DlnaCallback methods
 * turn each report into a setUiState call: onFileAdded, onFileRemoved and onDisconnected directly,
 * and onProgress by reading a status code. setUiState alone decides whether a switch is allowed
 * and which show method redraws the views. Each show method sets the visibility of the views it
 * controls, so the last accepted state decides what the user sees. The fragment registers as a
 * callback in onCreateView and unregisters in onDestroyView.
 */
package com.sellarel.cloud.measure.erouter;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.MeasureBaseFragment;
import com.sellarel.cloud.measure.erouter.config.UpgradeChecker;
import com.sellarel.cloud.measure.erouter.dlna.DlnaCallback;
import com.sellarel.cloud.measure.erouter.dlna.DlnaFile;
import com.sellarel.cloud.measure.erouter.dlna.NativeDlna;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;

public class ErouterUploadFragment extends MeasureBaseFragment implements
		View.OnClickListener, DlnaCallback {

	private View ecgOpenView;
	private View ecgView;
	private View erouterTransferView;
	private View erouterView;
	private View ecgFinishView;

	private TextView uploadHintView;
	private TextView plugHintView;
	private TextView uploadStatusView;
	private TextView uploadProgressView;
	private TextView uploadFinishedView;
	private TextView uploadAllFinishedView;
	private TextView upgradeStatusView;

	private View uploadErrView;

	private Button erouterRetryButton;
	private TextView uploadErrDebugView;
	private View imgErrTransferView;

	private Button okButton;
	private Context context;
	private BaseActivity activity;
	private NativeDlna dlna = NativeDlna.getInstance();
	/**
	 * Current layout: 0 plug-in prompt, 1 transfer, 2 finished, 3 error. Only setUiState changes
	 * it, and its rules read this value before replacing it.
	 */
	private int uiState = 0;

	private int unusedCount = 0;
	/**
	 * Position in the three-frame dots cycle of getDotsText; it always stays between 0 and 2.
	 */
	private int dotsIndex = 0;
	private long unusedTimestamp = 0;
	/**
	 * Time of the last retry click in milliseconds, or 0 when no retry window is open; setUiState
	 * resets it to 0 once the window has passed.
	 */
	private long retryTimestamp = 0;

	@Override
	protected void onVisible() {

		ActionBar mActionBar = activity.getSupportActionBar();
		ActionBar.LayoutParams p1 = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mTitleView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView mTitle = (TextView) mTitleView.findViewById(com.sellarel.profile.R.id.actionbar_title);
		ImageButton mBtnLeft = (ImageButton) mTitleView.findViewById(com.sellarel.widget.R.id.actionbar_left);
		ImageButton mBtnRight = (ImageButton) mTitleView.findViewById(com.sellarel.mchat.R.id.actionbar_right);
		mTitle.setText("数据上传");
		mBtnLeft.setImageResource(R.drawable.public_ic_back);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		mBtnRight.setVisibility(View.GONE);

		mActionBar.setCustomView(mTitleView, p1);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its content insets are zeroed so the
		// custom view can fill the full width. The null checks skip this while the view has no
		// parent.
		if (null != mActionBar.getCustomView()
				&& null != mActionBar.getCustomView().getParent()) {
			((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.v("EcgWifiStateFragment", "zsg onCreateView");

		View outerView = inflater.inflate(R.layout.fragment_erouter_work,
				container, false);
		uploadHintView = (TextView) outerView.findViewById(R.id.upload_hint);
		plugHintView = (TextView) outerView.findViewById(R.id.plug_hint);
		uploadStatusView = (TextView) outerView.findViewById(R.id.upload_status);
		uploadProgressView = (TextView) outerView.findViewById(R.id.upload_progress);
		uploadFinishedView = (TextView) outerView.findViewById(R.id.upload_finished);
		uploadAllFinishedView = (TextView) outerView.findViewById(R.id.upload_all_finished);
		upgradeStatusView = (TextView) outerView.findViewById(R.id.upgrade_status);

		ecgOpenView = (ImageView) outerView.findViewById(R.id.ecg_open);
		ecgOpenView.setOnClickListener(this);
		ecgView = outerView.findViewById(R.id.ecg);
		erouterTransferView = outerView.findViewById(R.id.erouter_transfer);
		erouterView = outerView.findViewById(R.id.erouter);
		ecgFinishView = outerView.findViewById(R.id.ecg_finish);
		okButton = (Button) outerView.findViewById(R.id.ok);
		okButton.setOnClickListener(this);

		// dlna is a shared instance, so the fragment adds itself as a callback here and removes
		// itself in onDestroyView. Without that removal, the shared instance would keep reporting
		// to a fragment whose views are gone.
		dlna.setLibrary("OpenWrt DLNA Server");
		dlna.addCallback(this);
		UpgradeChecker.checkUpgradeStatus(dlna.getDeviceIp(), this);

		imgErrTransferView = outerView.findViewById(R.id.img_err_transfer);
		uploadErrView = (TextView) outerView.findViewById(R.id.upload_err);
		uploadErrDebugView = (TextView) outerView.findViewById(R.id.upload_err_debug);
		erouterRetryButton = (Button) outerView.findViewById(R.id.erouter_retry);
		erouterRetryButton.setOnClickListener(this);

		// This must come after every view lookup above, because showPlugState sets the visibility
		// of each of those views.
		setUiState(0);
		return outerView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The host must be a BaseActivity or this cast throws. goBack further requires an
		// ERouterActivity.
		this.activity = (BaseActivity) context;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dlna.removeCallback(this);
	}

	/**
	 * On a new file, only the plug-in prompt switches to the transfer layout. In any other state,
	 * an added file changes nothing.
	 */
	private void startTransferView() {
		if (uiState == 0) {
			setUiState(1);
		}
	}

	@Override
	public void handleDeviceMessage(Message message) {
	}

	@Override
	public void handleBack() {
		goBack();
	}

	@Override
	public void onDisconnected() {
		setUiState(3);
	}

	@Override
	public void onDeviceAdded(String deviceName) {
	}

	@Override
	public void onFileAdded(DlnaFile item) {
		startTransferView();
	}

	@Override
	public void onFileRemoved() {
		setUiState(0);
	}

	/**
	 * Returns the next frame of a dots animation and advances the index. Successive calls give ".
	 * ", ".. ", "..." and then start over. Every frame has three characters, so the status text
	 * keeps its width.
	 */
	private String getDotsText() {
		String status = "   ";
		switch (dotsIndex) {
		case 0:
			status = ".  ";
			break;
		case 1:
			status = ".. ";
			break;
		case 2:
			status = "...";
			break;

		default:
			break;
		}

		dotsIndex += 1;
		if (dotsIndex > 2)
			dotsIndex = 0;

		return status;
	}

	@Override
	public void onProgress(DlnaFile item, String progress, String duration) {
		Log.v("stateFlag", "zeg transfering onTransferStatus progress = "
				+ progress + "duration=" + duration);

		if (duration.equals("0")) {
			setUiState(0);
		} else if (duration.equals("1")) {
			setUiState(3);
			// This is set after setUiState so it replaces the generic debug text that
			// showErrorState writes.
			uploadErrDebugView
					.setText(R.string.ecg_data_upload_err_network);
		} else if (duration.equals("7")) {
			setUiState(1);
			// Each report advances the dots, so a stream of reports animates the status text.
			String uploadState = getString(R.string.ecg_data_reading)
					+ getDotsText();
			uploadStatusView.setText(uploadState);
			uploadProgressView.setText("");
		} else if (duration.equals("2")) {
			setUiState(1);
			String uploadState = getString(R.string.ecg_data_communicating) + getDotsText();
			uploadStatusView.setText(uploadState);
			uploadProgressView.setText("");
		} else if (duration.equals("2")) {
			setUiState(1);
			String uploadState = getString(R.string.ecg_data_communicating)
					+ getDotsText();
			uploadStatusView.setText(uploadState);
			uploadProgressView.setText("");
		} else if (duration.equals("3")) {
			setUiState(1);
			String uploadState = getString(R.string.ecg_data_compressing);
			uploadStatusView.setText(uploadState);
			uploadProgressView.setText("");
		} else if (duration.equals("5")) {
			setUiState(2);

		} else if (duration.equals("6")) {

			setUiState(3);

		} else if (duration.equals("err")) {
			setUiState(3);
			uploadErrDebugView
					.setText(R.string.ecg_data_upload_debug);
		} else {
			setUiState(1);
			// Example: progress "42" shows 42% with the uploading text. Progress "100" then also
			// moves to the finished layout, which setUiState allows because uiState was just set
			// to 1.
			uploadProgressView.setText(progress + "%");
			String uploadState = getString(R.string.ecg_data_uploading)
					+ getDotsText();

			uploadStatusView.setText(uploadState);
			if (progress.equals("100")) {
				setUiState(2);
			}
		}
	}

	@Override
	public void onUpgradeStatus(final boolean isUpgrade) {
		// The text change is posted through the view so it runs on the UI thread, whichever thread
		// reports the status.
		upgradeStatusView.post(new Runnable() {
			@Override
			public void run() {
				upgradeStatusView.setText(isUpgrade ? "需升级" : "已最新");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and OK both leave through goBack.
		case com.sellarel.widget.R.id.actionbar_left:
		case R.id.ok:
			goBack();
			break;
		case R.id.erouter_retry:
			// Shows the transfer layout and records the click time that setUiState checks, so an
			// error report that comes right after the retry does not at once undo it.
			setUiState(1);
			dlna.resetStateTimeOut();
			retryTimestamp = System.currentTimeMillis();
			break;
		}
	}

	public void goBack() {
		ERouterActivity parentActivity = (ERouterActivity) activity;
		parentActivity.goBack();
	}

	/**
	 * State 0 is always accepted. State 1 is accepted from any state, since uiState only ever
	 * holds 0 to 3. State 2 is accepted only from the plug-in or transfer layout. State 3 is
	 * accepted only when a layout other than the plug-in prompt is showing. A refused change
	 * leaves both the views and uiState untouched, and the return value is always 0.
	 */
	private int setUiState(int state) {
		switch (state) {
		case 0:
			showPlugState();
			uiState = state;
			break;
		case 1:
			if (uiState >= 0) {
				showTransferState();
				uiState = state;
			}
			break;
		case 2:
			if (uiState == 0 || uiState == 1) {
				showFinishedState();
				uiState = state;
			}
			break;
		case 3:
			// errors are ignored for 5 seconds after a retry
			if (retryTimestamp > 0) {
				// Example: a retry at 10000 ms. An error at 14000 returns early, while one at
				// 15000 resets retryTimestamp to 0 and goes on to the uiState check.
				if (System.currentTimeMillis() < retryTimestamp + 5000) {
					return 0;
				}
				retryTimestamp = 0;
			}
			if (uiState > 0) {
				showErrorState();
				uiState = state;
			}
			break;
		}
		return 0;
	}

	/**
	 * Shows only the ecg_open image and the two hint texts, with the plug-in text, and hides
	 * everything else.
	 */
	private void showPlugState() {
		ecgOpenView.setVisibility(View.VISIBLE);
		uploadHintView.setVisibility(View.VISIBLE);
		plugHintView.setVisibility(View.VISIBLE);
		plugHintView.setText(R.string.ecg_data_plug);
		erouterTransferView.setVisibility(View.INVISIBLE);
		ecgView.setVisibility(View.INVISIBLE);
		erouterView.setVisibility(View.INVISIBLE);
		uploadStatusView.setVisibility(View.INVISIBLE);
		upgradeStatusView.setVisibility(View.INVISIBLE);
		uploadProgressView.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.INVISIBLE);
		ecgFinishView.setVisibility(View.INVISIBLE);
		uploadFinishedView.setVisibility(View.INVISIBLE);
		uploadAllFinishedView.setVisibility(View.INVISIBLE);

		imgErrTransferView.setVisibility(View.INVISIBLE);
		erouterRetryButton.setVisibility(View.INVISIBLE);
		uploadErrView.setVisibility(View.INVISIBLE);
		uploadErrDebugView.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.INVISIBLE);
		ecgFinishView.setVisibility(View.INVISIBLE);
		uploadFinishedView.setVisibility(View.INVISIBLE);
		uploadAllFinishedView.setVisibility(View.INVISIBLE);

	}

	private void showTransferState() {
		ecgOpenView.setVisibility(View.INVISIBLE);
		uploadHintView.setVisibility(View.VISIBLE);
		plugHintView.setVisibility(View.INVISIBLE);
		erouterTransferView.setVisibility(View.VISIBLE);
		ecgView.setVisibility(View.VISIBLE);
		erouterView.setVisibility(View.VISIBLE);
		uploadStatusView.setVisibility(View.VISIBLE);
		upgradeStatusView.setVisibility(View.INVISIBLE);
		uploadProgressView.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.INVISIBLE);
		ecgFinishView.setVisibility(View.INVISIBLE);
		uploadFinishedView.setVisibility(View.INVISIBLE);
		uploadAllFinishedView.setVisibility(View.INVISIBLE);

		imgErrTransferView.setVisibility(View.INVISIBLE);
		erouterRetryButton.setVisibility(View.INVISIBLE);
		uploadErrView.setVisibility(View.INVISIBLE);
		uploadErrDebugView.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.INVISIBLE);
		ecgFinishView.setVisibility(View.INVISIBLE);
		uploadFinishedView.setVisibility(View.INVISIBLE);
		uploadAllFinishedView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Leaves ecgOpenView, plugHintView and upgradeStatusView as they are. Error is only entered
	 * when uiState is 1, 2 or 3, and those layouts have already hidden all three.
	 */
	private void showErrorState() {
		okButton.setVisibility(View.INVISIBLE);
		ecgFinishView.setVisibility(View.INVISIBLE);
		uploadFinishedView.setVisibility(View.INVISIBLE);
		uploadAllFinishedView.setVisibility(View.INVISIBLE);

		uploadHintView.setVisibility(View.VISIBLE);
		erouterTransferView.setVisibility(View.INVISIBLE);
		uploadProgressView.setVisibility(View.INVISIBLE);
		ecgView.setVisibility(View.VISIBLE);
		erouterView.setVisibility(View.VISIBLE);

		imgErrTransferView.setVisibility(View.VISIBLE);
		uploadErrView.setVisibility(View.VISIBLE);
		uploadErrDebugView.setVisibility(View.VISIBLE);
		erouterRetryButton.setVisibility(View.VISIBLE);
		uploadStatusView.setVisibility(View.INVISIBLE);
		uploadErrDebugView
				.setText(R.string.ecg_data_upload_debug);
	}

	/**
	 * Shows only the finish image, both finished texts and the OK button.
	 */
	private void showFinishedState() {
		ecgOpenView.setVisibility(View.INVISIBLE);
		uploadHintView.setVisibility(View.INVISIBLE);
		plugHintView.setVisibility(View.INVISIBLE);
		erouterTransferView.setVisibility(View.INVISIBLE);
		ecgView.setVisibility(View.INVISIBLE);
		erouterView.setVisibility(View.INVISIBLE);
		uploadStatusView.setVisibility(View.INVISIBLE);
		upgradeStatusView.setVisibility(View.INVISIBLE);
		uploadProgressView.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.VISIBLE);
		ecgFinishView.setVisibility(View.VISIBLE);
		uploadFinishedView.setVisibility(View.VISIBLE);
		uploadAllFinishedView.setVisibility(View.VISIBLE);

		imgErrTransferView.setVisibility(View.INVISIBLE);
		erouterRetryButton.setVisibility(View.INVISIBLE);
		uploadErrView.setVisibility(View.INVISIBLE);
		uploadErrDebugView.setVisibility(View.INVISIBLE);

	}
}
