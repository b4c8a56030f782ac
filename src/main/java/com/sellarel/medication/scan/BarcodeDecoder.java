package com.sellarel.medication.scan;

/**
 * Reads an EAN-13 barcode (the code on medicine boxes) from a camera preview frame (NV21: the
 * luma plane first). Rows across the middle of the frame are tried in turn; a row is split into
 * dark and light runs at the middle of its brightness range, and the runs between the guards are
 * matched against the digit patterns. The check digit must agree.
 */
public final class BarcodeDecoder {

    /**
     * Widths of the four runs of each digit in the odd-parity (L) set, in modules; the R set has
     * the same widths with the colours swapped, the even-parity (G) set the widths reversed.
     */
    private static final int[][] L_PATTERNS = {
            {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
            {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2}};

    /**
     * Which of the six left digits are in the G set, for each first digit (bit 5 = the first).
     */
    private static final int[] FIRST_DIGIT_PARITY = {0x00, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A};

    private static final float MAX_DEVIATION = 1.6f;

    private BarcodeDecoder() {
    }

    /**
     * The 13 digits of the barcode in the frame, or null when none is read.
     */
    public static String decode(byte[] frame, int width, int height) {
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height) {
            return null;
        }
        int[] row = new int[width];
        for (int step = 0; step <= 8; step++) {
            int offset = ((step + 1) / 2) * (height / 20) * (step % 2 == 0 ? 1 : -1);
            int y = height / 2 + offset;
            if (y < 0 || y >= height) {
                continue;
            }
            for (int x = 0; x < width; x++) {
                row[x] = frame[y * width + x] & 0xff;
            }
            String code = decodeRow(row);
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    static String decodeRow(int[] row) {
        int min = 255, max = 0;
        for (int v : row) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < 40) {
            return null;
        }
        int threshold = (min + max) / 2;
        // run lengths, the first run being light
        int[] runs = new int[row.length + 1];
        int count = 0;
        boolean dark = false;
        int length = 0;
        for (int v : row) {
            boolean isDark = v < threshold;
            if (isDark == dark) {
                length++;
            } else {
                runs[count++] = length;
                dark = isDark;
                length = 1;
            }
        }
        runs[count++] = length;
        // runs at odd indices are dark; a code starts with the dark run of its start guard
        for (int start = 1; start + 59 <= count; start += 2) {
            String code = decodeAt(runs, start);
            if (code != null) {
                return code;
            }
        }
        return null;
    }

    private static String decodeAt(int[] runs, int start) {
        float module = (runs[start] + runs[start + 1] + runs[start + 2]) / 3f;
        if (!isGuard(runs, start, 3, module) || runs[start - 1] < module * 3) {
            return null;
        }
        int[] digits = new int[13];
        int parity = 0;
        int index = start + 3;
        for (int i = 0; i < 6; i++) {
            int[] match = matchDigit(runs, index, true);
            if (match == null) {
                return null;
            }
            digits[i + 1] = match[0];
            if (match[1] == 1) {
                parity |= 1 << (5 - i);
            }
            index += 4;
        }
        if (!isGuard(runs, index, 5, module)) {
            return null;
        }
        index += 5;
        for (int i = 0; i < 6; i++) {
            int[] match = matchDigit(runs, index, false);
            if (match == null) {
                return null;
            }
            digits[i + 7] = match[0];
            index += 4;
        }
        if (!isGuard(runs, index, 3, module)) {
            return null;
        }
        digits[0] = -1;
        for (int d = 0; d < 10; d++) {
            if (FIRST_DIGIT_PARITY[d] == parity) {
                digits[0] = d;
            }
        }
        if (digits[0] < 0) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += digits[i] * (i % 2 == 0 ? 1 : 3);
        }
        if ((10 - sum % 10) % 10 != digits[12]) {
            return null;
        }
        StringBuilder code = new StringBuilder(13);
        for (int d : digits) {
            code.append(d);
        }
        return code.toString();
    }

    private static boolean isGuard(int[] runs, int from, int n, float module) {
        for (int i = 0; i < n; i++) {
            if (Math.abs(runs[from + i] - module) > module * 0.6f + 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * {digit, 1 when it is in the G set} of the four runs at from, or null.
     */
    private static int[] matchDigit(int[] runs, int from, boolean left) {
        float total = runs[from] + runs[from + 1] + runs[from + 2] + runs[from + 3];
        float best = Float.MAX_VALUE;
        int[] result = null;
        for (int d = 0; d < 10; d++) {
            for (int g = 0; g < (left ? 2 : 1); g++) {
                float deviation = 0;
                for (int k = 0; k < 4; k++) {
                    int expected = L_PATTERNS[d][g == 0 ? k : 3 - k];
                    deviation += Math.abs(runs[from + k] * 7f / total - expected);
                }
                if (deviation < best) {
                    best = deviation;
                    result = new int[]{d, g};
                }
            }
        }
        return best <= MAX_DEVIATION ? result : null;
    }
}
