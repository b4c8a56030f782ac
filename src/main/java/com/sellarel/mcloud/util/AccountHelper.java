package com.sellarel.mcloud.util;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.UploadEvent;

/**
 * The uploads of one account: a file is queued under a server file name, and its UploadEvent
 * tells when it is on the server.
 */
public class AccountHelper {

    private final Account account;

    public AccountHelper(Account account) {
        this.account = account;
    }

    /**
     * Queues the file for upload under fileName; the result comes as an UploadEvent.
     */
    public void uploadImage(Context context, String filePath, String fileName) {
        UpLoadHelper.queueUpload(account, filePath, fileName);
    }

    /**
     * Whether the event tells that the file queued under fileName is on the server.
     */
    public boolean matchesUpload(UploadEvent event, String fileName) {
        return fileName != null && fileName.equals(event.fileName) && event.status == UploadEvent.STATUS_DONE;
    }
}
