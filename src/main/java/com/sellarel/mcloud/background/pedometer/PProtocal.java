/*
 * Protocol for device 201 that turns command ids into byte commands and counts steps from the
 * samples in decoded replies. unpack decodes frames; for commands 1 and 2, bytesToString stores
 * each byte pair as a 12-bit signed value in rawData and replaces the detail with space-padded
 * decimal text. When the reply counter is a multiple of four, rawData is moved into
 * prePrograssData and analysis runs. getprocessedtdata picks the axis with the widest range and
 * sets the average threshold, and analysis smooths that axis and finds crossings. State carries
 * across calls: buffered samples, laststepindex, steptime and the run of steps, with totals going
 * to PedometerData.
 */
package com.sellarel.mcloud.background.pedometer;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.mcloud.background.util.IOUtils;

public class PProtocal implements IProtocal {
	private static final String TAG = "PProtocal";

	/**
	 * prePrograssData is read as interleaved x, y, z triples, so offset 3*i+k is axis k of sample
	 * i.
	 */
	private int[] rawData = new int[600];
	private int[] prePrograssData = new int[1000];
	private int rawDataLen = 0;
	private int prePrograssDataLen = 0;
	private int average = 0;
	private int laststepindex = 100;
	private int steptime = 0;
	private int stepsNumber = 0;
	private int analysisNumber = 0;

	@Override
	public byte[] pack(Request req) {
		int[] input = null;
		switch (req.command) {
		case 1:
			input = BluetoothUtils.MEASURE_CMD_START_TEST;
			break;
		case 2:
			input = BluetoothUtils.MEASURE_CMD_RESTART_TEST;
			break;
		case 3:
			input = BluetoothUtils.MEASURE_CMD_PAUSE_TEST;
			break;
		default:
			break;
		}
		// Command ids other than 1, 2 and 3 pack to null.
		return input != null ? BluetoothUtils.intArrayToByte(input) : null;
	}

	@Override
	public Reply[] unpack(int deviceNo, byte[] datas) {
		if (datas == null) {
			return null;
		}
		Reply[] replys = Decode.decode(datas, datas.length, 201);
		for (Reply reply : replys) {
			Log.i(TAG, "hgybcg: number:" + reply.number);
			if (reply.detail != null) {
				analysisNumber++;
				switch (reply.command) {
				case 1:
					reply.detail = bytesToString(reply.detail).getBytes();
					PedometerData.getInstance().setPackageNumber(reply.number);
					break;
				case 2:
					reply.detail = bytesToString(reply.detail).getBytes();
					PedometerData.getInstance().setPackageNumber(reply.number);
					break;
				default:
					break;
				}
			}
			// This runs for every reply, not only those with detail, so a reply without detail
			// while the counter is 0 also triggers analysis on whatever is buffered.
			if (analysisNumber % 4 == 0) {
				analysisNumber = 0;
				// The copy is clamped to the free space: with 990 values buffered and 30 in
				// rawData, only 10 are copied and the other 20 are dropped.
				int copyLen = Math.min(rawDataLen, prePrograssData.length
						- prePrograssDataLen);
				System.arraycopy(rawData, 0, prePrograssData,
						prePrograssDataLen, copyLen);
				prePrograssDataLen += copyLen;
				rawDataLen = 0;
				analysis();
			}
		}

		return replys;
	}

	private String bytesToString(byte[] buffer) {
		String commandNum = IOUtils.bytesToHexString(buffer);
		String steps = "";
		StringBuilder stringBuilder = new StringBuilder();
		// Each pair of bytes is one sample, low byte first; an odd trailing byte is ignored.
		for (int i = 0; i < buffer.length / 2; i++) {
			int jian = +intFromByte(buffer[2 * i]);
			int value = intFromTwoBytes(buffer, 2 * i, 2 * i + 1);
			if (rawDataLen + i < rawData.length) {
				rawData[rawDataLen + i] = value;
			}
			int step = +(buffer[2 * i] + (buffer[2 * i + 1] << 8));
			int step1 = 0xFFFF & intFromTwoBytes(buffer, 2 * i,
					2 * i + 1);
			String stepString = Integer.toHexString(step1).toUpperCase();
			steps = "" + value;
			stringBuilder.append(steps);
			// Pads each number to five characters: -123 is four characters, so one space follows
			// it.
			for (int j = 0; j < 5 - steps.length(); j++) {
				stringBuilder.append(" ");
			}
		}
		rawDataLen = Math.min(rawDataLen + buffer.length / 2, rawData.length);
		return stringBuilder.toString();
	}

