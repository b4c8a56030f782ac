package com.sellarel.cloud.base.util;

import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the voice prompt of a measurement result: the raw clips to play in turn, one per digit
 * and decimal point of each value, with a pause clip between two values.
 */
public class VoicePromptBuilder {

	private static final int[] DIGITS = { R.raw.bpbs_voice_0, R.raw.bpbs_voice_1, R.raw.bpbs_voice_2, R.raw.bpbs_voice_3,
			R.raw.bpbs_voice_4, R.raw.bpbs_voice_5, R.raw.bpbs_voice_6, R.raw.bpbs_voice_7, R.raw.bpbs_voice_8,
			R.raw.bpbs_voice_9 };

	/** Blood oxygen and pulse rate. */
	public static List<Integer> build(Integer oxygen, Integer rate) {
		return speak(String.valueOf(oxygen), String.valueOf(rate));
	}

	/** Systolic and diastolic pressure: whole mmHg, or kPa to one decimal. */
	public static List<Integer> buildBloodPressureVoiceList(float high, float low, boolean kpa) {
		String format = kpa ? "%.1f" : "%.0f";
		return speak(String.format(Locale.US, format, high), String.format(Locale.US, format, low));
	}

	/** Blood glucose to one decimal. */
	public static List<Integer> buildBloodGlucoseVoiceList(float sugar) {
		return speak(String.format(Locale.US, "%.1f", sugar));
	}

	/** Temperature as shown. */
	public static List<Integer> buildTemperatureVoiceList(String temperature) {
		return speak(temperature);
	}

	private static List<Integer> speak(String... values) {
		List<Integer> clips = new ArrayList<Integer>();
		for (String value : values) {
			if (!clips.isEmpty()) {
				clips.add(R.raw.bpbs_voice_pause);
			}
			for (char c : value.toCharArray()) {
				if (c >= '0' && c <= '9') {
					clips.add(DIGITS[c - '0']);
				} else if (c == '.') {
					clips.add(R.raw.bpbs_voice_point);
				}
			}
		}
		return clips;
	}
}
