package com.sellarel.libEdgeDetection;

/**
 * Finds the four corners of a sheet of paper in a camera preview frame (NV21: the luma plane
 * first): the frame's brightness is split in two by Otsu's threshold, and the corners are the
 * bright pixels farthest to the top left, top right, bottom right and bottom left.
 */
public final class EdgeDetector {

    /**
     * Every STEP-th pixel of every STEP-th row is looked at.
     */
    private static final int STEP = 2;

    private EdgeDetector() {
    }

    /**
     * The corners as {x0,y0, x1,y1, x2,y2, x3,y3} (top left, top right, bottom right, bottom left)
     * in frame pixels, or null when the frame shows no sheet: too little or too much of it is
     * bright, or it is all one brightness.
     */
    public static int[] detectCorners(byte[] frame, int width, int height) {
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height) {
            return null;
        }
        int[] histogram = new int[256];
        int total = 0;
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                histogram[frame[y * width + x] & 0xff]++;
                total++;
            }
        }
        int threshold = otsu(histogram, total);
        if (threshold < 0) {
            return null;
        }
        int bright = 0;
        int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE;
        int minDiff = Integer.MAX_VALUE, maxDiff = Integer.MIN_VALUE;
        int[] corners = new int[8];
        for (int y = 0; y < height; y += STEP) {
            for (int x = 0; x < width; x += STEP) {
                if ((frame[y * width + x] & 0xff) <= threshold) {
                    continue;
                }
                bright++;
                int sum = x + y;
                int diff = x - y;
                if (sum < minSum) {
                    minSum = sum;
                    corners[0] = x;
                    corners[1] = y;
                }
                if (diff > maxDiff) {
                    maxDiff = diff;
                    corners[2] = x;
                    corners[3] = y;
                }
                if (sum > maxSum) {
                    maxSum = sum;
                    corners[4] = x;
                    corners[5] = y;
                }
                if (diff < minDiff) {
                    minDiff = diff;
                    corners[6] = x;
                    corners[7] = y;
                }
            }
        }
        if (bright < total / 20 || bright > total * 19 / 20) {
            return null;
        }
        return corners;
    }

    /**
     * The level that best splits the histogram in two classes, or -1 when all values are equal.
     */
    private static int otsu(int[] histogram, int total) {
        long sumAll = 0;
        for (int i = 0; i < 256; i++) {
            sumAll += (long) i * histogram[i];
        }
        long sumBelow = 0;
        int countBelow = 0;
        double best = 0;
        int threshold = -1;
        for (int t = 0; t < 256; t++) {
            countBelow += histogram[t];
            if (countBelow == 0) {
                continue;
            }
            int countAbove = total - countBelow;
            if (countAbove == 0) {
                break;
            }
            sumBelow += (long) t * histogram[t];
            double meanBelow = (double) sumBelow / countBelow;
            double meanAbove = (double) (sumAll - sumBelow) / countAbove;
            double between = (double) countBelow * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }
}
