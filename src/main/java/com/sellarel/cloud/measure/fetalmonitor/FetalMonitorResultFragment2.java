/*
 * Shows a saved fetal monitoring record, plays back its recorded audio in step with a scrolling
 * chart, and lets the user tag, annotate, save or discard the record. The record comes from the
 * fragment arguments in onActivityCreated and is sampled into FetalFrame arrays for the chart and
 * the readouts. Once the media service connects, a background thread polls the player every 50 ms
 * while it plays and posts the position to a main-thread Handler, which updates the readouts and
 * scrolls the chart. Dragging the chart or the seek bar seeks the player instead. Saving joins the
 * selected tags and the remark text and hands the record to the controller; retesting or leaving
 * deletes the stored record through the same controller.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.MediaPlayerFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.label.LabelingManager;
import com.sellarel.cloud.base.label.TagConverter;
import com.sellarel.cloud.base.label.TextLengthUtil;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmonitor.util.FetalFrame;
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorEditController;
import com.sellarel.cloud.measure.fetalmonitor.widget.MonitorPlaybackView;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.framework.util.DateUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalMonitor;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.TagItem;
import com.sellarel.widget.TagListener;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测量记录项，胎心音在此页面播放存储的音频
 * 胎心结果页面，负责：1.展示结果；2.播放胎心音；3.评价；
 */