	// 12-bit signed value: low byte at start, low nibble of bigend as high bits
	private int intFromTwoBytes(byte[] buffer, int start, int bigend) {

		// The sign comes from the top bit of the high byte, through an arithmetic shift. Example:
		// 0x8F with low byte 0xFF gives 15*256+255-4096 = -1, and 0x01 with low byte 0x10 gives
		// 272. Results range from -4096 to 4095.
		if ((buffer[bigend] >> 4) >= 0) {

			return (buffer[bigend] & 0xF) * 256
					+ intFromByte(buffer[start]);
		} else {
			return (buffer[bigend] & 0xF) * 256
					+ intFromByte(buffer[start]) - 4096;
		}
	}

	private void analysis() {
		int[] datas = getprocessedtdata();
		// The second call yields a separate array, so the last seven entries of fdatas keep
		// unsmoothed values.
		int[] fdatas = getprocessedtdata();
		int x = 0;
		for (int i = 0; i < datas.length - 7; i++) {
			x = 0;
			for (int j = i; j <= i + 7; j++) {
				x = x + datas[j];
			}
			// This is an eight-sample moving average starting at i; integer division truncates
			// toward zero.
			fdatas[i] = x / 8;
		}
		int peakIndex = 0;
		int valleyIndex = 0;
		int averageIndex = 0;
		Log.i(TAG, "hgybcg: processedData:" + arraytoString(datas));
		Log.i(TAG, "hgybcg: filterData:" + arraytoString(fdatas));
		// The scan stops eight before the end, so the unsmoothed tail is never tested.
		for (int i = 1; i < fdatas.length - 8; i++) {
			if ((fdatas[i] >= fdatas[i - 1]) && (fdatas[i] > fdatas[i + 1])) {
				peakIndex = i;
			}
			if ((fdatas[i] <= average) && (fdatas[i] > fdatas[i + 1])) {
				averageIndex = i;
			}

			if ((fdatas[i] <= fdatas[i - 1]) && (fdatas[i] < fdatas[i + 1])) {
				valleyIndex = i;
				// A step candidate is a valley at or below the average that follows a peak at or
				// above it; averageIndex falls back to the valley when no falling point came after
				// the peak.
				if ((fdatas[peakIndex] >= average) && (fdatas[i] <= average)) {
					if (averageIndex < peakIndex) {
						averageIndex = i;
					}
					Log.i(TAG, "hgybcg===================");
					Log.i(TAG, "hgybcg: peakIndex :" + peakIndex);
					Log.i(TAG, "hgybcg: peakIndexvalue :" + fdatas[peakIndex]);
					Log.i(TAG, "hgybcg: valleyIndex :" + valleyIndex);
					Log.i(TAG, "hgybcg: valleyIndexvalue :"
							+ fdatas[valleyIndex]);
					Log.i(TAG, "hgybcg: averageIndex :" + averageIndex);
					Log.i(TAG, "hgybcg: averageIndexvalue :"
							+ fdatas[averageIndex]);
					Log.i(TAG, "hgybcg===================");
					Log.i(TAG, "hgybcg: count:" + steptime);
					Log.i(TAG, "hgybcg: lastIndex:" + laststepindex);

					// The interval is the carried-over time plus the distance from the last
					// crossing. Example: at start, steptime 0, laststepindex 100 and averageIndex
					// 130 give 0-100+130 = 30, which is inside (10, 100).
					steptime = steptime - laststepindex + averageIndex;
					Log.i(TAG, "hgybcg: count:" + steptime);
					laststepindex = averageIndex;

					// Nothing is reported until five qualifying intervals in a row; the fifth adds
					// 5 at once and each later one adds 1. An out-of-range interval resets the
					// run.
					if ((steptime < 100) && (steptime > 10)) {
						stepsNumber++;
						if (stepsNumber == 5) {
							PedometerData.getInstance().addStepsNumber(
									stepsNumber);
						}
						if (stepsNumber > 5) {
							PedometerData.getInstance().addStepsNumber(1);
						}

					} else {
						stepsNumber = 0;
					}
					Log.i(TAG, "hgybcg: stepsNumber:" + stepsNumber);
					steptime = 0;
				}
			}
		}
		int totalData = 0;
		if (peakIndex > valleyIndex) {
			totalData = peakIndex;
		} else {
			totalData = valleyIndex;
		}
		// Drops everything before the later of the last peak and valley; totalData samples are
		// totalData*3 ints, and the remaining tail moves to the front.
		for (int k = 0; k < prePrograssDataLen - totalData * 3; k++) {
			prePrograssData[k] = prePrograssData[totalData * 3 + k];
		}
		// Carries the time since the last crossing into the next window. Example: totalData 150
		// and laststepindex 120 leave steptime 30 and laststepindex 0, so a crossing at 20 next
		// time gives 30-0+20 = 50.
		steptime = totalData - laststepindex;
		if (laststepindex > 0) {
			laststepindex = 0;
		} else {
			laststepindex = laststepindex - 100;
		}
		prePrograssDataLen = prePrograssDataLen - totalData * 3;
	}

