/*
 * Reads a whole text asset into one string through a single shared instance.
 */
package com.sellarel.widget.picker;

import android.content.Context;
import android.content.res.AssetManager;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 从assets目录读取文本
 */
public final class AssetTextReader {
    public static final AssetTextReader INSTANCE = new AssetTextReader();

    private AssetTextReader() {
    }

    /**
     * Lines are joined with no separators. On an IO error the stack trace is printed and whatever
     * was read so far is returned. The result is therefore never null, and it is empty if the
     * asset could not be opened. Try-with-resources closes the reader either way.
     */
    public final String readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager assets = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(assets.open(fileName)))) {
            StringBuilder builder;
            // append returns the builder itself, never null, so builder only serves as the flag
            // that ends the loop at end of stream.
            do {
                String line = bf.readLine();
                if (line != null) {
                    builder = sb.append(line);
                } else {
                    builder = null;
                }
            } while (builder != null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
