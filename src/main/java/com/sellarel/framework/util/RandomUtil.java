package com.sellarel.framework.util;

import java.util.Random;

/**
 * 生成随机数
 */
public class RandomUtil {

    /**
     * @param min 最小值
     * @param max 最大值
     * @return 随机数
     */

    public static int randomInRange(final int min, final int max) {

        // Reversed bounds return 0 instead of throwing.
        if (min > max) {
            return 0;
        } else if (min == max) {
            return min;
        } else {
            // The upper bound is exclusive, so (3, 5) gives 3 or 4 and never 5.
            return min + new Random().nextInt(max - min);
        }
    }

}
