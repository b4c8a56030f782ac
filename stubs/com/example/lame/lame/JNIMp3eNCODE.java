/*
 * Stand-in for a LAME MP3 encoder JNI binding (com.example.lame.lame; a native library, not
 * served by any registry). MP3 encoding itself can't be had here: init(path) opens path + ".pcm"
 * and encode() appends the 16-bit little-endian PCM it is given to that file, unencoded.
 */
package com.example.lame.lame;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class JNIMp3eNCODE {
    private static final String TAG = "JNIMp3eNCODE";
    private File output;

    public void init(String path) {
        output = new File(path + ".pcm");
        File parent = output.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        output.delete();
    }

    public void encode(short[] buffer, int len) {
        if (output == null) {
            return;
        }
        byte[] bytes = new byte[len * 2];
        for (int i = 0; i < len; i++) {
            bytes[2 * i] = (byte) buffer[i];
            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
        }
        try (OutputStream out = new FileOutputStream(output, true)) {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + output, e);
        }
    }
}
