/*
 * Registers the fetal movement device module. Once its info is initialised it supplies the display
 * name, icons and device type, along with a default specification, the record controller, the
 * measure proxy, and the fragments and share pages for detail, history and list views. Static
 * helpers format a second count as hh:mm:ss, parse yyyy-MM-dd text to midnight, move a date back
 * nine months and seven days, and turn the gap between two calendars into a one-based day count.
 * The navigation methods open MeasureDataActivity with this module.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementRecordController;
import com.sellarel.cloud.measure.fetalmovement.proxy.FetalMovementMeasureProxy;
import com.sellarel.cloud.measure.fetalmovement.share.internal.FetalMovementListPage;
import com.sellarel.cloud.measure.fetalmovement.share.internal.FetalMovementPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.rafy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FetalMovementModule extends ModuleController<FetalMovementRecordController> {

    /**
     * CATEGORY and ORDER_IN_CATEGORY feed both the default specification and setOnlyItemId, and
     * DEVICE supplies the device id.
     */
    public static final int CATEGORY = 0;
    public static final int ORDER_IN_CATEGORY = 5;
    public static final DeviceType2 DEVICE = DeviceType2.FM;
    public static final String DOWNLOAD_LINK = "www.download.example";

    @Override
    protected FetalMovementRecordController createCacheController() {
        // Creates a new controller on each call and links it back to this module.
        FetalMovementRecordController fetalDopplerRecordController = new FetalMovementRecordController();
        fetalDopplerRecordController.setModule(this);
        return fetalDopplerRecordController;
    }

    @Override
    public void onMCloudInfoInited() {
        // Sets the name, description and icons from resources and binds the module to the FM
        // device type.
        setName(R.string.module_fetal_movement_doppler);
        setIntroduce(R.string.module_fetaldoppler_description);
        setDrawable(R.drawable.record_ic_quickening);
        setGenerationDrawable(R.drawable.monitor_ic_fetal_movement);
        setAllowGegua(false);
        setPublic(true);
        setCheckedBackground(R.drawable.selector_device_fetalmovement);
        setDisplayDrawable(R.drawable.record_ic_quickening);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {

        // The specification is created once and reused; each call overwrites its fields, so
        // repeated calls return the same instance with the same values.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceId(DEVICE.getDeviceId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setModuleName(FetalMovementModule.class.getSimpleName());
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        mDefaultSpecification.setType(ModuleSpecificationType.HIDDEN);
        mDefaultSpecification.setVersion("1");
        mDefaultSpecification.putProperty("default_install", "true");
        mDefaultSpecification.putProperty("default_show_in_homepage", "true");
        mDefaultSpecification.putProperty("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    /**
     * Whole days are dropped: input of one day or more keeps only the remainder, e.g. 90061 s (one
     * day plus 3661 s) gives 01:01:01. Under an hour, 125 gives 00:02:05; from one hour up, 3725
     * gives 01:02:05. Negative input takes the under-an-hour branch and keeps its sign, e.g. -5
     * gives 00:00:-5.
     */
    public static String getDisplayTextFromSecond(int second) {

        int hour = 0, minute = 0;

        if (second >= 60 * 60 * 24) {
            int factor = second % (60 * 60 * 24);
            if (factor < 60 * 60) {
                if (factor >= 60) {
                    minute = factor / 60;
                }
                second = factor % 60;
            } else {
                hour = factor / (60 * 60);
                if (factor % (60 * 60) >= 60) {
                    minute = factor % (60 * 60) / 60;
                }
                second = factor % (60 * 60) % 60;
            }
        } else if (second < 60 * 60) {
            if (second >= 60) {
                minute = second / 60;
            }
            second = second % 60;
        } else if (second >= 60 * 60) {
            hour = second / (60 * 60);
            if (second % (60 * 60) >= 60) {
                minute = second % (60 * 60) / 60;
            }
            second = second % (60 * 60) % 60;
        }

        StringBuilder text = new StringBuilder();
        text.append(unitFormat(hour));
        text.append(":");
        text.append(unitFormat(minute));
        text.append(":");
        text.append(unitFormat(second));
        return text.toString();
    }

    /**
     * Pads 0 to 9 with a leading zero; 10 and up, and negative values, are printed as they are.
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Parses in the default time zone and returns that day at 00:00:00, with milliseconds at 0
     * because the parsed time has none; text that fails to parse returns null.
     */
    public static Calendar paseDate(String dateStr) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dataStr;
        try {
            dataStr = simpleDateFormat.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dataStr.getTime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day, 0, 0, 0);
            return calendar;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Changes and returns the same Calendar, moving it back nine months and seven days. A lenient
     * Calendar (the default) rolls the negative month and day into earlier months and years; for
     * example, a month index of 2 becomes -7, which is read as index 5 of the previous year.
     */
    public static Calendar dateConfinement(Calendar s) {
        int year = s.get(Calendar.YEAR);
        int month = s.get(Calendar.MONTH) - 9;
        int day = s.get(Calendar.DAY_OF_MONTH) - 7;
        s.set(year, month, day);
        return s;
    }

    public static int nowGestDay(Calendar mSurveyCalendar, Calendar nowCalendar) {

        long nowDay = nowCalendar.getTimeInMillis();
        long surveyDay = mSurveyCalendar.getTimeInMillis();
        // Returns -1 when now is before the survey date. Otherwise the millisecond difference is
        // read as an instant since the epoch in UTC, and its day of year is
        // returned. A zero difference gives 1, and the count restarts
        // after a year.
        long days = nowDay - surveyDay;
        if (days < 0)
            return -1;
        System.out.println(days);
        // Because the gap is read as a UTC instant, the day of year equals the whole days plus
        // one, e.g. a gap of 10 days and 5 hours gives 11.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(days);
        return calendar.get(Calendar.DAY_OF_YEAR);

    }

    @Override
    public void toDataCenter(Context context) {
        // Both navigation methods pass a fixed int and this module to MeasureDataActivity; the
        // single-detail call adds the measurement UID and ignores isDeletable.
        MeasureDataActivity.start(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUid, boolean isDeletable) {
        MeasureDataActivity.start(context, 268435457, measureUid, this);
    }

    @Override
    public Fragment obtainSingleDetail(String param) {
        FetalMovementDetailFragment fetalMovementDetailFragment = new FetalMovementDetailFragment();
        // A null param leaves the fragment without arguments; otherwise the UID is stored under
        // measureUID.
        if (param != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", param);
            fetalMovementDetailFragment.setArguments(bundle);
        }
        return fetalMovementDetailFragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        FetalMovementHistoryFragment fetalMovementHistoryFragment = new FetalMovementHistoryFragment();
        // The history fragment is kept across configuration changes of its host activity.
        fetalMovementHistoryFragment.setRetainInstance(true);
        return fetalMovementHistoryFragment;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context mContext) {
        return new FetalMovementPage(mContext);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context mContext) {
        // Only the single-detail and list share pages exist; this factory and the other page
        // factories return null.
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context mContext) {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context mContext) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context mContext) {
        return new FetalMovementListPage(mContext);
    }


    @Override
    public CloudShareDialogPage createStatPage(Context mContext) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context mContext) {
        return null;
    }

    @Override
    protected MeasureProxy<?> setupMeasureFragmentProxy() {
        return new FetalMovementMeasureProxy(device);
    }

    @Override
    public String makeDataProviderTag() {
        return "fm";
    }

    /**
     * 历史数据界面的状态图标
     */
    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        // Returns 0 for any stored record, while the id overload below returns the same movement
        // icon for every id.
        return 0;
    }

    /**
     * 历史数据界面的状态图标
     */
    @Override
    public int getRecordStateResourceId(int recordId) {
        return R.drawable.ic_fhr_move;
    }

    @Override
    public String getRecordStateResourceUri(int recordId) {
        return null;
    }
}
