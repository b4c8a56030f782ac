/*
 * Wraps one RandomAccessFile in read-write mode with a byte limit set at open. Each method does
 * nothing or returns null when the file failed to open or has been closed. I/O errors are caught
 * and printed rather than thrown, so callers cannot tell a failed write from a good one.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.util.Log;


import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileCache {

	private RandomAccessFile file;

	private int limit = 0;

	public void open(String path, int maxSize) {
		try {
			Log.v("FileCache", "read count path = " + path);
			limit = maxSize;
			// Mode rw creates the file when it does not exist.
			file = new RandomAccessFile(path, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A write that would end past limit is dropped silently.
	 */
	public void write(int offset, byte[] bytes) {
		if (bytes.length + offset > limit)
			return;
		if (file == null)
			return;
		try {
			file.seek(offset);
			file.write(bytes);
			Log.v("FileCache", "write for read count data[0]=" + bytes[0] + "offset=" + offset + "size="
					+ bytes.length);
			Log.v("FileCache", "write file offset =" + offset);

		} catch (IOException e) {
			e.printStackTrace();
			Log.v("FileCache", "write file offset failed..." + offset);

		}
	}

	/**
	 * Returns null when offset + len exceeds limit. Bytes past the end of the file stay zero in
	 * the new buffer, so an empty file reads as all zeros.
	 */
	public byte[] read(int offset, int len) {
		if (offset + len > limit)
			return null;
		if (file == null)
			return null;
		byte[] data = new byte[len];
		try {
			file.seek(offset);
			int count = file.read(data);
			Log.v("FileCache", "read count = " + count + "data[0]=" + (len > 0 ? String.valueOf(data[0]) : "none"));
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("FileCache", "read count = " + e);
		}
		return data;
	}

	/**
	 * Reads from offset to the file's current end; null for an empty file, an offset past the end,
	 * or a file grown beyond limit, since read enforces it.
	 */
	public byte[] readFrom(int offset) {
		if (offset > limit)
			return null;
		if (file == null)
			return null;
		byte[] data = null;
		try {
			long len = file.length();
			if (len == 0)
				return null;
			if (len < offset)
				return null;
			data = read(offset, (int) (len - offset));
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("FileCache", "read count = " + e);
		}
		return data;
	}

	/**
	 * Appends at the current end without checking limit.
	 */
	public void append(byte[] bytes) {
		if (file == null)
			return;
		try {
			long offset = file.length();
			file.seek(offset);
			file.write(bytes);
			Log.v("FileCache", "appendFile for read count data[0]=" + bytes[0] + "offset=" + offset + "size="
					+ bytes.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing file turns later calls into no-ops.
			file = null;
		}
	}
}
