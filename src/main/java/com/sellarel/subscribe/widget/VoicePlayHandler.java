/*
 * Plays a list of voice urls one after another, running all its steps on its own Handler thread
 * through numbered messages. Message 1 loads a new list, 2 advances to the next item, 3 follows a
 * failed download, 4 starts playing a local path, and 6 stops everything. play only loads the
 * list, so playNext must be called to begin. Playback completion or error queues message 2 again,
 * which walks the list until it runs out and then stops. Urls are matched to downloaded files by
 * the last path segment, through a per-account list loaded from CacheDataDao.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.cache.CacheDataDao;
import com.sellarel.mcloud.data.bean.dbtable.CacheData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述:</b> 语音播放器封装<br>
 */
public class VoicePlayHandler extends Handler {

    private MediaPlayer player;
    private List<String> playList = new ArrayList<>();
    private PlayCallback listener;
    /**
     * Index of the next item to play; the item now playing is at playIndex - 1, because message 2
     * increments it after dispatching.
     */
    private int playIndex;
    private Context context;
    private Account account;
    private AudioDownloader downloader;
    /**
     * True from message 4 until message 1 or 6.
     */
    private boolean playing;

    /**
     * 缓存的已下载语音
     */
    private DownloadedAudioCache cache;

    /**
     * Loads the account's downloaded-audio records right away, so account must not be null.
     */
    public VoicePlayHandler(Context context, Account account, PlayCallback listener) {
        this.listener = listener;
        this.context = context;
        this.account = account;
        cache = new DownloadedAudioCache();
        cache.bindAccount(account);
    }

    /**
     * 播放列表
     *
     * @param urls url列表
     */
    public void play(ArrayList<String> urls) {
        // Queues a stop first, and the list load 50 ms later, so the stop is handled before the
        // new list replaces the old one.
        stop();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("play_list", urls);

        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        sendMessageDelayed(message, 50);

    }

    /**
     * 播放下一首
     */
    public void playNext() {
        // The 100 ms delay lets a list queued by play (50 ms) load before the first item is
        // picked.
        sendEmptyMessageDelayed(2, 100);
    }

    /**
     * 是否在播放指定url
     *
     * @param url url
     * @return 指定url是否正在播放
     */
    public boolean isCurrent(String url) {
        if (playList.isEmpty())
            return false;

        if (!playing)
            return false;

        // A play message from an earlier list can set playing while playIndex is still 0.
        if (playIndex < 1)
            return false;

        // playIndex - 1 is the item most recently dispatched.
        return playList.get(playIndex - 1).equals(url);
    }

    public boolean isDownloaded(String url) {
        if (StringUtil.isEmpty(url))
            return false;

        return cache.isCached(url);
    }


    /**
     * 停止播放
     */
    public void stop() {
        // Drops pending advance, retry and start messages so nothing restarts after the stop
        // message 6 runs.
        removeMessages(2);
        removeMessages(3);
        removeMessages(4);
        sendEmptyMessage(6);
    }

