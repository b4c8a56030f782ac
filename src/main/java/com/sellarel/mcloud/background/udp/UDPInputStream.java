/*
 * Queues received datagram bytes as frames of at most 256 bytes and lets a reader drain them in
 * arrival order. injectData runs on the receiver thread, while read, available and reset run on
 * the reader side. All four lock mFrames, so splitting and draining never interleave.
 */
package com.sellarel.mcloud.background.udp;

import com.sellarel.mcloud.background.ecg.EcgLogReporter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class UDPInputStream extends InputStream {
	private int MAX_LEN = 256;

	private byte[] mReceived = new byte[MAX_LEN];
	private ArrayList<byte[]> mFrames = new ArrayList<byte[]>();

	private EcgLogReporter mLogger = EcgLogReporter.getInstance();

	UDPInputStream() {
	}

	/**
	 * A 600-byte datagram becomes three frames of 256, 256 and 88 bytes.
	 */
	public void injectData(byte[] data) {
		synchronized (mFrames) {
			int len = data.length;

			while (len > 0) {
				if (len > MAX_LEN) {
					byte[] buf = new byte[MAX_LEN];
					// data.length - len is the offset of the first byte not yet queued.
					System.arraycopy(data, data.length - len, buf, 0, MAX_LEN);
					mFrames.add(buf);
					len -= MAX_LEN;
				} else {
					byte[] buf = new byte[len];
					System.arraycopy(data, data.length - len, buf, 0, len);
					mFrames.add(buf);
					len = 0;
				}
			}
		}
	}

	@Override
	public int read() throws IOException {
		return 0;
	}

	@Override
	public int available() throws IOException {
		int numbytes = 0;
		synchronized (mFrames) {
			if (mFrames.size() != 0) {
				for (byte[] buf : mFrames) {
					numbytes += buf.length;
				}
			}
		}
		return numbytes;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
			throws IOException {
		synchronized (mFrames) {
			// Returns 0 rather than blocking or returning -1, so callers must poll.
			if (mFrames.size() == 0) {
				return 0;
			}
			int count = 0;
			int num = mFrames.size();
			// Each full frame is removed from the front, so get(0) is always the next frame. With
			// frames of 256 and 88 bytes and length 300, the first frame is copied whole, 44 bytes
			// come from the second, and its other 44 bytes stay queued.
			for (int i = 0; i < num; i++) {
				byte[] frame = mFrames.get(0);
				int remain = length - count;
				int copynum = Math.min(remain, frame.length);
				System.arraycopy(frame, 0, buffer, offset + count, copynum);
				count += copynum;
				if (copynum != frame.length) {
					// 没有复制完毕
					byte[] remainBuffer = new byte[frame.length - copynum];
					System.arraycopy(frame, copynum, remainBuffer, 0,
							frame.length - copynum);
					// The unread tail replaces the frame at the front, which keeps byte order for
					// the next read.
					mFrames.set(0, remainBuffer);

					break;
				}
				mFrames.remove(0);
			}
			return count;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		synchronized (mFrames) {
			// Clearing the queue discards every byte that has not yet been read.
			Arrays.fill(mReceived, (byte) 0);
			mFrames.clear();
		}
	}
	
	@Override
	public void close() {
		// do nothing
	}
}
