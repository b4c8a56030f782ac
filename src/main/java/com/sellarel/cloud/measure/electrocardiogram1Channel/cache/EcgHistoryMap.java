/*
 * Tracks which minutes of an ECG recording are fully stored, keeping one bit per minute in
 * 180-byte bitmaps (1440 minutes) plus a per-minute mask of arrived seconds, all persisted through
 * three FileCache files. Stream seconds enter through onWave and fill the current minute's flags.
 * At second 59 the minute either gets its bit in savedMap or its mask goes into minuteLostMap.
 * getHoleMinute and getLostDetail choose a gap to request, and seconds answering that request come
 * back through onWaveSave to close it. open resets state and loads the files; release writes them
 * back and closes them.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.cache;

import android.os.Environment;

import com.sellarel.cloud.measure.electrocardiogram1Channel.util.BoolArrayUtils;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.ByteUtils;
import com.sellarel.cloud.measure.electrocardiogram1Channel.util.TimeFormat;
import com.sellarel.framework.FrameworkLog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EcgHistoryMap {

	// 连续60秒数据
	private byte[] savedMap = new byte[180];
	/**
	 * Same layout as savedMap: bit (minute % 8) of byte (minute / 8) stands for one minute, so
	 * minute 10 is bit 2 of byte 1. Here markSecond sets the bit once all 60 seconds of the minute
	 * have been seen, and flush writes it to net_hole.bin.
	 */
	private byte[] workingMap = new byte[180];

	// 历史数据请求的秒
	private int historySecond = -1;

	/**
	 * Last second index (0-59) of the range asked for by getLostDetail; requested seconds before
	 * it only update the stored mask, and the one at or past it closes the request.
	 */
	private int holeEnd = -1;
	// 历史数据过期时间

	private int expireSecond = 0;

	/**
	 * Per-second flags of the minute under request, loaded from its minuteLostMap mask by
	 * getLostDetail and filled in as requested seconds arrive.
	 */
	private boolean[] minuteFlags = new boolean[60];

	// 最后查询到的秒数
	private int lastSecond = 0;

	/**
	 * First second of the stream minute being tracked; a second whose minute start differs from it
	 * means a new minute has begun.
	 */
	private int minuteStart = 0;
	/**
	 * Seconds of the current stream minute that have arrived; packed into minuteLostMap when the
	 * minute ends with a gap.
	 */
	private boolean[] secondFlags = new boolean[60];
	/**
	 * Indexed by second % 3600, so it covers one hour; the 60 slots of a minute are cleared once
	 * that minute is complete.
	 */
	private boolean[] secondSeen = new boolean[3600];

	// 数据空洞大小

	private HashMap<Integer, Long> minuteLostMap = new HashMap<Integer, Long>();

	private FileCache holeFile = new FileCache();

	/**
	 * Holds a 4-byte entry count followed by 12-byte minute/mask entries.
	 */
	private FileCache mapFile = new FileCache();

	private FileCache netHoleFile = new FileCache();

	/**
	 * Told the minute number each time a requested minute is completed and its bit set in
	 * savedMap.
	 */
	public interface OnMinuteSavedListener {
		public void onMinuteSaved(int minute);
	}

	private enum MapMode {
		MODE10, MODE60
	}

	/**
	 * MODE10 caps each request at ten seconds and enters recovery as soon as a gap opens; MODE60
	 * is entered once modeSwitchCount exceeds 12, and any gap or failed request there returns to
	 * MODE10.
	 */
	private MapMode mode = MapMode.MODE10;

	private OnMinuteSavedListener listener;

	private static EcgHistoryMap instance;

	private EcgHistoryMap() {
	}

	/**
	 * Created on the first call and shared by every later caller.
	 */
	public static EcgHistoryMap getInstance() {
		if (instance == null) {
			instance = new EcgHistoryMap();
		}
		return instance;
	}

	/**
	 * True while a gap in the current stream minute is being filled; getHoleMinute then offers the
	 * current minute instead of scanning savedMap.
	 */
	private boolean recovering = false;
	/**
	 * Second range within the minute of the recovery request and the stream second after which it
	 * is given up; lostFrom is -1 when recovery has started but no range is outstanding.
	 */
	private int lostFrom = 0, lostTo = 0, lostExpire = 0;

	// 统计
	private int modeSwitchCount = 0;

	/**
	 * Clears the in-memory state, then loadFiles reads back what earlier sessions with the same
	 * measureTime stored, so a reopened recording continues from its saved maps.
	 */
	public void open(long measureTime, OnMinuteSavedListener listener) {

		this.listener = listener;

		Arrays.fill(savedMap, (byte) 0);
		Arrays.fill(workingMap, (byte) 0);
		historySecond = -1;
		Arrays.fill(minuteFlags, false);
		lastSecond = 0;
		minuteStart = 0;
		recovering = false;
		lostFrom = 0;
		lostTo = 0;
		lostExpire = 0;
		mode = MapMode.MODE10;
		Arrays.fill(secondFlags, false);
		Arrays.fill(secondSeen, false);
		minuteLostMap.clear();
		holeFile.open(getFilePath(4, measureTime), 180);
		// 17284 = 4-byte count + 1440 entries of 12 bytes, one for each minute the 180-byte
		// bitmaps can hold.
		mapFile.open(getFilePath(5, measureTime), 17284);
		netHoleFile.open(getFilePath(6, measureTime), 180);
		// get data from file
		loadFiles();
	}

	/**
	 * Writes both bitmaps and the minute map before closing; the order matters because
	 * FileCache.write does nothing once the file is closed.
	 */
	public void release() {
		flush();
		// 已存分钟和丢失的毫秒
		saveMinuteMap();
		holeFile.close();
		mapFile.close();
		netHoleFile.close();
	}

	public void flush() {
		holeFile.write(0, savedMap);
		netHoleFile.write(0, workingMap);
	}

	/**
	 * Rewrites from offset 0: the count at 0, entries from 4. Bytes left over from a longer
	 * earlier write remain in the file but are ignored, since loadFiles reads only count entries.
	 */
	public void saveMinuteMap() {
		// 丢失记录数
		int count = minuteLostMap.size();
		mapFile.write(0, ByteUtils.intToBytes(count));
		if (count > 0) {
			// 写入具体内容
			byte[] minuteBytes = buildMinuteBytes();
			mapFile.write(4, minuteBytes);
		}
	}

	/**
	 * A new or short file reads as zeros for the missing bytes (see FileCache.read), so a fresh
	 * recording starts with empty bitmaps and a count of 0.
	 */
	public void loadFiles() {
		savedMap = holeFile.read(0, 180);
		workingMap = netHoleFile.read(0, 180);
		int count = ByteUtils.readInt(mapFile.read(0, 4), 0);
		if (count > 0)
			restoreMinuteMap(mapFile.read(4, count * 12));
	}

	/**
	 * Each entry takes 12 bytes: the minute as an int at step*12, then its 64-bit mask of arrived
	 * seconds at step*12+4. Returns null for an empty map, a case saveMinuteMap never writes.
	 */
	private byte[] buildMinuteBytes() {
		byte[] result;
		int count = minuteLostMap.size();
		if (count == 0)
			return null;
		result = new byte[count * 12];
		int step = 0;
		for (Map.Entry<Integer, Long> e : minuteLostMap.entrySet()) {
			int k = e.getKey();
			long v = e.getValue();
			ByteUtils.writeInt(k, result, step * 12);
			ByteUtils.writeLong(v, result, step * 12 + 4);
			step++;
		}
		return result;
	}

	/**
	 * Reads entries back in the same 12-byte layout; a repeated minute keeps its last mask.
	 */
	private void restoreMinuteMap(byte[] map) {
		if (map.length == 0)
			return;
		for (int step = 0; step < map.length; step = step + 12) {
			int k = ByteUtils.readInt(map, step);
			long v = ByteUtils.readLong(map, step + 4);
			minuteLostMap.put(k, v);
		}
	}

	/**
	 * Scans from the last byte down and returns the highest byte index (not a minute) where the
	 * two bitmaps differ, or -1 when they match; revertMinute takes that same byte index.
	 */
	public int findFirstDiffMinute() {
		for (int i = 180; --i >= 0;) {
			if (workingMap[i] != savedMap[i]) {
				return i;
			}
		}
		return -1;
	}

	public void revertMinute(int minute) {
		workingMap[minute] = savedMap[minute];
	}

	public void setHoleBit(int minute) {
		int j = minute / 8, k = minute % 8;
		workingMap[j] = (byte) ((1 << k) | workingMap[j]);
	}

	/**
	 * Records a received second and, once all 60 seconds of its minute within the hour are seen,
	 * marks the minute in workingMap and clears those slots. Example: second 3725 maps to slot
	 * 125, whose minute spans slots 120-179, and sets the bit for minute 62.
	 */
	public void markSecond(int second) {
		int second0 = second % 3600;
		secondSeen[second0] = true;

		// 拼分钟
		int minute0Second = second0 - (second0 % 60);
		boolean markMinute = true;
		for (int k = 0; k < 60; k++) {
			if (!secondSeen[minute0Second + k]) {
				markMinute = false;
				break;
			}
		}
		if (markMinute) {
			setHoleBit(second / 60);
			// ResetBooleanArray
			for (int k = 0; k < 60; k++) {
				secondSeen[minute0Second + k] = false;
			}
		}
	}

	/**
	 * Counts set bits in savedMap, that is, minutes recorded as fully stored.
	 */
	public int countHoleMinutes() {
		int count = 0;
		for (int i = 0; i < savedMap.length; i++) {
			byte b = savedMap[i];
			for (int abit = 0; abit < 8; abit++) {
				if ((b & 1 << abit) != 0) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the minute to request next, or -1. Nothing is offered while a request or a recovery
	 * range is open; during recovery the current minute is returned; otherwise savedMap is walked
	 * backward from the minute before lastSecond's. Example: lastSecond 125 checks minute 1 (bit 1
	 * of byte 0) and returns 1 if that bit is clear, else tries minute 0.
	 */
	public int getHoleMinute() {

		// 有发起数据请求的情况,暂时不决定后续数据请求情况
		if (historySecond >= 0) {
			FrameworkLog.logVerbose("dcg map", "data map mHisSecond = " + historySecond);
			return -1;
		}
		if (recovering && lostFrom >= 0) {
			FrameworkLog.logVerbose("dcg map", "data map CurrentLost [ " + lostFrom + "," + lostTo + "]");
			return -1;
		}
		// 查找第一个未存储完整的[分钟]
		int minuteIndex = lastSecond / 60;
		if (recovering) {
			return minuteIndex;
		}
		// Skips the minute still being filled. Before second 60 this yields -1, giving byteIndex 0
		// and bitIndex -1, so no bit is checked and -1 is returned.
		minuteIndex--;
		int byteIndex = minuteIndex / 8;
		int bitIndex = minuteIndex % 8;
		for (int i = byteIndex; i >= 0; i--) {
			int k = 0xFF & savedMap[i];
			for (int j = bitIndex; j >= 0; j--) {
				if (((k >> j) & 1) == 0) {
					int fetchMinute = i * 8 + j;
					FrameworkLog.logVerbose("dcg map", "data map getHoleMinute =[" + fetchMinute + "]");
					return fetchMinute;
				}
			}
			// Lower bytes are scanned from their top bit.
			bitIndex = 7;
		}
		return -1;
	}

	/**
	 * True if any of seconds 0 to second-1 of the stream minute has not arrived.
	 */
	private boolean hasMissingSecond(int second) {
		for (int i = 0; i < second; i++) {
			if (!secondFlags[i])
				return true;
		}
		return false;
	}

	/**
	 * Returns the second range to request, packed as (from << 8) | to, and arms the state that
	 * consumes the reply. The span is capped at ten seconds during recovery and in MODE10: from
	 * 12, to 30 becomes 12..21, packed as 0x0C15, expiring at lastSecond + (int)(12 + 9 * 1.5) =
	 * lastSecond + 25.
	 */
	public Short getLostDetail(int minute) {
		Short detail = (short) 0;
		if (recovering) {
			byte from = (byte) BoolArrayUtils.firstIndex(secondFlags, false);
			byte to = (byte) BoolArrayUtils.lastIndex(secondFlags, false);
			if (to - from > 9)
				to = (byte) (from + 9);
			detail = new Short((short) ((from << 8) | to));
			lostFrom = from;
			lostTo = to;
			lostExpire = lastSecond
					+ (int) (from + (to - from) * 1.5);
		} else {
			// 默认所有没有丢失
			historySecond = minute * 60;

			// The fill is overwritten: unpackBits sets each of the 60 flags from the mask, and a
			// minute without an entry gets mask 0, so every second counts as missing.
			Arrays.fill(minuteFlags, true);
			Long r = minuteLostMap.get(minute);
			if (r == null)
				r = 0L;
			unpackBits(r, minuteFlags);

			byte from = (byte) BoolArrayUtils.firstIndex(minuteFlags, false);
			byte to = (byte) BoolArrayUtils.lastIndex(minuteFlags, false);

			// A negative from cancels the request and returns 0.
			if (from < 0) {
				historySecond = -1;
				return 0;
			}
			FrameworkLog.logVerbose("dcg map", "data map + getHoleMinute detail=[" + from + "," + to + "]");
			if (mode == MapMode.MODE10 && to - from > 9)
				to = (byte) (from + 9);
			FrameworkLog.logVerbose("dcg map", "data map - getHoleMinute detail=[" + from + "," + to + "]");
			detail = new Short((short) ((from << 8) | to));
			// 与lost记录延展后的区间对应
			holeEnd = to;
			// expireSecond is compared with stream seconds in onWaveSave10 and onWaveSave60, which
			// drop the request once it is passed.
			expireSecond = lastSecond
					+ (int) (from + (to - from) * 1.5);
		}
		return detail;
	}

	/**
	 * Copies bit i into target[i] for i below min(length, 64), overwriting each of those flags.
	 */
	private void unpackBits(long bits, boolean[] target) {
		int end = Math.min(target.length, 64);
		for (int i = 0; i < end; i++)
			if (((bits >> i) & 1) > 0)
				target[i] = true;
			else
				target[i] = false;
	}

	/**
	 * Inverse of unpackBits: a 60-flag array yields a mask in bits 0-59.
	 */
	private Long packBits(boolean[] source) {
		Long result = 0L;
		int end = Math.min(source.length, 64);
		for (int i = 0; i < end; i++)
			if (source[i])
				result = result | (1L << i);
		return result;
	}

	/**
	 * 每次收到缓存处构建用
	 */
	public void onWave(int episode) {
		// Stream seconds go to the handler of the current mode.
		switch (mode) {
		case MODE10:
			onWaveSave10(episode);
			break;
		case MODE60:
			onWaveSave60(episode);
			break;
		}
	}

	/**
	 * 每次保存处构建用
	 */
	public void onWaveSave(int second) {
		// Seconds answering a request go to the handler of the current mode.
		switch (mode) {
		case MODE10:
			onSecond10(second);
			break;
		case MODE60:
			onHisWave60(second);
			break;
		}
	}

	/**
	 * Handles a requested second in MODE10. During recovery it marks the stream minute's flags;
	 * the second equal to lostTo closes the range, and recovery ends when the from index now lies
	 * past lastSecond's position in the minute. Otherwise a second inside the requested minute is
	 * marked and checked against holeEnd.
	 */
	public void onSecond10(int second) {
		if (recovering) {
			int secondIndex = second % 60;
			secondFlags[secondIndex] = true;

			
			if (secondIndex == lostTo) {
				lostFrom = -1;
				lostExpire = -1;
				if (BoolArrayUtils.firstIndex(secondFlags, false) > (lastSecond % 60)) {
					lastFinishedMinute = lastSecond / 60;
					justRecovered = true;
					recovering = false;
					modeSwitchCount++;
					// Counted successes here and in the request branch switch to MODE60 on the
					// 13th.
					if (modeSwitchCount > 12) {
						mode = MapMode.MODE60;
						modeSwitchCount = 0;
					}
				}
				
			}
		} else if (historySecond >= 0 && second >= historySecond && second < historySecond + 60) {
			int secondIndex = second % 60;
			minuteFlags[secondIndex] = true;
			int minuteIndex = historySecond / 60;
			// Seconds before holeEnd only persist the updated mask, so what has arrived survives a
			// reload through loadFiles.
			if (secondIndex < holeEnd) {// 不完整的分钟，查询具体异常数据区间
				Long detail = packBits(minuteFlags);
				minuteLostMap.put(minuteIndex, detail);
				saveMinuteMap();
			} else {// 完整的分钟
				// In this branch the minute counts as finished: its entry is removed, its savedMap
				// bit set, the listener told and the bitmaps flushed.
				if (!BoolArrayUtils.isComplete(minuteFlags, false)) {
					minuteLostMap.remove(minuteIndex);

					int mid = minuteIndex / 8;
					savedMap[mid] = (byte) (savedMap[mid] | (1 << (minuteIndex % 8)));
					listener.onMinuteSaved(minuteIndex);
					flush();
					FrameworkLog.logVerbose("dcg map", "data map finished minute=" + minuteIndex);
					modeSwitchCount++;
					if (modeSwitchCount > 12) {
						mode = MapMode.MODE60;
						modeSwitchCount = 0;
					}

				} else {
					byte from = (byte) BoolArrayUtils.firstIndex(minuteFlags, false);
					byte to = (byte) BoolArrayUtils.lastIndex(minuteFlags, false);
					// A failure whose from index lies beyond the requested range still counts
					// toward MODE60.
					if (from > holeEnd) {
						modeSwitchCount++;
					}

					FrameworkLog.logVerbose("dcg map", String.format(
							"data map finished minute= %d,failed in [ %d, %d ], mLostDetail = 0x%xl", minuteIndex,
							from, to, minuteLostMap.get(minuteIndex)));
				}
				// The request ends at or past holeEnd whatever the outcome, freeing getHoleMinute
				// to pick the next gap.
				historySecond = -1;
			}
		}

	}

	/**
	 * Handles a stream second in MODE10; seconds earlier than lastSecond are logged and dropped.
	 * Outside recovery it fills secondFlags, starts recovery when a gap opens, and at second 59
	 * stores the minute's bit or mask. During recovery, a minute change or second 59 saves the
	 * flags collected so far as the minute's mask and ends recovery.
	 */
	public void onWaveSave10(int episode) {
		FrameworkLog.logVerbose("dcg map", "onWaveSave10 second=" + episode);

		// 预测是否结束了区间
		int index = episode % 60;
		// First second of the episode's minute: episode 125 gives index 5 and minuteEpisode 120.
		int minuteEpisode = episode - index;
		if (episode < lastSecond) {
			FrameworkLog.logError("EcgHistoryMap", "err wave come");
			return;
		}

		lastSecond = episode;

		if (recovering) {
			// The stream has moved to a new minute, so the old minute's flags become its mask and
			// are copied into minuteFlags, and the new minute starts with only the current second
			// marked.
			if (minuteEpisode != minuteStart) {
				// store
				recovering = false;

				int mapIndex = minuteStart / 60;
				Long detail = packBits(secondFlags);
				minuteLostMap.put(mapIndex, detail);
				saveMinuteMap();

				FrameworkLog.logVerbose("EcgHistoryMap", String.format("data map save on mSaveSecond diff  history map = 0x%xl", detail));
				// 之前存好的数据
				System.arraycopy(secondFlags, 0, minuteFlags, 0, secondFlags.length);
				// 刚判断出有效的旧数据
				Arrays.fill(secondFlags, false);
				secondFlags[index] = true;
				minuteStart = minuteEpisode;
			} else {
				if (index < 59) {
					secondFlags[index] = true;
					// Past lostExpire the range is given up, letting getHoleMinute issue a new
					// one.
					if (lastSecond > lostExpire) {
						lostFrom = -1;
						lostExpire = -1;
					}
				} else if (index == 59) {
					recovering = false;

					int mapIndex = minuteStart / 60;
					Long detail = packBits(secondFlags);
					minuteLostMap.put(mapIndex, detail);
					saveMinuteMap();

					FrameworkLog.logVerbose("EcgHistoryMap", String.format("data map save on end history map = 0x%x", detail));
					// 之前存好的数据
					System.arraycopy(secondFlags, 0, minuteFlags, 0, secondFlags.length);
					// 刚判断出有效的旧数据
					Arrays.fill(secondFlags, false);
					// minuteStart becomes the first second of the next minute, e.g. 120 after
					// second 119.
					minuteStart = episode + 1;
				}
			}

		} else {
			// switch to another
			if (minuteEpisode != minuteStart) {
				minuteStart = minuteEpisode;
				Arrays.fill(secondFlags, false);
				secondFlags[index] = true;
			} else {
				// same to another
				if (index == 0) {
					// new
					minuteStart = episode;
					Arrays.fill(secondFlags, false);
					secondFlags[0] = true;
				}
				// added one
				else if (index < 59) {
					secondFlags[index] = true;
					byte from = (byte) BoolArrayUtils.firstIndex(secondFlags, false);

					if (from >= 0) {
						// Recovery starts when from lies before the current ten-second block: at
						// index 23 the block starts at 20, so from 15 triggers it while from 21
						// does not yet.
						if (from < index - (index % 10)) {
							// 丢十秒
							recovering = true;
							// With lostFrom -1 and no pending request, getHoleMinute returns the
							// current minute.
							lostFrom = -1;
							historySecond = -1;
						}
					}
				}
				// end
				else if (index == 59) {
					secondFlags[index] = true;
					int mapIndex = episode / 60;
					// A true result stores the minute's mask in minuteLostMap for later requests;
					// a false one marks the minute in savedMap.
					if (BoolArrayUtils.isComplete(secondFlags, false)) {
						byte from = (byte) BoolArrayUtils.firstIndex(secondFlags, false);
						byte to = (byte) BoolArrayUtils.lastIndex(secondFlags, false);
						Long detail = packBits(secondFlags);
						minuteLostMap.put(mapIndex, detail);
						saveMinuteMap();
						FrameworkLog.logVerbose("dcg map", "data map 10 [" + mapIndex / 8 + "], lost =[" + from + ","
								+ to + "]" + mapIndex);
					} else {
						int mid = mapIndex / 8;
						savedMap[mid] = (byte) (savedMap[mid] | (1 << mapIndex % 8));
						FrameworkLog.logVerbose("dcg map", "data map 10 [" + mid + "]=" + savedMap[mid] + "of"
								+ mapIndex);
						flush();
					}

					Arrays.fill(secondFlags, false);
					minuteStart = episode + 1;

					if (modeSwitchCount > 12) {
						mode = MapMode.MODE60;
						modeSwitchCount = 0;
					}

				}
			}
		}
		// Drops a request whose reply window, set by getLostDetail, has passed.
		if (episode > expireSecond) {
			historySecond = -1;
		}

	}

	/**
	 * Handles a requested second in MODE60 like the request branch of onSecond10, except that a
	 * failed minute returns to MODE10 instead of counting toward a switch.
	 */
	public void onHisWave60(int second) {
		if (historySecond >= 0 && second >= historySecond && second < historySecond + 60) {
			int index = second % 60;
			minuteFlags[index] = true;
			int minuteIndex = historySecond / 60;
			FrameworkLog.logVerbose("dcg map", "data map his data recved second =" + second + ",index=" + index);
			if (index < holeEnd) {// 不完整的分钟，查询具体异常数据区间
				Long detail = packBits(minuteFlags);
				minuteLostMap.put(minuteIndex, detail);
				saveMinuteMap();
			} else {// 完整的分钟
				if (!BoolArrayUtils.isComplete(minuteFlags, false)) {
					minuteLostMap.remove(minuteIndex);

					int mid = minuteIndex / 8;
					savedMap[mid] = (byte) (savedMap[mid] | (1 << minuteIndex % 8));
					FrameworkLog.logVerbose("dcg map", "data map finished minute=" + minuteIndex);
					listener.onMinuteSaved(minuteIndex);
					flush();
				} else {
					FrameworkLog.logVerbose("dcg map", "data map finished minute=" + minuteIndex + ",failed in "
							+ BoolArrayUtils.firstIndex(minuteFlags, false));
					mode = MapMode.MODE10;
				}
				historySecond = -1;
			}
		}
	}

	/**
	 * Handles a stream second in MODE60. It never starts recovery: any earlier second missing from
	 * the minute switches back to MODE10, and second 59 stores the minute as in MODE10. Seconds
	 * older than lastSecond are not rejected.
	 */
	public void onWaveSave60(int second) {
		FrameworkLog.logVerbose("dcg map", "onWaveSave second=" + second);
		// 预测是否结束了区间
		lastSecond = second;
		int index = second % 60;
		if (index == 0) {
			// new
			minuteStart = second;
			Arrays.fill(secondFlags, false);
			secondFlags[0] = true;
		} else if (index < 59) {
			// added one

			int minuteEpisode = second - index;
			if (minuteEpisode != minuteStart) {
				minuteStart = minuteEpisode;
				Arrays.fill(secondFlags, false);
			}
			secondFlags[index] = true;
			if (hasMissingSecond(index)) {
				mode = MapMode.MODE10;
			}
		} else if (index == 59) {
			// end
			secondFlags[index] = true;
			int mapIndex = second / 60;
			if (BoolArrayUtils.isComplete(secondFlags, false)) {

				byte from = (byte) BoolArrayUtils.firstIndex(secondFlags, false);
				byte to = (byte) BoolArrayUtils.lastIndex(secondFlags, false);
				Long detail = packBits(secondFlags);
				minuteLostMap.put(mapIndex, detail);
				saveMinuteMap();
				FrameworkLog.logVerbose("dcg map", "data map [" + mapIndex / 8 + "], lost =[" + from + "," + to + "]"
						+ mapIndex);
			} else {

				int mid = mapIndex / 8;
				savedMap[mid] = (byte) (savedMap[mid] | (1 << mapIndex % 8));
				flush();
				FrameworkLog
						.logVerbose("dcg map", "data map [" + mid + "]=" + savedMap[mid] + "of" + mapIndex);
			}
			Arrays.fill(secondFlags, false);
			minuteStart = second + 1;
		}
		if (second > expireSecond) {
			historySecond = -1;
		}
	}

	private int lastFinishedMinute = -1;
	private boolean justRecovered = false;

	/**
	 * Builds <external storage>/sellarel/ecg/<formatted measureTime>/ and creates it if needed;
	 * types 4, 5 and 6 give hole.bin, map.bin and net_hole.bin, any other type null.
	 */
	private String getFilePath(int type, long measureTime) {
		String content = null;
		String timeDir = TimeFormat.formatDateTimeUnderscore(measureTime);
		String path = Environment.getExternalStorageDirectory().getPath() + "/sellarel/ecg/" + timeDir + "/";
		String filePath = null;
		
		if (path != null) {
			new File(path).mkdirs();
		}
		switch (type) {
		case 4: {
			content = "hole";
			filePath = path + content + ".bin";
			break;
		}

		case 5: {
			content = "map";
			filePath = path + content + ".bin";
			break;
		}
		case 6: {
			content = "net_hole";
			filePath = path + content + ".bin";
			break;
		}
		}

		return filePath;
	}
}