    /**
     * 释放资源
     */
    public void release() {
        removeMessages(1);
        removeMessages(2);
        removeMessages(3);
        removeMessages(4);
        // stop queues message 6 rather than running it, and listener is cleared before that
        // message is handled, so release produces no onPlayStarted(null).
        stop();

        cache.clearCache();
        listener = null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:
                playing = false;
                playIndex = 0;

                Bundle data = msg.getData();
                ArrayList<String> list = data.getStringArrayList("play_list");
                playList.clear();
                playList.addAll(list);
                break;
            //安排下一首
            case 2:
                // When the cached branch is taken the clip starts 50 ms later; uncached items go
                // through the downloader listener instead.
                if (playIndex < playList.size()) {
                    String url = playList.get(playIndex);
                    if (!cache.isCached(url)) {
                        //如果未缓存 下载并播放
                        downloadCurrent();
                    } else {
                        //获取缓存文件名
                        String fileName = cache.extractFileName(url);
                        //如果已缓存 获取文件引用播放
                        String local = AudioDownloader.getLocalPath(context, fileName);
                        sendPlayPath(4, local);
                    }
                    // Incremented in both branches, so a failed download moves on to the following
                    // item.
                    playIndex++;
                } else {
                    //播完了
                    scheduleMessage(6);
                }
                break;
            //下载失败－安排下一首
            case 3:
                scheduleMessage(2);
                break;
            case 4:
                playing = true;
                startPlayer((String) msg.obj);
                break;
            case 6:
                playing = false;
                cancelDownload();
                releasePlayer();
                if (listener != null)
                    listener.onPlayStarted(null);
                break;
            default:
                break;
        }
    }

    /**
     * 下载当前音频并播放
     */
    private void downloadCurrent() {
        // Reads playIndex before message 2 increments it, so this is the item just chosen.
        final String url = playList.get(playIndex);

        downloader = new AudioDownloader(context, url);
        downloader.setDownloadListener(new AudioDownloader.DownloadListener() {
            @Override
            public void onFinished(int code, String netWork, String localPath) {
                // A negative code counts as failure and moves on through message 3; otherwise the
                // file is recorded as cached and played.
                if (code < 0) {
                    scheduleMessage(3);
                } else {
                    cache.markDownloaded(url);
                    sendPlayPath(4, localPath);
                }
                cancelDownload();
            }
        });
    }

    private void scheduleMessage(int what) {
        // Every step goes through the message queue with a 50 ms delay, so stop and release can
        // remove pending steps.
        sendEmptyMessageDelayed(what, 50);
    }

    private void sendPlayPath(int what, String localPath) {
        Message message = new Message();
        message.what = what;
        message.obj = localPath;
        sendMessageDelayed(message, 50);
    }

    private void startPlayer(String localPath) {
        // Frees any previous player so only one plays at a time.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(false);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                // The bounds check guards against stop or a new list changing playIndex while
                // preparation ran.
                if (playList != null && playIndex > 0 && playIndex <= playList.size()) {
                    String s = playList.get(playIndex - 1);
                    if (listener != null)
                        listener.onPlayStarted(s);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                releasePlayer();
                // Moves on to the next item instead of stopping the whole list.
                scheduleMessage(2);
                return false;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                releasePlayer();
                scheduleMessage(2);
            }
        });
        try {
            player.setDataSource(localPath);
            player.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be opened is skipped like a playback error.
            releasePlayer();
            scheduleMessage(2);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    private void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    public interface PlayCallback {

        /**
         * 播放开始
         *
         * @param url url
         */
        void onPlayStarted(String url);

    }


    private class DownloadedAudioCache {

        private List<CacheData> downloadedList;
        private Account account;

        public void bindAccount(Account account) {
            this.account = account;
            // Loads the persisted records of type mcloud_downloaded_aac for this account.
            downloadedList = CacheDataDao.queryList(account.getId(), "mcloud_downloaded_aac");
        }

        public void clearCache() {
            // Clears only the in-memory list; the stored records stay.
            downloadedList.clear();
        }

        public boolean isCached(String url) {
            String fileName = extractFileName(url);

            for (CacheData cacheData : downloadedList) {
                // Matches by file name alone, so two urls ending in the same name count as the
                // same cached file.
                if (cacheData.getSubType().equals(fileName)) return true;
            }

            return false;
        }

        public void markDownloaded(String url) {
            String fileName = extractFileName(url);

            CacheData cacheData = new CacheData();
            cacheData.setSyncId(account.getId());
            cacheData.setType("mcloud_downloaded_aac");
            cacheData.setSubType(fileName);
            // Stored in whole minutes: 120000 ms gives "2".
            cacheData.setValue1("" + System.currentTimeMillis() / 60 / 1000);

            CacheDataDao.insert(cacheData);
            downloadedList.add(cacheData);
        }

        public String extractFileName(String url) {
            // Takes the text after the last slash. For example, host/a/b.aac gives b.aac; a url
            // with no slash is returned whole.
            int lastIndex = url.lastIndexOf('/');
            return url.substring(lastIndex + 1);
        }
    }

}
