package com.sellarel.mcloud.upload;

/**
 * Posted on the EventBus as an attachment's upload goes on: the file, how far the upload is, and
 * where the file is on the server once it is there.
 */
public class UploadEvent {

    /** Waiting to be uploaded. */
    public static final int STATUS_WAITING = 0;
    /** Being uploaded. */
    public static final int STATUS_UPLOADING = 1;
    /** On the server; url holds its address. */
    public static final int STATUS_DONE = 2;
    /** The upload failed. */
    public static final int STATUS_FAILED = 3;

    /** The name the file has on the server. */
    public String fileName;
    /** The file on the device. */
    public String filePath;
    public int status;
    /** The file's address on the server. */
    public String url;

    public UploadEvent(String fileName, String filePath, int status, String url) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.status = status;
        this.url = url;
    }
}
