/*
 * start shows a progress dialog the user cannot cancel and runs the copy on a new thread. The body
 * of url is written to the app's external Downloads folder under the last path part of name. The
 * outcome is posted back to the main thread. On success the dialog is dismissed, the file is
 * opened with ACTION_VIEW and onSuccess is called. On an exception the dialog is dismissed and
 * onFailure gets the exception. The dialog's context serves both for the folder and for starting
 * the viewer.
 */
package com.sellarel.subscribe.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;


import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (a report, an attachment) into the app's download folder while a progress
 * dialog shows, then opens it with the viewer the system has for it.
 */
public class FileDownloader {

    /**
     * An attachment of a message that was tapped: posted on the EventBus for the screen to open.
     */
    public static class FileInfo {
        public final String name;
        public final String url;

        public FileInfo(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }

    public interface DownloadListener {
        void onFailure(Exception result);

        void onSuccess();
    }

    private final ProgressDialog progressDialog;
    private final String name;
    private final String url;
    private DownloadListener downloadListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileDownloader(ProgressDialog progressDialog, String name, String url) {
        this.progressDialog = progressDialog;
        this.name = name;
        this.url = url;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Must be called on the main thread because it shows the dialog. Each call starts a new
     * thread.
     */
    public void start(String message) {
        progressDialog.setMessage(message);
        // Only the posted runnables dismiss the dialog, so the user cannot close it while the copy
        // is still running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        final Context context = progressDialog.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the last path part of name is kept, e.g. "docs/report.pdf" becomes
                    // "report.pdf", so the file sits directly in the folder. A later download with
                    // the same name overwrites it.
                    final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(name).getName());
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // The nested try/finally blocks close the output, then the input, then the
                    // connection, the reverse of the order they were opened. Each one runs even if
                    // an inner step threw.
                    try {
                        InputStream in = connection.getInputStream();
                        try {
                            OutputStream out = new FileOutputStream(file);
                            try {
                                byte[] buffer = new byte[8192];
                                // The loop ends when read returns -1 at the end of the stream.
                                for (int n; (n = in.read(buffer)) > 0; ) {
                                    out.write(buffer, 0, n);
                                }
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // Posted to the main looper because the dialog and startActivity need the UI
                    // thread. The viewer is launched before onSuccess is called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            open(context, file);
                            if (downloadListener != null) downloadListener.onSuccess();
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (downloadListener != null) downloadListener.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Derives the MIME type from the file name's extension, e.g. "report.pdf" gives "pdf" and then
     * "application/pdf". An unknown extension gives a null type on the intent.
     */
    private static void open(Context context, File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app can show the type, the exception is only printed. onSuccess has already been
        // scheduled and still fires.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