	private int[] getprocessedtdata() {
		// The ±10000 start values lie outside the -4096..4095 range that intFromTwoBytes can
		// return.
		int xmax = -10000;
		int ymax = -10000;
		int zmax = -10000;
		int xmin = 10000;
		int ymin = 10000;
		int zmin = 10000;
		// An incomplete trailing triple is skipped.
		for (int i = 0; i < prePrograssDataLen / 3; i++) {
			if (prePrograssData[i * 3] > xmax) {
				xmax = prePrograssData[i * 3];
			}
			if (prePrograssData[i * 3] < xmin) {
				xmin = prePrograssData[i * 3];
			}
			if (prePrograssData[i * 3 + 1] > ymax) {
				ymax = prePrograssData[i * 3 + 1];
			}
			if (prePrograssData[i * 3 + 1] < ymin) {
				ymin = prePrograssData[i * 3 + 1];
			}
			if (prePrograssData[i * 3 + 2] > zmax) {
				zmax = prePrograssData[i * 3 + 2];
			}
			if (prePrograssData[i * 3 + 2] < zmin) {
				zmin = prePrograssData[i * 3 + 2];
			}
		}
		int directionX = (xmax - xmin);
		int directionY = (ymax - ymin);
		int directionZ = (zmax - zmin);
		int direction = 0;
		// Ties go to the later axis: if X and Y have equal ranges and exceed Z, Y is chosen.
		if (directionX > directionY) {
			if (directionX > directionZ) {
				average = (xmax + xmin) / 2;
				direction = 0;
			} else {
				average = (zmax + zmin) / 2;
				direction = 2;
			}
		} else {
			if (directionY > directionZ) {
				average = (ymax + ymin) / 2;
				direction = 1;
			} else {
				average = (zmax + zmin) / 2;
				direction = 2;
			}
		}
		Log.i(TAG, "hgybcg: group" + direction);
		Log.i(TAG, "hgybcg: average" + average);
		// With nothing buffered, every range is -20000, Z is chosen, average becomes 0 and an
		// empty array comes back, so analysis finds nothing.
		int[] datas = new int[prePrograssDataLen / 3];
		for (int i = 0; i < prePrograssDataLen / 3; i++) {
			datas[i] = prePrograssData[3 * i + direction];
		}
		return datas;
	}

	private String arraytoString(int[] datas) {
		String s = "";
		for (int i = 0; i < datas.length; i++) {
			s = s + datas[i] + " ";
		}
		return s;
	}

	private int intFromByte(byte b) {
		// Reads the byte as unsigned, 0 to 255.
		return b >= 0 ? b : 256 + b;
	}

	@Override
	public int getExpiration(int cmd) {
		switch (cmd) {
		default:
			return 5000;
		}
	}

	@Override
	public boolean isValid(int cmdFrom, int cmdTo) {
		// A reply matches a request only when the command ids are equal.
		return cmdFrom == cmdTo;
	}

	@Override
	public boolean isIgnore(int cmdFrom, int cmdTo) {
		switch (cmdFrom) {

		default:
			return false;
		}
	}

}
