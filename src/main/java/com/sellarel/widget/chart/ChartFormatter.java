package com.sellarel.widget.chart;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChartFormatter {

    private static final int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000};

    /**
     * Rounds the given number to one significant digit.
     */
    public static float roundToSignificant(double number)
    {
        // For 437, ceil(log10) = 3 and magnitude = -2, so 4.37 rounds to 4 and gives 400. 0.0437
        // gives 0.04.
        int magnitude = 1 - (int) (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        float multiplicand = (float) Math.pow(10, magnitude);
        return Math.round(number * multiplicand) / multiplicand;
    }

    /**
     * Formats a float into a char buffer.
     *
     * @param buffer        The buffer to place the digits in (from right-to-left). Always big enough.
     * @param modNumber        The number to format.
     * @param digitsAfterPoint Number of digits to keep after the point.
     * @return The number of characters that were used.
     */
    public static int formatFloat(char[] buffer, float modNumber, int digitsAfterPoint) {
        // Digits are written from the buffer's end leftwards, and the caller reads the last count
        // of chars. 3.14159 with 2 digits writes "3.14" and returns 4.
        if (modNumber == 0) {
            buffer[buffer.length - 1] = '0';
            return 1;
        }

        //handle sign
        boolean negative = false;
        if (modNumber < 0) {
            modNumber = -modNumber;
            negative = true;
        }

        //handle shift
        if (digitsAfterPoint >= POWERS_OF_TEN.length) {
            digitsAfterPoint = POWERS_OF_TEN.length - 1;
        }
        long tempFixedNumber = Math.round(modNumber * POWERS_OF_TEN[digitsAfterPoint]);

        int charAt = buffer.length - 1;
        int digit = 0;

        while (tempFixedNumber != 0 || digit < digitsAfterPoint + 1) {
            int nextDigit = (int) (tempFixedNumber % 10);
            tempFixedNumber /= 10;
            buffer[charAt--] = (char) ('0' + nextDigit);
            digit++;
            if (digit == digitsAfterPoint) {
                buffer[charAt--] = '.';
                // The point counts toward the returned length.
                digit++;
            }
        }

        if (negative) {
            buffer[charAt--] = '-';
            digit++;
        }
        return digit;
    }

    /**
     * timeStamp and timeOffset are in seconds, and the time is shown in the default time zone.
     */
    public static String formatTime(long timeStamp,int timeOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((timeStamp+timeOffset) * 1000);
        SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
        return sf.format(calendar.getTimeInMillis());
    }
}
