/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager:thin-downloadmanager, not served by
 * any registry): each request is
 * downloaded with HttpURLConnection on a worker thread into "<destination>.tmp", which is renamed
 * to the destination when complete. Callbacks come on the main thread.
 */
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Download ids come from a static counter shared by every manager, so no two requests in the
 * process get the same id. A request stays in the running map from add until its worker thread
 * finishes, so cancel only finds it while it is queued or downloading, and then sets its cancelled
 * flag. A socket timeout starts the request again with the retry policy's current timeout until
 * retry() returns false. A non-200 response, any other I/O error, a short body, a cancel and a
 * failed replace or rename each post one onDownloadFailed, and all but the non-200 response delete
 * the temp file.
 */
public class ThinDownloadManager {
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;
    public static final int ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES = 1009;

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final ExecutorService executor;
    private final Handler callbackHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    public ThinDownloadManager() {
        this(3);
    }

    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /** Queues the request and returns its download id. */
    public int add(final DownloadRequest request) {
        final int id = SEQUENCE.incrementAndGet();
        request.setDownloadId(id);
        running.put(id, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(request);
                } finally {
                    running.remove(id);
                }
            }
        });
        return id;
    }

    /** Stops a download still running; returns 1 when one was found, else 0. */
    public int cancel(int downloadId) {
        DownloadRequest request = running.remove(downloadId);
        if (request == null) {
            return 0;
        }
        request.cancel();
        return 1;
    }

    private void download(DownloadRequest request) {
        File destination = new File(request.getDestinationURI().getPath());
        File temp = new File(destination.getPath() + ".tmp");
        DefaultRetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                connection.setConnectTimeout(retryPolicy.getCurrentTimeout());
                connection.setReadTimeout(retryPolicy.getCurrentTimeout());
                connection.setInstanceFollowRedirects(true);
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    failed(request, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response: " + code);
                    return;
                }
                transfer(request, connection, temp, destination);
                return;
            } catch (SocketTimeoutException e) {
                if (!retryPolicy.retry()) {
                    failed(request, ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES, "Connection time out after maximum retires attempted");
                    return;
                }
            } catch (IOException e) {
                temp.delete();
                failed(request, ERROR_HTTP_DATA_ERROR, "Trouble with low-level sockets: " + e.getMessage());
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void transfer(DownloadRequest request, HttpURLConnection connection, File temp, File destination) throws IOException {
        long total = connection.getContentLengthLong();
        long downloaded = 0;
        int lastProgress = -1;
        File parent = temp.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (request.isCancelled()) {
                    break;
                }
                out.write(buffer, 0, n);
                downloaded += n;
                if (total > 0) {
                    int progress = (int) (downloaded * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        progress(request, total, downloaded, progress);
                    }
                }
            }
        }
        if (request.isCancelled()) {
            temp.delete();
            failed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
            return;
        }
        if (total > 0 && downloaded != total) {
            temp.delete();
            failed(request, ERROR_HTTP_DATA_ERROR, "Download incomplete");
            return;
        }
        // A destination left as an empty directory (or an old file) is replaced.
        if (destination.exists() && !destination.delete()) {
            temp.delete();
            failed(request, ERROR_FILE_ERROR, "Cannot replace " + destination);
            return;
        }
        if (!temp.renameTo(destination)) {
            temp.delete();
            failed(request, ERROR_FILE_ERROR, "Cannot write " + destination);
            return;
        }
        if (lastProgress != 100) {
            progress(request, downloaded, downloaded, 100);
        }
        final DownloadRequest done = request;
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (done.getStatusListener() != null) {
                    done.getStatusListener().onDownloadComplete(done);
                }
            }
        });
    }

    private void progress(final DownloadRequest request, final long total, final long downloaded, final int progress) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.getStatusListener() != null) {
                    request.getStatusListener().onProgress(request, total, downloaded, progress);
                }
            }
        });
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request.getStatusListener() != null) {
                    request.getStatusListener().onDownloadFailed(request, code, message);
                }
            }
        });
    }
}
