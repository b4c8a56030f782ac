/*
 * Holds one lazily created instance. The first getInstance call only sets the static fileName from
 * the current local time, in the same month-day-hour-minute-second form as HistoryWriter, and no
 * file is opened or created.
 */
package com.sellarel.mcloudlib;

import java.util.Calendar;

public class LibraryInitializer {

    private static String DIR_PATH = "/sdcard/ecgdata/";

    private static String fileName = "receiver.txt";

    private int count = 0;

    private int offset = 0;

    private byte[] buffer = new byte[160000];

    private static LibraryInitializer instance;

    public LibraryInitializer() {

    }

    public static LibraryInitializer getInstance() {
        if (instance == null) {
            instance = new LibraryInitializer();
            Calendar now = Calendar.getInstance();
            fileName = (now.get(Calendar.MONTH) + 1) + "月"
                    + now.get(Calendar.DAY_OF_MONTH) + "日"
                    + now.get(Calendar.HOUR_OF_DAY) + "时"
                    + now.get(Calendar.MINUTE) + "分"
                    + now.get(Calendar.SECOND) + "秒.txt";
        }

        return instance;
    }

}
