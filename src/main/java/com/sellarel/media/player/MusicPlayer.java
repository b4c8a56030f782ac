/*
 * Wraps one MediaPlayer with a playlist of Media items, a current index, a numeric state and a
 * repeat mode, and picks the next track itself when playback ends. prepareTrack is the one place
 * that loads a track, from its path when non-empty and from its raw resource otherwise, and every
 * method that changes track reaches it directly or through playIndex. State 1 is only ever set in
 * onPrepared, so when the state was -1 it stays -1 after setPlaylist until MediaPlayer calls back,
 * and start, play and the skip methods refuse to run until then. onCompletion, onError and
 * onPrepared each end with a broadcast so another component can follow the player.
 */
package com.sellarel.media.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.sellarel.media.bean.Media;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * 播放器实例
     */
    private MediaPlayer player;

    /**
     * 播放器状态：-1 无文件，0 无效，1 已准备，2 播放中，3 暂停
     */
    private int state;

    /**
     * 播放列表
     */
    private List<Media> playlist;

    /**
     * 播放列表中当前播放项索引
     */
    private int currentIndex;

    /**
     * Used to open raw resources and to send the broadcasts.
     */
    private Context context;

    /**
     * Random
     */
    private Random random;

    /**
     * 重复模式：0 单曲循环，1 顺序播放，2 列表循环，3 随机播放
     */
    private int repeatMode;

    /**
     * 是否已开始播放
     */
    private boolean started = false;

    /**
     * Registers this object for all three MediaPlayer callbacks before anything is loaded, and
     * begins with no file (state -1, index -1) in list-loop mode (2).
     */
    public MusicPlayer(Context context) {
        this.context = context;
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        playlist = new ArrayList<Media>();
        currentIndex = -1;
        state = -1;
        repeatMode = 2;
        random = new Random();
        random.setSeed(System.currentTimeMillis());
    }

    /**
     * Drops the loaded source and empties the current list object in place, but keeps repeatMode
     * and the started flag; because state is back to -1, a later setPlaylist prepares track 0
     * again.
     */
    public void reset() {
        player.reset();
        playlist.clear();
        currentIndex = -1;
        state = -1;
    }

    /**
     * 异步准备指定的歌曲
     */
    public boolean playIndex(int index) {
        // Prepares asynchronously, so it returns as soon as loading has begun; whether the track
        // then plays is decided in onPrepared.
        return prepareTrack(index, true);
    }

    /**
     * 准备指定的歌曲，优先使用路径，否则使用资源 id
     */
    public boolean prepareTrack(int index, boolean async) {

        // 重置播放状态
        currentIndex = index;
        // The index is recorded and the old source dropped before any check, so an index past the
        // end returns false with the player reset and that index kept.
        player.reset();

        if (playlist == null || index >= playlist.size())
            return false;

        Media track = playlist.get(index);
        if (track == null)
            return false;

        Log.d(getClass().getSimpleName(), "prepared path:"+track.getRawPath());

        // The path wins over the id: with a non-empty path the file is used whatever the id; with
        // an empty path and id 5 raw resource 5 is opened; with an empty path and id -1 the state
        // becomes 0 and nothing loads.
        int id = playlist.get(index).getRawId();
        String path = playlist.get(index).getRawPath();

        try {
            if (!TextUtils.isEmpty(path)) {
                // The stream type is set only for path sources, before preparing.
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setDataSource(path);

                if (async) {
                    player.prepareAsync();
                } else {
                    player.prepare();
                }
                Log.w("music_espresso", "prepared>>>STREAM_MUSIC");
            } else {

                if (id == -1) {
                    state = 0;
                    Log.w("music_espresso", "prepared：[INVALID]");
                    return false;
                }

                // MediaPlayer lets the caller close the descriptor once setDataSource returns, so
                // it is closed in finally even when preparing throws.
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(id);

                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                    if (async) {
                        player.prepareAsync();
                    } else {
                        player.prepare();
                    }
                } finally {
                    afd.close();
                }

                Log.w("music_espresso", "prepared>>>openRawResourceFd");
            }

        } catch (Exception e) {
            // Any failure, from a missing file to an illegal-state error, marks the state invalid
            // (0), for which seekTo, getDuration and getCurrentPosition do not query MediaPlayer.
            Log.d("music_espresso", "prepared：[INVALID]:" + e.getMessage());
            e.printStackTrace();
            state = 0;
            return false;
        }

        return true;
    }

    /**
     * 开始播放音频
     */
    public boolean start() {
        Log.w("music_espresso", "start");
        // Only the no-file state is refused; any other state calls MediaPlayer.start, records
        // playing (2) and sets started, which onPrepared checks.
        if (state == -1) {
            Log.v("music_espresso", "start:[NOFILE][INVALID]" + state);
            return false;
        }
        Log.d("music_espresso", "start:[PREPARE][PLAYING][PAUSE]" + state);

        started = true;
        player.start();
        state = 2;
        return true;
    }

    /**
     * 播放指定列表项
     */
    public boolean play(int index) {
        Log.d("music_espresso", "play:" + state);
        if (state == -1)
            return false;

        // 暂停后直接播放
        if (currentIndex == index) {
            // Asking for the current index resumes it when it is not playing, without reloading;
            // any other index is loaded synchronously and started at once.
            if (!player.isPlaying()) {
                start();
                state = 2;
            }
            return true;
        }

        currentIndex = index;
        if (prepareTrack(currentIndex, false)) {
            return start();
        } else {
            return false;
        }
    }

    /**
     * 跳转到指定位置
     */
    public boolean seekTo(int msec) {
        // Allowed when prepared, playing or paused; the milliseconds are passed on without a range
        // check.
        if (state == -1 || state == 0) {
            return false;
        }
        Log.d("music_espresso", "seekto:" + msec + ",total:" + getDuration());
        player.seekTo(msec);
        return true;
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        Log.d("music_espresso", "pause");
        // Only a playing track can be paused, so a second pause in a row returns false.
        if (state != 2) {
            Log.d("music_espresso", "pause error:" + state);
            return false;
        }
        player.pause();
        state = 3;
        return true;
    }

    /**
     * 播放上一首
     */
    public boolean playPrevious() {
        if (state == -1) {
            return false;
        }

        // Stepping back from index 0 wraps to the last track in every repeat mode.
        currentIndex--;
        currentIndex = wrapIndex(currentIndex);
        if (prepareTrack(currentIndex, false)) {
            return start();
        } else {
            return false;
        }
    }

    /**
     * 播放下一首
     */
    public boolean playNext() {
        Log.w("music_espresso", "playNext");
        if (state == -1) {
            Log.d("music_espresso", "playNext:[NOFILE]");
            return false;
        }

        currentIndex++;
        // Stepping past the last track wraps to 0 in every repeat mode; ordered play avoids this
        // in onCompletion by not calling playNext on the last track.
        currentIndex = wrapIndex(currentIndex);

        boolean prepare = prepareTrack(currentIndex, false);
        Log.d("music_espresso", "playNext:[PREPARE]：" + prepare);
        if (prepare) {
            return start();
        } else {
            return false;
        }
    }

    /**
     * 停止播放
     */
    public boolean stop() {
        Log.d("music_espresso", "stop:" + state);

        // Stopping reloads the current track asynchronously with started cleared, so onPrepared
        // sets the state to 1 and the track waits at its start, not playing.
        if (state == 2 || state == 3) {
            // 播放停止后，重新准备播放文件
            started = false;
            return playIndex(currentIndex);
        } else {
            return false;
        }
    }

    /**
     * 获取播放进度
     */
    public int getCurrentPosition() {
        // Only prepared, playing or paused players are asked; otherwise 0 is returned so callers
        // need not check the state first.
        if (state == 2 || state == 3 || 1 == state) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 返回当前歌曲的总长度
     */
    public int getDuration() {
        // States -1 and 0 return 0 instead of asking MediaPlayer, which has no usable source then.
        if (state == -1 || state == 0) {
            return 0;
        }
        return player.getDuration();
    }

    /**
     * 返回当前播放列表
     */
    public List<Media> getPlaylist() {
        return playlist;
    }

    /**
     * 设置当前播放列表，未在播放时准备播放列表的第一首歌曲
     */
    public void setPlaylist(List<Media> playlist) {
        // A null list empties the list currently held and returns to the no-file state.
        if (playlist == null) {
            state = -1;
            this.playlist.clear();
            currentIndex = -1;
            return;
        }
        // The given list is kept by reference, not copied.
        this.playlist = playlist;

        if (this.playlist.size() == 0) {
            state = -1;
            this.playlist.clear();
            currentIndex = -1;
            return;
        }
        // Only states -1, 0 and 1 load track 0 asynchronously; while playing or paused the new
        // list is stored but currentIndex and the loaded track stay as they are.
        switch (state) {
            case -1:
            case 0:
            case 1:
                playIndex(0);
                break;
        }
    }

    /**
     * 返回当前的播放索引
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 返回当前播放状态
     */
    public int getState() {
        return state;
    }

    /**
     * 返回循环播放模式
     */
    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * 设置循环模式
     */
    public void setRepeatMode(int repeatMode) {
        // Values outside 0 to 3 are ignored and the previous mode is kept.
        switch (repeatMode) {
            case 0:    // 单曲循环
            case 1:    // 顺序播放
            case 2:    // 列表循环
            case 3:    // 随机播放
                this.repeatMode = repeatMode;
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
        // it.
        state = 0;

        broadcast("android.intent.action.errorAction");

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Single loop replays the same index through play, which restarts it because the finished
        // player is no longer playing.
        switch (this.repeatMode) {
            case 0:    // 单曲循环
                Log.w("music_espresso", "onCompletion:[SINGLE_LOOP_PLAY] --- ");
                play(currentIndex);
                break;

            case 1:    // 顺序播放
                // On the last track, ordered play clears started and prepares track 0, so
                // onPrepared leaves it at state 1 instead of playing it.
                if (currentIndex != (playlist.size() - 1)) {
                    playNext();
                    Log.w("music_espresso", "onCompletion:[ORDER_PLAY] --- playNext");
                } else {
                    started = false;
                    playIndex(0);
                    Log.w("music_espresso", "onCompletion:[ORDER_PLAY] --- 播放完毕");
                }
                break;

            case 2:    // 列表循环
                Log.w("music_espresso", "onCompletion:[LIST_LOOP_PLAY] --- ");
                playNext();
                break;

            case 3:    // 随机播放
                Log.w("music_espresso", "onCompletion:[RANDOM_PLAY] --- ");
                // The random pick may repeat the track that just ended.
                currentIndex = wrapIndex(randomIndex());
                if (prepareTrack(currentIndex, false)) {
                    start();
                }
                break;

            default:
                Log.w("music_espresso", "onCompletion:[default] --- ");
                playIndex(currentIndex);

                break;
        }


        // The completion broadcast goes out after the next track has been chosen, so a listener
        // that reads getCurrentIndex sees the new index.
        broadcast("android.intent.action.completeAction");
    }


    /**
     * 计算循环索引
     *
     * @param value
     * @return [0, playlist.size())
     */
    private int wrapIndex(int value) {
        // Any negative value maps to the last index and any value at or past the size to 0: with
        // four tracks, -1 gives 3 and 4 gives 0.
        if (value < 0) {
            value = playlist.size() - 1;
        }

        if (value >= playlist.size()) {
            value = 0;
        }

        return value;
    }

    /**
     * 随机播放的时候，计算下一首歌曲的索引
     */
    private int randomIndex() {
        int trackCount = playlist.size();
        if (trackCount == 0) return -1;

        // nextInt can be negative, so the remainder lies in (-count, count) and abs folds it into
        // [0, count): -7 with three tracks gives -1, then 1.
        return Math.abs(random.nextInt() % trackCount);
    }


    /**
     * 广播通知
     */
    public void broadcast(String action) {
        // Sent with the bare action and no extras, so receivers learn only which event happened.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A newly prepared track is started only when start has been called, the state is still
        // playing (2) and the index is in range; otherwise it is marked prepared (1). In
        // single-loop mode (0) it is never started here.
        if (!started || state != 2 || currentIndex >= playlist.size()) {
            state = 1;
        } else {
            if (repeatMode != 0) mp.start();
        }

        broadcast("android.intent.action.preparedAction");
    }
}