public class FetalMonitorResultFragment2 extends MediaPlayerFragment implements
        View.OnClickListener, TagListener {


    /**
     * Set in onAttach, so the hosting activity must be a MeasureActivity, or the cast there throws
     * ClassCastException.
     */
    private MeasureActivity measureActivity;

    private LinearLayout completeLayout;// 完成（下）
    private LinearLayout againLayout;// 再测一次

    private CleanableEditText remarkEdit;// 注释

    private TagView tagView;
    private ContactPerson contactPerson;

    private TextView avgRateText;// 胎心平均值
    private TextView heartRateText;
    private TextView tocoText;
    private TextView moveText;

    private MonitorPlaybackView playbackView;// 图表
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ImageView playButton;


    // 需要存入数据库的记录
    private FetalMonitor fetalMonitor = new FetalMonitor();
    // 依据胎心、宫缩计算得到的对比实体集
    private FetalFrame[] points;

    // 上一次播放的位置，在 onStop 时保存
    private int playPosition = 0;
    /**
     * Set after the user scrolls the chart, so the next polled position is dropped instead of
     * moving the chart back to where the player was before the seek landed.
     */
    private boolean skipNextUpdate = false;
    // 轮询消息
    private Handler messageHandler = new Handler() {
        // Runs on the main thread, with msg.what carrying the player position in milliseconds as
        // posted by refreshThread.
        @Override
        public void handleMessage(Message msg) {
            if (isDetached())
                return;
            if (skipNextUpdate) {
                skipNextUpdate = false;
                return;
            }
            showPosition(msg.what);
        }
    };

    /**
     * Polls only while the play state is 2, posting at most one position message per 50 ms sleep;
     * an interrupt during the sleep ends the loop through the catch block.
     */
    private Thread refreshThread = new Thread() {

        @Override
        public void run() {
            // Ends when onDestroy interrupts it.
            while (!isInterrupted()) {
                if (!isVisible())
                    continue;
                // 2 表示正在播放
                if (getPlayState() == 2) {
                    if (messageHandler == null)
                        continue;
                    Message msg = messageHandler.obtainMessage();
                    msg.what = getCurrentPosition();
                    msg.sendToTarget();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    /**
     * Created lazily by ensureController, which onAttach and discardSavedData both call before it
     * is used.
     */
    private FetalMonitorEditController controller;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        measureActivity = (MeasureActivity) activity;
        contactPerson = measureActivity.getContactPerson();
        ensureController();
    }

    protected void setupActionBar() {
        ActionBar actionBar = measureActivity.getSupportActionBar();
        // The custom title view is inflated without a parent and stretched to fill the action bar,
        // showing the contact's display name and a cancel-style back button that is routed through
        // onClick.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
        TextView title = view.findViewById(R.id.actionbar_title);
        title.setText(measureActivity.getContactPerson().getDisplayName());
        ImageButton btn_back = view.findViewById(com.sellarel.widget.R.id.actionbar_left);
        btn_back.setImageResource(com.sellarel.mcloud.rafy.R.drawable.personalinformationview_ic_cancel);
        btn_back.setOnClickListener(this);
        actionBar.setCustomView(view, params);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // When the custom view sits inside a Toolbar, its content insets are set to zero so the
        // custom layout reaches both edges.
        if(actionBar.getCustomView()!=null) {
            if(((Toolbar)actionBar.getCustomView().getParent()) != null) {
                ((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(com.sellarel.mcloud.rafy.R.layout.fragment_fhm_result, container, false);
        setupActionBar();
        completeLayout = view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL);
        againLayout = view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL);
        TextView replayTV = view.findViewById(com.sellarel.mcloud.rafy.R.id.measure_bottom_againTV);
        replayTV.setText("重测");
        avgRateText = view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fhr_avg_heart_rate);
        remarkEdit = view.findViewById(com.sellarel.mcloud.rafy.R.id.ce_fhr_remark);
        tagView =  view.findViewById(com.sellarel.mcloud.rafy.R.id.tagv_fh);
        tocoText =  view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_toco);
        heartRateText =  view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_fhr_heart_rate);
        moveText =view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_move);
        playbackView = view.findViewById(com.sellarel.mcloud.rafy.R.id.monitor_playback);
        currentTimeText =view.findViewById(com.sellarel.mcloud.rafy.R.id.playback_current_time);
        totalTimeText =view.findViewById(com.sellarel.mcloud.rafy.R.id.playback_total_time);
        playButton =view.findViewById(com.sellarel.mcloud.rafy.R.id.playback_btn);
        seekBar =view.findViewById(com.sellarel.mcloud.rafy.R.id.playback_seek);
        loadTags();
        playButton.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        tagView.setTagListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadArguments must run first, because showResult and the point arrays read the
        // FetalMonitor it puts in place of the empty default record.
        loadArguments();
        showResult();
    }

    /**
     * <p>
     * 确保本类中拥有控制器实例
     */
    private void ensureController() {
        if (controller == null) {
            controller = new FetalMonitorEditController();
            controller.setAccount(AccountProxy.getInstance().getCurrentAccount());
        }
    }

    /**
     * 通过传参生成当前业务所需要数据的实体
     */
    private void loadArguments() {
        // The arguments must hold a serialized FetalMonitor under its class name as key; without
        // it the later reads of hrArray and the average rate fail.
        fetalMonitor = (FetalMonitor) getArguments().getSerializable(
                FetalMonitor.class.getName());
        points = buildPoints();
    }

    /**
     * 组装对比实体集
     */
    private FetalFrame[] buildPoints() {
        // The heart-rate list sets the loop bound, so the toco, move and status lists must be at
        // least as long as it.
        int sourceSize = fetalMonitor.hrArray.size();
        List<FetalFrame> tempPoints = new ArrayList<FetalFrame>();

        // Takes every second sample, so 10 source samples give 5 frames, from indices 0, 2, 4, 6
        // and 8.
        for (int i = 0; i < sourceSize; i = i + 2) {
            short hrValue = fetalMonitor.hrArray.get(i).shortValue();
            short tocoValue = fetalMonitor.tocoArray.get(i).shortValue();
            short move = fetalMonitor.moveArray.get(i).shortValue();
            short status = fetalMonitor.statusArray.get(i).shortValue();
            FetalFrame p = new FetalFrame(hrValue, tocoValue, move, status, 0, 0);
            tempPoints.add(p);
        }
        return tempPoints.toArray(new FetalFrame[tempPoints.size()]);
    }

    /**
     * 显示胎心结果、播放手势等
     */
    private void showResult() {
        // A null average is shown as an empty string rather than the text "null".
        avgRateText.setText(fetalMonitor.getRateAvg() == null ? "" : ""
                + fetalMonitor.getRateAvg());

        setupPlayback();
        resetPlayback();
    }

    private void setupPlayback() {
        // Gives the chart its own freshly built array, separate from the points field that
        // showPosition reads.
        playbackView.setSamples(buildPoints());
        playbackView.setOnScrollListener(new MonitorPlaybackView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(int newPos) {
                // The player is moved and the readouts are updated at once; skipNextUpdate is then
                // set so the next queued poll result cannot undo the scroll.
                seekTo(newPos);
                showPosition(newPos);
                skipNextUpdate = true;
            }
        });
    }

    private void resetPlayback() {

    }

    /**
     * 设置滚动条
     */
    private void setupSeekBar() {
        // Needs the record's duration, and it restores the position saved in onStop by setting the
        // bar and seeking the player there.
        totalTimeText.setText(DateUtils.formatTime(getDuration()));
        currentTimeText.setText(DateUtils.formatTime(playPosition));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags by the user seek the player; progress set in code just refreshes the
                // time text.
                if (fromUser) {
                    seekTo(progress);
                }
                seekBar.setProgress(progress);
                currentTimeText.setText(DateUtils.formatTime(progress));
            }
        });
        seekBar.setMax(getDuration());
        seekBar.setClickable(false);
        seekBar.setProgress(playPosition);
        seekTo(playPosition);
    }

    private void updatePlayButton() {
        FrameworkLog.logDebug("play_espresso", "play_state:" + getPlayState()
                + "," + getDuration() + "," + DateUtils.formatTime(getDuration()));
        // State 2 is treated as playing throughout this class, so any other state shows the start
        // icon.
        if (getPlayState() != 2) {
            playButton.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.btn_fhr_start);
        } else {
            playButton.setBackgroundResource(com.sellarel.mcloud.rafy.R.drawable.ic_fhr_stop);
        }
    }

    /**
     * 展示指定时间的记录
     *
     * @param position 指定记录时间（毫秒）
     */
    private void showPosition(int position) {
        // Positions are whole seconds over points: 2500 ms gives index 2 and reads points[4], so
        // the point array must be long enough for the current position.
        int index = position / 1000;// fs=2
        heartRateText.setText("" + points[index * 2].duration);
        tocoText.setText("" + points[index * 2].rate);
        // The movement count shown is the record's manual value, not a per-frame value.
        moveText.setText("" + fetalMonitor.getMoveManual());
        playbackView.scrollToTime(position);
    }

    private void loadTags() {
        LabelingManager manager = new LabelingManager();
        // Loads tags for the "fh" category and ignores the result if the activity has gone or is
        // finishing, so no view is touched after the screen closes.
        manager.loadTags("fh", new OnCompleteListener() {
            @Override
            public void onComplete(int taskCode, Object result) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                List serverTags = (List) result;

                TagConverter converter = new TagConverter();
                TagItem[] items = converter.obtainTags(serverTags);

                tagView.setTags(items);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onServiceConnectComplete() {
        // Thread.start may run only once per Thread object, so this callback must not fire twice
        // for one fragment instance, or it throws IllegalThreadStateException.
        setPlayMode(1);
        setPlaylist(createPlaylist());
        refreshThread.start();

        FrameworkLog.logDebug(getClass().getSimpleName(),
                "--->OnServiceConnectComplete");

        setupSeekBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the application-wide offline flag when this result screen is destroyed.
        CloudApplication.sOfflineMode = false;
        // Stops the polling thread; its loop checks the interrupt flag, and a pending sleep ends
        // with InterruptedException.
        refreshThread.interrupt();

    }

    public void onClear() {
        FrameworkLog.logDebug("espresso", "onDeleteFromUser");
        discardSavedData();
    }

    /**
     * <p>
     * 废弃已保存的测量数据；在结果页中，用户不提交保存时，对已保存的数据库中相关数据做出删除。
     */
    private void discardSavedData() {
        // Called from retest, from the back button and from onClear, each of which deletes the
        // already stored record from the database.
        ensureController();
        FrameworkLog.logDebug("espresso", ">>>#用户返回或重测，删除原先保存的数据");
        controller.deleteItem(fetalMonitor);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_againLL) {
            FrameworkLog.logDebug("espresso", "点击重测");
            discardSavedData();
            // The stored record is deleted before the measurement restarts, so a retest leaves no
            // result behind.
            measureActivity.restartMeasure((Bundle) null);
        } else if (id == com.sellarel.mcloud.rafy.R.id.measure_bottom_completeLL) {
            saveMeasurement();
        } else if (id == com.sellarel.widget.R.id.actionbar_left) {
            popBackStack();
        } else if (id == com.sellarel.mcloud.rafy.R.id.playback_btn) {
            onPlaybackButtonClick();
        }
    }

    private void onPlaybackButtonClick() {
        // State 2 stops playback, states 1 and 3 resume, and any other state starts playback and
        // then resumes.
        if (getPlayState() == 2) {
            stop();
        } else if (getPlayState() == 3
                || getPlayState() == 1) {
            resumePlayback();
        } else {
            play();
            resumePlayback();
        }
        updatePlayButton();
    }

    /**
     * <p>
     * 保存测量的数据
     */
    private void saveMeasurement() {
        // Each selected tag's text is followed by one space, and the trimmed free-text remark is
        // appended last, so tags "A" and "B" plus remark "ok" give "A B ok".
        String remark = "";
        Iterator iterator = tagView.getSelectedTags().iterator();
        while (iterator.hasNext()) {
            remark += ((TagItem) iterator.next()).text + " ";
        }
        if (!TextUtils.isEmpty(remarkEdit.getText().toString().trim())) {
            remark += remarkEdit.getText().toString().trim();
        }

        // A length status of 1 means the combined text is too long; the save stops with a toast
        // and the record is left unchanged.
        if (TextLengthUtil.lengthStatus(remark) == 1) {
            Toast.makeText(getContext(), com.sellarel.mcloud.rafy.R.string.tag_font_too_many,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        fetalMonitor.setReadme(remark);

        // Result code 11613 shows an error dialog and 11615 opens the saved record's detail page;
        // any other code does nothing.
        controller.saveForContact(contactPerson, fetalMonitor, new OnCompleteListener() {
            @Override
            public void onComplete(int taskCode, Object result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                switch (taskCode) {
                    case 11613:
                        ErrorDialogManager.showErrorDialog(measureActivity, 13, 11451, true);
                        break;
                    case 11615:
                        openDetail(fetalMonitor.getMeasureUID());
                        break;
                }
            }
        });
        // Playback stops and the activity disconnects right after the save request is made,
        // without waiting for its callback.
        stop();
        measureActivity.disconnect();
    }

    /**
     * 打开单一详情页
     *
     * @param measureUID 待查看测量记录的唯一标识符
     */
    private void openDetail(String measureUID) {
        // The contact is put in temporary storage under "key_cp" before the detail screen opens,
        // and this activity is finished afterwards.
        TemporaryData.save("key_cp", contactPerson);
        DefaultModuleManager.getInstance().getModuleByType(DeviceType2.FHM)
                .toSingleDetail(getActivity(), measureUID, false);
        getActivity().finish();
    }

    // ---------------- 播放器的相关实现 ----------------

    @Override
    protected List<Media> createPlaylist() {
        List<Media> list = new ArrayList<Media>();
        Media data = new Media();
        // The playlist always holds a single item, the record's stored audio file.
        data.setRawPath((fetalMonitor.getWavAddress()));
        list.add(data);
        return list;
    }

    @Override
    protected int getDuration() {
        // The stored duration is taken as seconds and returned in milliseconds, so 1200 gives
        // 1,200,000, which is also the seek bar's maximum.
        return 1000 * fetalMonitor.getMeasureDuration().intValue();
    }

    public void onPlayerReady() {
        if (isVisible()) {
            setupSeekBar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saved so that setupSeekBar can seek back to this point when the player is set up again.
        playPosition = getCurrentPosition();
    }

    @Override
    public void onStateChanged() {
        super.onStateChanged();
        updatePlayButton();
        // Any player state change moves the time text and seek bar back to zero.
        currentTimeText.setText(DateUtils.formatTime(0));
        seekBar.setProgress(0);
        updatePlayButton();
    }


    @Override
    public void onComplete() {
        super.onComplete();
        currentTimeText.setText(DateUtils.formatTime(0));
        // On completion the total time also shows zero until setupSeekBar sets it again.
        totalTimeText.setText(DateUtils.formatTime(0));
        seekBar.setProgress(0);
        updatePlayButton();
    }

    protected synchronized void updateProgress() {
    }

    public void handleDeviceMessage(Message msg) {

    }

    /**
     * The activity is finished first, and the stored record is then deleted, so leaving without
     * saving discards the measurement.
     */
    public void popBackStack() {
        getActivity().finish();
        FrameworkLog.logDebug("espresso", "popBackStack");
        discardSavedData();
    }

    @Override
    public boolean onTagClick(TagItem item, int orderOnScreen) {
        // Clicking a tag only toggles its selection, which saveMeasurement later reads, and
        // returning true marks the click as handled.
        item.toggle();
        return true;
    }
}
