/*
 * Writes a 1234-byte voice file where UpLoadHelper keeps audio and queues it as the chat screens
 * do. It then waits until UploadCache lists one done entry for the account and compares that entry
 * with the file record TestBackend holds.
 */
package com.sellarel.cloud.upload;


import com.google.gson.JsonObject;
import com.sellarel.OtherPartsFixture;
import com.sellarel.TestBackend;
import com.sellarel.cloud.home.HomeSettingsFixture;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.upload.UpLoadHelper;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Attachment upload: a voice file queued as the chat screens queue it reaches the server
 * once, and its stored entry is marked done with the server's url.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadClientTest {

    @BeforeClass
    public static void startServer() {
        // Fetching the backend once before the test gives the upload a server to reach.
        TestBackend.get();
    }

    @Test
    public void queuedFileReachesTheServerOnce() throws Exception {
        Account account = HomeSettingsFixture.signIn("13900000702");
        File voice = new File(UpLoadHelper.getAudioFilePath("note-702.amr"));
        // Try-with-resources closes the file before it is queued, so all 1234 bytes are written
        // before the upload reads it.
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[1234]);
        }
        UpLoadHelper.queueUpload(account, voice.getPath(), "note-702.amr");

        // The upload runs asynchronously; one done entry means it finished once.
        assertTrue(TestBackend.waitFor(() -> UploadCache.queryOnlyPath(account, UploadEvent.STATUS_DONE, true).size() == 1));
        List<JsonObject> files = OtherPartsFixture.owned(TestBackend.get(), "file", account);
        assertEquals(1, files.size());
        // One server record whose size equals the bytes written.
        assertEquals(1234, files.get(0).get("size").getAsInt());
        // The cached entry's url must equal the url the server stored.
        assertEquals(files.get(0).get("url").getAsString(),
                UploadCache.queryOnlyPath(account, UploadEvent.STATUS_DONE, true).get(0).getUrl());
    }
}
