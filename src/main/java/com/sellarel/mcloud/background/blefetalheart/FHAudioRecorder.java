/*
 * Writes 16-bit sample blocks into a new timestamped .wav file under the storage path. record()
 * builds the path, opens buffered streams and writes the FHWaveHeader bytes first. recordData then
 * appends each block as little-endian bytes while the recording flag is set. cancelRecord closes
 * the streams and, only if closing succeeded, reopens the file with RandomAccessFile to patch the
 * two size fields in place. The public methods are synchronized on the instance, so a write and a
 * close never interleave.
 */
package com.sellarel.mcloud.background.blefetalheart;

import android.annotation.SuppressLint;
import android.util.Log;

import com.buihha.audiorecorder.StorageUtil;
import com.sellarel.mcloud.background.util.IOUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FHAudioRecorder {

    /**
     * Set only after the file is open, so recordData and cancelRecord ignore calls made before a
     * successful record().
     */
    private volatile boolean mIsRecording = false;

    private FileOutputStream mFileOutputStream;
    private DataOutputStream mDataOutputStream;

    /**
     * Kept after the streams close because rewriteHeader reopens the file by this path.
     */
    private String mPath;

    /**
     * 开始录音
     * 
     * @return 录音文件路径；已在录音中或打开文件失败时返回null
     */
    public synchronized String record() {
        // Returning early keeps a second call from replacing the streams of a recording that is
        // still open.
        if (mIsRecording) {
            return null;
        }

        mPath = generateFilePath();
        if (!openWave(mPath)) {
            return null;
        }

        mIsRecording = true;
        // The header goes out before any samples; its size fields are corrected by rewriteHeader
        // when recording stops.
        writeHeader();
        return mPath;
    }

    public synchronized void cancelRecord() {
        if (!mIsRecording) {
            return;
        }

        // The header is patched only after a clean close, so all buffered bytes are on disk before
        // the file length is read.
        boolean result = closeWave();
        if (result) {
            rewriteHeader();
        }

        mIsRecording = false;
    }

    public synchronized void recordData(short[] data) {
        if (!mIsRecording) {
            return;
        }
        try {
            mDataOutputStream.write(IOUtils.shortArrayToLeByteArray(data, 0, data.length));
            // Flushing after every block keeps the on-disk length in step with what has been
            // written.
            mDataOutputStream.flush();
            Log.i("FHAudioplayer", "ouputstream size = " + mDataOutputStream.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String generateFilePath() {
        // 创建目录
        String root = StorageUtil.getStoragePath() + "/sellarel/media";
        File rootDir = new File(root);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // The name is the media directory, a fixed prefix, the formatted local time and ".wav", so
        // two recordings started in the same second get the same path.
        String path = root + "/心云胎心";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH-mm-ss");
        path += dateFormat.format(new Date());
        path += ".wav";
        return path;
    }

    private boolean openWave(String path) {
        try {
            File file = new File(path);
            // Deleting a file of the same name makes the recording start from an empty file.
            if (file.exists()) {
                file.delete();
            }

            mFileOutputStream = new FileOutputStream(file);
            mDataOutputStream = new DataOutputStream(new BufferedOutputStream(mFileOutputStream));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized boolean closeWave() {
        try {
            if (mDataOutputStream != null) {
                mDataOutputStream.flush();
                mDataOutputStream.close();
                mDataOutputStream = null;
            }

            if (mFileOutputStream != null) {
                mFileOutputStream.flush();
                mFileOutputStream.close();
                mFileOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private boolean writeHeader() {
        FHWaveHeader header = new FHWaveHeader();
        try {
            byte[] data = header.getHeader();
            mDataOutputStream.write(data);
            mDataOutputStream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void rewriteHeader() {
        RandomAccessFile wavFile = null;
        try {
            try {
                wavFile = new RandomAccessFile(mPath, "rw");
                final long audfileLength = wavFile.length();
                // A file shorter than 44 bytes has no complete header to patch, so it is left as
                // is.
                if (audfileLength < 44) {
                    return;
                }

                Log.e("FHAudioplayer", "audfileLength = " + audfileLength);
                wavFile.seek(4); // to update dwSize field of RIFF header
                // The RIFF size excludes its first 8 bytes and the data size excludes the 44-byte
                // header; a 8044-byte file gets 8036 and 8000.
                wavFile.write(IOUtils.intToLeBytes((int)(audfileLength - 8)));
                wavFile.seek(40);// to update dwDataSize field of data
                wavFile.write(IOUtils.intToLeBytes((int)(audfileLength - 44)));
                wavFile.close();
            } finally {
                if (wavFile != null) {
                    try {
                        wavFile.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
