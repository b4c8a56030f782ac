/*
 * Registers the fetal heart monitor with the module framework. onMCloudInfoInited sets its name,
 * icons, item id and device, onMCloudDefSpecificationInited fills the default specification, and
 * the factory overrides create its record cache controller, measure proxy, result and data center
 * fragments and share pages. Static helpers format second counts as hh:mm:ss, parse yyyy-MM-dd
 * text into a midnight Calendar, shift a Calendar back nine months and seven days, and count the
 * days between two Calendars.
 */
package com.sellarel.cloud.measure.fetalmonitor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.fetalmonitor.module.FetalMonitorModule2;
import com.sellarel.cloud.measure.fetalmonitor.controller.FetalMonitorRecordController;
import com.sellarel.cloud.measure.fetalmonitor.share.internal.FetalMonitorListPage;
import com.sellarel.cloud.measure.fetalmonitor.share.internal.FetalMonitorPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 胎心监护模块实体类，维护模块信息和方法
 */
public class FetalMonitorModule extends ModuleController<FetalMonitorRecordController> {

    public final static DeviceType2 DEVICE = DeviceType2.FHM;

    /**
     * Serves both as the order within the category and as the only item id set in
     * onMCloudInfoInited.
     */
    public final static int ORDER_IN_CATEGORY = 18;//onlyId
    public final static String DOWNLOAD_LINK = "www.vendor.example";
    public final static int CATEGORY = 0;

    @Override
    protected FetalMonitorRecordController createCacheController() {
        FetalMonitorRecordController frController = new FetalMonitorRecordController();
        // The controller is given a reference back to this module before it is returned.
        frController.setModule(this);
        return frController;
    }

    @Override
    public void onMCloudInfoInited() {

        setName(R.string.module_fetal_heart_monitor);
        setIntroduce(R.string.module_fetaldoppler_description);
        setDrawable(R.drawable.record_ic_fetal_monitor);
        setGenerationDrawable(R.drawable.record_ic_fetal_monitor);
        setAllowGegua(false);
        setPublic(true);

        setCheckedBackground(R.drawable.selector_device_fetal_monitor);
        setDisplayDrawable(R.drawable.record_ic_fetal_monitor);

        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DEVICE);
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        return new FetalMonitorModule2(device);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {

        // The specification object is reused across calls, and every field below is overwritten
        // each time.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setModuleName(FetalMonitorModule.class.getSimpleName());
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        mDefaultSpecification.setType(ModuleSpecificationType.DISPLAY);
        mDefaultSpecification.setVersion("1");
        // Property values are strings, so the flags are written as "true".
        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    /**
     * Whole days are dropped and only the remainder is shown. Example: 90061 s leaves 3661 after
     * one day, giving h 1; the remaining 61 s give m 1 and s 1, so "01:01:01". 3725 s gives
     * "01:02:05". Negative input is not clamped: -5 gives "00:00:-5".
     */
    public static String getDisplayTextFromSecond(int second) {
        int maxTimePerDay = 24 * 60 * 60;

        int remain = 0, h = 0, m = 0, s = 0;


        if (second >= maxTimePerDay) {
            // 处理超过1天的时长
            remain = second % maxTimePerDay;

            if (remain < 60 * 60) {
                // 0 <= 余数 < 3600

                m = remain < 1 * 60 ? 0 : remain / 60;
                s = remain % 60;
            } else {
                // 3600 <= 余数 < 86400

                h = remain / 3600;
                remain %= 3600;


                m = remain < 1 * 60 ? 0 : remain / 60;
                s = remain % 60;
            }
        } else {
            // 0 <= 秒数 < 86400

            if (second < 1 * 60 * 60) {
                // 0 <= 秒数 < 3600
                m = second < 1 * 60 ? 0 : second / 60;
                s = second % 60;
            } else {
                // 3600 <= 秒数 < 86400
                h = second / 3600;
                remain = second % 3600;
                m = remain < 1 * 60 ? 0 : remain / 60;
                s = remain % 60;
            }
        }

        return unitFormat(h) + ":" + unitFormat(m) + ":" + unitFormat(s);
    }

    /**
     * 格式化时间显示
     */
    public static String unitFormat(int i) {
        // Example: 7 gives "07", 12 gives "12" and 123 gives "123"; negative values are not
        // padded.
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    public static Calendar paseDate(String date) {

        // A new formatter on each call. parse reads in the default time zone and is lenient, so
        // out-of-range fields roll over; text that does not start with a date throws
        // ParseException, and null is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = simpleDateFormat.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date1.getTime());
            // Sets hours, minutes and seconds to zero; milliseconds keep their parsed value, which
            // is zero for a date-only pattern.
            calendar.set(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            return calendar;

        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Changes and returns the same Calendar. The month and day may drop below their range, and the
     * lenient Calendar rolls them over: month index 2 minus 9 is -7, which lands in the previous
     * year.
     */
    public static Calendar dateConfinement(Calendar date) {
        date.set(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) - 9,
                date.get(Calendar.DAY_OF_MONTH) - 7);
        return date;
    }

    /**
     * Returns -1 when now is before before. Otherwise the gap in milliseconds is read as a time
     * since the epoch, and its day of year is taken in the default zone. In UTC a gap of 0 gives 1
     * and exactly 10 days gives 11; gaps of a year or more wrap around.
     */
    public static int nowGestDay(Calendar before, Calendar now) {
        long beforeTime = before.getTimeInMillis();
        long nowTime = now.getTimeInMillis();
        long between = nowTime - beforeTime;
        if (between < 0) {
            return -1;
        }
        // Writes the raw gap to standard output on every call.
        System.out.println(between);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(between);
        return calendar.get(Calendar.DAY_OF_YEAR);

    }

    @Override
    public void toDataCenter(Context context) {
        MeasureDataActivity.start(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String dataId, boolean isLastest) {
        MeasureDataActivity.start(context,
                268435457, dataId, this);
    }

    @Override
    public Fragment obtainSingleDetail(String dataId) {
        FetalMonitorResultFragment fragment = new FetalMonitorResultFragment();
        // Without an id the fragment gets no arguments.
        if (dataId != null) {
            Bundle arg = new Bundle();
            arg.putString("measureUID", dataId);
            fragment.setArguments(arg);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        FetalMonitorDataCenterFragment fetalMonitorDataCenterFragment =
                new FetalMonitorDataCenterFragment();
        // Retained, so the fragment survives configuration changes of its activity.
        fetalMonitorDataCenterFragment.setRetainInstance(true);
        return fetalMonitorDataCenterFragment;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return new FetalMonitorListPage(context);
    }

    /**
     * Only list and single-detail share pages are offered; the table, stat, data detail, monthly
     * and recent page factories return null.
     */
    @Override
    public CloudShareDialogPage createTablePage(Context context) {

        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {

        return null;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return new FetalMonitorPage(context);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

    @Override
    public int getRecordStateResourceId(int state) {
        // The same icon is returned for every state value.
        return R.drawable.ic_fhr_move;
    }

    @Override
    public String getRecordStateResourceUri(int arg0) {
        return null;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData measureData) {

        return 0;
    }

    @Override
    public String makeDataProviderTag() {
        return "fm";
    }


}
