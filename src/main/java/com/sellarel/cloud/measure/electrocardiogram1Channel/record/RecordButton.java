/*
 * Records a short voice note from the microphone into an AMR-NB file on external storage, and
 * shows a dialog with a two-frame animation and a countdown while it runs. The constructors pick a
 * fresh timestamped file path. startRecording starts the MediaRecorder, shows the dialog, sets a
 * 15 s budget and starts an AmplitudeMonitor thread. Every 200 ms that thread lowers
 * remainingTime, turns the peak amplitude into volumeLevel and triggers a redraw, and onDraw then
 * updates the image and the text. stopRecording stops the thread and the recorder and drops notes
 * that are cancelled or too short. getAudioBytes reads the note and deletes its file, and reset
 * picks a new path for the next note.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.record;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.mcloud.rafy.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordButton extends Button {

	private Dialog recordDialog;
	private Dialog loadDialog;

	/**
	 * Null whenever no recording is active; the monitor thread reads it too and stops once it
	 * becomes null.
	 */
	private MediaRecorder recorder;

	private ImageView recordImage;

	private TextView recordProgressText;
	private TextView loadText;
	
	private String filePath;
	
	private long startTime;
	
	private static int[] animateResIds = new int[] {
			R.drawable.record_animate_01, R.drawable.record_animate_02 };


	/**
	 * These two fields are volatile because the monitor thread writes them and onDraw reads them
	 * on the UI thread; a volumeLevel of -1 means no reading yet.
	 */
	private AmplitudeMonitor amplitudeMonitor;
	
	private volatile long remainingTime;
	private volatile int volumeLevel;

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		resetVolumeLevel();
		generateFilePath();
	}
	
	private void resetVolumeLevel() {
		volumeLevel = -1;
	}

	/**
	 * Setting the field to null after release also makes the monitor thread leave its loop on its
	 * next check.
	 */
	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Ready for the next note: a new file, so the note of the event just marked is kept, and no
	 * level yet.
	 */
	public void reset() {
		init();
	}
	
	private final String recordErrorText = "记录\n异常";
	private final String speakPromptText = "请说话\r\n";
	private final String releaseCancelText = "松开  取消";

	/**
	 * Writes into the loading dialog's text, not the record dialog, and only once that dialog
	 * exists: 15000 ms shows as 15s. Clearing volumeLevel stops onDraw from swapping the image
	 * until a fresh reading arrives.
	 */
	private void showRemainingTime() {
		if (null != loadText) {
			loadText.setText(speakPromptText + "("
					+ (remainingTime / 1000) + "s)");
		}
		volumeLevel = -1;
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	/**
	 * Returns null when the path is empty, is not a regular file, or does not end in .amr, and
	 * also when reading fails. After a successful read the file is deleted, so a second call on
	 * the same path returns null.
	 */
	public byte[] getAudioBytes() {
		String path = getFilePath();
		File file = new File(path);
		if (TextUtils.isEmpty(path) || !file.isFile() || !path.endsWith(".amr"))
			return null;
		BufferedInputStream is = null;
		ByteArrayOutputStream bs = null;
		try {
			// The buffer starts at the file's length, so it does not have to grow while the 1 KB
			// chunks are copied.
			bs = new ByteArrayOutputStream((int) file.length());
			is = new BufferedInputStream(new FileInputStream(file));
			byte[] bt = new byte[1024];
			int len;
			while (-1 != (len = is.read(bt, 0, bt.length))) {
				bs.write(bt, 0, len);
			}
			file.delete();
			return bs.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (bs != null) {
				try {
					bs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Only the parity of the level picks a frame: levels 0 and 2 show the first image, and levels
	 * 1 and 3 show the second.
	 */
	private void updateVolumeImage(int degree) {
		int index = degree % 2;
		recordImage.setImageResource(animateResIds[index]);
	}

	private void updateProgressText() {
		if (null != recordProgressText) {
			// Adding 900 before dividing rounds part seconds up once they go past 100 ms: 14200 ms
			// shows 15s, while 14000 and 14050 show 14s.
			recordProgressText.setText("("
					+ ((remainingTime + 900) / 1000) + "s)");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (0 <= volumeLevel)
			updateVolumeImage(volumeLevel);

		updateProgressText();

	}

	/**
	 * The dialog and its cancel listener are built only on the first call; later calls just
	 * replace the text and show the dialog again if it is hidden.
	 */
	public void showLoading(String hintMessage, DialogInterface.OnCancelListener onCancelListener) {
		if (null == loadDialog) {
			loadDialog = new Dialog(getContext(), R.style.Dialogstyle);
			View view = loadDialog.getLayoutInflater().inflate(
					R.layout.dialog_ecg_load_stop, null);
			loadText = (TextView) view.findViewById(R.id.dialog_txt);
			loadDialog.setContentView(view);
			loadDialog.setOnCancelListener(onCancelListener);
		}

		if (null != loadText) {
			loadText.setText(hintMessage);
		}

		if (!isLoadingShowing()) {
			loadDialog.show();
		}

	}

	public boolean isLoadingShowing() {
		if (loadDialog == null)
			return false;
		return loadDialog.isShowing();
	}

	/**
	 * Call this only after showLoading has created the dialog.
	 */
	public void dismissLoading() {
		loadDialog.dismiss();
	}

	public void startRecording() {
		try {
			// MediaRecorder needs source, output format, encoder and output file set in this order
			// before prepare and start; if start fails with IllegalStateException, the recorder is
			// released and a failure toast is shown.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(filePath);

			try {
				recorder.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}

			recorder.start();
			// stopRecording measures the note's length from this value.
			startTime = System.currentTimeMillis();

			recordDialog = new Dialog(getContext(), R.style.Dialogstyle);
			recordDialog.setContentView(R.layout.dialog_ecg_record);
			recordImage = (ImageView) recordDialog
					.findViewById(R.id.record_dialog_img);
			recordImage.setImageResource(R.drawable.record_animate_02);
			recordProgressText = (TextView) recordDialog
					.findViewById(R.id.record_progress);
			recordDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
			recordDialog.show();
			remainingTime = 15000;
			showRemainingTime();

			// The monitor starts last, after the recorder is running and remainingTime is set.
			amplitudeMonitor = new AmplitudeMonitor();
			amplitudeMonitor.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseRecorder();
			Toast.makeText(getContext(), "录音失败!", Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			releaseRecorder();
			Toast.makeText(
					getContext(),
					"\t\t\t\t标记成功。\n如需录音，请打开示例医院的麦克风权限",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * With accomplish false the note is treated as cancelled and its file is deleted with no
	 * message. With true, a note under 1000 ms (for example 800 ms) is also deleted, with a toast.
	 * Errors from stop are swallowed, and the recorder is released either way.
	 */
	public void stopRecording(boolean accomplish) {
		if (null != recordDialog) {
			recordDialog.dismiss();
		}

		if (null != amplitudeMonitor) {
			amplitudeMonitor.running = false;
		}

		if (null != recorder) {
			try {
				recorder.stop();
				recorder.reset();
			} catch (Exception e) {
			} finally {
				releaseRecorder();
			}
		}
		
		long recordTimeMillis = System.currentTimeMillis() - startTime;
		if (!accomplish || recordTimeMillis < 1000) {
			if (accomplish) {
				Toast.makeText(getContext(), "录音时间太短！", Toast.LENGTH_SHORT).show();
			}
			File file = new File(filePath);
			if (file.exists())
				file.delete();
		}		

		resetVolumeLevel();
	}

	class AmplitudeMonitor extends Thread {
		public volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// A local copy keeps this loop from seeing the field turn null between its null
				// check and the getMaxAmplitude call.
				MediaRecorder current = recorder;
				if (current == null || !running) {
					break;
				}

				// Each 200 ms tick takes 200 off the count, so 15000 ms lasts 75 ticks.
				remainingTime -= 200;

				int amplitude;
				try {
					amplitude = current.getMaxAmplitude();
				} catch (IllegalStateException e) {
					break;
				}
				// A zero reading is skipped because the log of zero is not finite.
				if (amplitude == 0) {
					continue;
				}
				// amplitude converted to decibels
				int db = (int) (10.0 * Math.log(amplitude) / Math.log(10));

				// Example: amplitude 1000 gives 30 dB and level 1, while the maximum 32767 gives
				// 45 dB and level 3.
				if (db < 26) {
					volumeLevel = 0;
				} else if (db < 32) {
					volumeLevel = 1;
				} else if (db < 38) {
					volumeLevel = 2;
				} else {
					volumeLevel = 3;
				}

				// postInvalidate is used because this runs off the UI thread.
				postInvalidate();
			}
		}
	}
	
	/**
	 * The file is named by the current time in milliseconds, so each reset gives a new name within
	 * the same folder.
	 */
	private void generateFilePath() {
		String dirs = Environment.getExternalStorageDirectory().getPath() + "/MCloud/ecg/";
		filePath = dirs + System.currentTimeMillis() + ".amr";

		File dirsFile = new File(dirs);
		if (!dirsFile.exists()) {
			dirsFile.mkdirs();
		}
	}
}
