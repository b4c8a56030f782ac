/*
 * Turns 11 raw urinalysis display values into per-item flags and one overall abnormal state. Each
 * item maps to 1 or 2. Most items give 1 only for 0, item 4 always gives 1, and item 6 gives 1
 * only for values 1 to 5. classify returns two rows: row 0 holds the 11 item flags, and row 1
 * holds a single value that is 2 if any flag is 2, otherwise 1.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

public class UrinalysisValueClassifier {
	/**
	 * Only indexes 0 to 10 are read, so shorter arrays throw and extra entries are ignored.
	 * Example: all zeros except index 6 = 3 gives all flags 1 and an overall state of 1. With
	 * index 6 = 0 instead, flag 6 is 2 and so is the overall state.
	 */
	public static int[][] classify(int[] displayValues) {
		int[][] measureValues = new int[2][];
		int[] identifiers = new int[11];
		identifiers[0] = classifyItem0(displayValues[0]);
		identifiers[1] = classifyItem1(displayValues[1]);
		identifiers[2] = classifyItem2(displayValues[2]);
		identifiers[3] = classifyItem3(displayValues[3]);
		identifiers[4] = classifyItem4(displayValues[4]);
		identifiers[5] = classifyItem5(displayValues[5]);
		identifiers[6] = classifyItem6(displayValues[6]);
		identifiers[7] = classifyItem7(displayValues[7]);
		identifiers[8] = classifyItem8(displayValues[8]);
		identifiers[9] = classifyItem9(displayValues[9]);
		identifiers[10] = classifyItem10(displayValues[10]);
		measureValues[0] = identifiers;
		int abnormalState = 1;
		for (int i = 0; i < identifiers.length; i++) {
			if (identifiers[i] == 2) {
				abnormalState = 2;
				break;
			}
		}
		measureValues[1] = new int[1];
		measureValues[1][0] = abnormalState;
		return measureValues;
	}
	
	public static int classifyItem0(int v0) {
		int index = 1;
		if (v0 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem1(int v1) {
		int index = 1;
		if (v1 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem2(int v2) {
		int index = 1;
		if (v2 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem3(int v4) {
		int index = 1;
		if (v4 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	/**
	 * The argument is ignored, so item 4 can never raise the overall state.
	 */
	public static int classifyItem4(int v6) {
		int index = 1;
		return index;
	}

	public static int classifyItem5(int v7) {
		int index = 1;
		if (v7 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	/**
	 * Unlike the other items, here 0 counts as 2. Only 1 through 5 inclusive give 1, so 6 or a
	 * negative value also give 2.
	 */
	public static int classifyItem6(int v9_11_15) {
		int index = 1;
		if (v9_11_15 > 0 && v9_11_15 <= 5) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem7(int v10) {
		int index = 1;
		if (v10 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem8(int v12) {
		int index = 1;
		if (v12 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem9(int v13) {
		int index = 1;
		if (v13 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}

	public static int classifyItem10(int v14) {
		int index = 1;
		if (v14 == 0) {
			index = 1;
		} else {
			index = 2;
		}
		return index;
	}
}
