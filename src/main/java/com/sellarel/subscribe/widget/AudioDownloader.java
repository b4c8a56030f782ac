/*
 * Starts its download in the constructor, on a new background thread. The thread streams the URL's
 * body into cache/voice/<last path segment>, then posts the result code to the main looper. There
 * the cancelled flag and the listener are checked before anything is reported. Because the result
 * arrives only through that post, setting the listener right after construction is enough to hear
 * it.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sellarel.framework.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one voice clip into the app's cache as soon as it is made; the listener hears, on the
 * main thread, code 0 with the local path, or -1 when the download failed. cancel() drops a
 * download in progress.
 */
class AudioDownloader {

    interface DownloadListener {
        void onFinished(int code, String netWork, String localPath);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private DownloadListener downloadListener;

    AudioDownloader(Context context, final String url) {
        // The file name is the text after the last '/', e.g. ".../media/123.aac" becomes
        // "123.aac". Two URLs that end in the same segment therefore share one cached file.
        final File file = new File(getLocalPath(context, url.substring(url.lastIndexOf('/') + 1)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    file.getParentFile().mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    in = connection.getInputStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // read returns -1 at the end of the stream, which ends the loop. A cancel is
                    // only noticed between two buffers.
                    for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception gives -1: a failed mkdirs that leaves no folder, a connection
                    // error, or an HTTP error status, for which getInputStream throws.
                    code = -1;
                } finally {
                    // Closes whatever an exception left open. On success these run again after the
                    // explicit closes.
                    IoUtil.closeQuietly(out);
                    IoUtil.closeQuietly(in);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                final int result = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the main thread, so a cancel() made after the copy
                        // finished, but before this post runs, still silences the callback. The
                        // volatile flag makes a main-thread cancel visible to the copy loop.
                        if (!cancelled && downloadListener != null) {
                            downloadListener.onFinished(result, url, file.getAbsolutePath());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Static, so callers can work out where a clip is cached without starting a download.
     */
    static String getLocalPath(Context context, String fileName) {
        return new File(new File(context.getCacheDir(), "voice"), fileName).getAbsolutePath();
    }

    void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    void cancel() {
        cancelled = true;
    }
}
