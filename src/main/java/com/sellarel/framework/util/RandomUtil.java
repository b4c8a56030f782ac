package com.sellarel.framework.util;

import java.util.Random;

/**
 * 生成随机数
 */
public class RandomUtil {

    /**
     * @param minLength 最小值
     * @param maxLength 最大值
     * @return 随机数
     */

    public static int randomInRange(final int minLength, final int maxLength) {

        // Reversed bounds return 0 instead of throwing.
        if (minLength > maxLength) {
            return 0;
        } else if (minLength == maxLength) {
            return minLength;
        } else {
            // The upper bound is exclusive, so (3, 5) gives 3 or 4 and never 5.
            return minLength + new Random().nextInt(maxLength - minLength);
        }
    }

}
