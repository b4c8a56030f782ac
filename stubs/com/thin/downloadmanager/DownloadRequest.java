/*
 * Stand-in for ThinDownloadManager (com.thin.downloadmanager:thin-downloadmanager, not served by
 * any registry): what to download, where to, and whom to tell.
 */
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {
    private final Uri uri;
    private Uri destinationURI;
    private Object downloadContext;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListenerV1 statusListener;
    private int downloadId;
    private volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationURI;
    }

    public int getDownloadId() {
        return downloadId;
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
