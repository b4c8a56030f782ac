/*
 * Runs a debug screen whose public View-taking methods are button handlers, each a separate check.
 * They toggle framework flags, show push registration data, generate, store and sync simulated
 * long-term blood oxygen records, dump blood oxygen rows to a file, read an old table by
 * reflection, try an upload, query location, send a network request, and open other screens.
 * onCreate shows the current account when the screen opens. onStart registers with EventBus and
 * onDestroy unregisters, so upload events reach onEventMainThread while the screen lives. Heavy
 * work runs on new threads.
 */
package com.sellarel.cloud.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.archive.ArchiveManager;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.DefaultModuleManager;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.defender.DaemonManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongCacheController;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.network.EnvironmentConfig;
import com.sellarel.framework.network.NetworkSettings;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.TaskListener;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.mcloud.util.MeasureUidUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 便捷方式，用于短期性调试
 */
public class DevActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev);

        TextView textView = (TextView) findViewById(R.id.tv_person);

        // A null account means no one is attached, and the text then says none instead of listing
        // the account fields.
        Account attachAccount = AccountProxy.getInstance().getCurrentAccount();
        StringBuilder sb = new StringBuilder();
        sb.append("当前账户信息：");
        if (attachAccount == null) {
            sb.append("none,检查当前账户");
        } else {
            // The id is followed by both password getters, each labelled pw.
            sb.append("id:" + attachAccount.getId() + ",pw" + attachAccount.getPassword() + ",pw" + attachAccount.getDeprecateUncodePw());
        }
        textView.setText(sb.toString());

    }

    public void pay(View view) {
        startActivity(new Intent(this, PaymentActivity.class));
    }

    public void devStore(View view) {
        // prepareUpgradeData supplies the rows, and saveBloodOxygenList writes them out on its own
        // thread, so this handler returns at once.
        BloodOxygenCache cache = new BloodOxygenCache();
        saveBloodOxygenList(cache.prepareUpgradeData());
    }

    /**
     * 切换日志
     */
    public void dev6(View view) {
        // Flips a static flag, so the change affects logging across the whole process until
        // pressed again or the process restarts.
        FrameworkLog.enabled = !FrameworkLog.enabled;
        Snackbar.make(view, String.format("当前%s模式", FrameworkLog.enabled ? "日志显示" : "不显示日志"), Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 切换开发模式
     */
    public void dev1(View view) {
        // Also a static process-wide flag; the Snackbar reports the value it now holds.
        FrameworkFlags.verboseMode = !FrameworkFlags.verboseMode;
        Snackbar.make(view, String.format("当前%s模式", FrameworkFlags.verboseMode ? "是开发" : "不是开发者"), Snackbar.LENGTH_SHORT).show();
    }

    public void devJpush(View view) {
        TextView textView = (TextView) this.findViewById(R.id.tv_show);
        // Each press appends, so the text view collects the registration id and stopped flag from
        // every press.
        final String registerId = DaemonManager.getInstance().getRegisterId();
        final boolean isJpushStoped = DaemonManager.getInstance().isJpushStopped();
        textView.append("\nregisterId:" + registerId);
        textView.append("\nisJpushStoped:" + isJpushStoped);

    }

    // 创建 6 小时的模拟数据
    public void dev2(final View view) {
        // The work runs off the main thread because it builds, encodes, stores and averages 21600
        // samples per list.
        new Thread(new Runnable() {

            @Override
            public void run() {
                long ti = System.nanoTime();

                // 60 * 60 * 6 gives 21600 samples for the six hours named above.
                final int limit = 60 * 60 * 6;
                List<Integer> oxygen = new ArrayList<Integer>();
                List<Integer> rate = new ArrayList<Integer>();
                for (int i = 0; i < limit; i++) {
                    // Oxygen cycles through 77 to 96 and rate through 50 to 109; at i = 25 the
                    // values are 82 and 75.
                    oxygen.add(77 + i % 20);
                    rate.add(50 + i % 60);
                }
                FrameworkLog.logDebug("OxygenLong", ">>>创建模拟数据消耗的时间:" + (System.nanoTime() - ti));
                BloodOxygenLongCache cache = new BloodOxygenLongCache();
                cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
                ti = System.nanoTime();
                // Each step is timed with nanoTime and logged under the OxygenLong tag, with ti
                // reset before each step so every figure covers one step only.
                byte[] oB = MeasureUidUtil.encodeSamples(oxygen);
                FrameworkLog.logDebug("OxygenLong", ">>>转换成oxygen byte 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                byte[] rB = MeasureUidUtil.encodeSamples(rate);
                FrameworkLog.logDebug("OxygenLong", ">>>rate byte 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                // addNewMeasureData builds the record from the two encoded arrays. The averages
                // are then taken from the lists the record returns and truncated to int, so 85.7
                // becomes 85.
                BloodOxygenLong longL = cache.addNewMeasureData(oB, rB);
                FrameworkLog.logDebug("OxygenLong", ">>>插入数据库 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                int oAverage = (int) MeasureUidUtil.average((longL.getOxygenLongList()));
                FrameworkLog.logDebug("OxygenLong", ">>>计算oxygen 平均值 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                int rAverage = (int) MeasureUidUtil.average((longL.getRateLongList()));
                FrameworkLog.logDebug("OxygenLong", ">>>计算rate 平均值 消耗的时间:" + (System.nanoTime() - ti));
                longL.setOxygenAverage(oAverage);
                longL.setPeriod(2);
                longL.setRateAverage(rAverage);
                longL.setActionFlag(1001);
                // flush comes last, so the cache receives the record with its averages, period 2
                // and flag 1001 already set.
                longL.invalidate();
                cache.flush(longL);
                Snackbar.make(view, ">>>数据新增完成", Snackbar.LENGTH_SHORT).show();
            }
        }).start();
    }

    // 同步长时血氧数据

    public void dev3(final View view) {
        // The cast assumes the OXYL module's cache controller is a BloodOxygenLongCacheController. synchronize
        // gets null for its first two arguments, and its result code and message are shown in a
        // Snackbar.
        BloodOxygenLongCacheController lC = (BloodOxygenLongCacheController) DefaultModuleManager.getInstance().getModuleByType(DeviceType2.OXYL).getCacheController();
        lC.synchronize(null, null, new TaskListener() {
            @Override
            public void onPostExecute(int taskHashcode, TaskResult result) {
                super.onPostExecute(taskHashcode, result);
                Snackbar.make(view, ">>>" + result.getCode() + "," + result.getMessage(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    // 创建 1 小时的模拟数据
    public void dev4(final View view) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long ti = System.nanoTime();
                // 3600 samples for the one hour named above; every later step matches dev2.
                final int limit = 60 * 60 * 1;
                List<Integer> oxygen = new ArrayList<Integer>();
                List<Integer> rate = new ArrayList<Integer>();
                for (int i = 0; i < limit; i++) {
                    oxygen.add(77 + i % 20);
                    rate.add(50 + i % 60);
                }
                FrameworkLog.logDebug("OxygenLong", ">>>创建模拟数据消耗的时间:" + (System.nanoTime() - ti));
                BloodOxygenLongCache cache = new BloodOxygenLongCache();
                cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
                ti = System.nanoTime();
                byte[] oB = MeasureUidUtil.encodeSamples(oxygen);
                FrameworkLog.logDebug("OxygenLong", ">>>转换成oxygen byte 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                byte[] rB = MeasureUidUtil.encodeSamples(rate);
                FrameworkLog.logDebug("OxygenLong", ">>>rate byte 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                BloodOxygenLong longL = cache.addNewMeasureData(oB, rB);
                FrameworkLog.logDebug("OxygenLong", ">>>插入数据库 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                int oAverage = (int) MeasureUidUtil.average((longL.getOxygenLongList()));
                FrameworkLog.logDebug("OxygenLong", ">>>计算oxygen 平均值 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                int rAverage = (int) MeasureUidUtil.average((longL.getRateLongList()));
                FrameworkLog.logDebug("OxygenLong", ">>>计算rate 平均值 消耗的时间:" + (System.nanoTime() - ti));
                longL.setOxygenAverage(oAverage);
                longL.setPeriod(2);
                longL.setRateAverage(rAverage);
                longL.setActionFlag(1001);
                longL.invalidate();
                cache.flush(longL);
                Snackbar.make(view, ">>>数据新增完成", Snackbar.LENGTH_SHORT).show();
            }
        }).start();
    }

    // 创建 10 分钟的模拟数据
    public void dev5(final View view) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                long ti = System.nanoTime();
                // 600 samples for the ten minutes named above; every later step matches dev2.
                final int limit = 60 * 10;
                List<Integer> oxygen = new ArrayList<Integer>();
                List<Integer> rate = new ArrayList<Integer>();
                for (int i = 0; i < limit; i++) {
                    oxygen.add(77 + i % 20);
                    rate.add(50 + i % 60);
                }
                FrameworkLog.logDebug("OxygenLong", ">>>创建模拟数据消耗的时间:" + (System.nanoTime() - ti));
                BloodOxygenLongCache cache = new BloodOxygenLongCache();
                cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
                ti = System.nanoTime();
                byte[] oB = MeasureUidUtil.encodeSamples(oxygen);
                FrameworkLog.logDebug("OxygenLong", ">>>转换成oxygen byte 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                byte[] rB = MeasureUidUtil.encodeSamples(rate);
                FrameworkLog.logDebug("OxygenLong", ">>>rate byte 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                BloodOxygenLong longL = cache.addNewMeasureData(oB, rB);
                FrameworkLog.logDebug("OxygenLong", ">>>插入数据库 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                int oAverage = (int) MeasureUidUtil.average((longL.getOxygenLongList()));
                FrameworkLog.logDebug("OxygenLong", ">>>计算oxygen 平均值 消耗的时间:" + (System.nanoTime() - ti));
                ti = System.nanoTime();
                int rAverage = (int) MeasureUidUtil.average((longL.getRateLongList()));
                FrameworkLog.logDebug("OxygenLong", ">>>计算rate 平均值 消耗的时间:" + (System.nanoTime() - ti));
                longL.setOxygenAverage(oAverage);
                longL.setPeriod(2);
                longL.setRateAverage(rAverage);
                longL.setActionFlag(1001);
                longL.invalidate();
                cache.flush(longL);
                Snackbar.make(view, ">>>数据新增完成", Snackbar.LENGTH_SHORT).show();
            }
        }).start();
    }

    /**
     * The list is a final parameter so the anonymous thread can read it; the whole dump and file
     * write run on that thread.
     */
    private static void saveBloodOxygenList(final List<BloodOxygen> list) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuffer buffer = new StringBuffer("res:");
                // Null and empty lists both produce a file holding res:no data.
                if (list == null || list.size() == 0) {
                    buffer.append("no data");
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        BloodOxygen bloodOxygen = list.get(i);
                        ContactPerson person = bloodOxygen.getBelongContactPerson();
                        // Each row gives its id and measure UID, then its contact's id, contact id
                        // and display name when it has a contact, and ends with a blank line.
                        buffer.append("item>>> id:" + bloodOxygen.getId() + ",measureID:" + bloodOxygen.getMeasureUID());
                        if (person != null) {
                            buffer.append("item contact>>> id:" + person.getId() + "," + person.getContactPersonID() + ",name:" + person.getDisplayName());
                        }
                        buffer.append("\n\n");
                    }
                }
                String filePath = Environment.getExternalStorageDirectory() + "/aProfile";
                BufferedOutputStream bos = null;
                try {
                    File tmpFile = new File(filePath);
                    if (!tmpFile.exists()) {
                        // mkdirs also creates missing parent folders. Its result is not checked: a
                        // failed create shows up as an IOException when the stream opens, which
                        // the catch below prints.
                        tmpFile.mkdirs();
                    }
                    // FileOutputStream without the append flag truncates, so each run replaces the
                    // previous tmp.txt.
                    bos = new BufferedOutputStream(new FileOutputStream(filePath + "/tmp.txt"));
                    bos.write(buffer.toString().getBytes());
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void devTransfer(View view) {
        // A null list from the reflective query is logged as 0 rows.
        List<?> list = queryOldTableData(ContactPerson.class);
        try {
            FrameworkLog.logDebug("trigger", "onUpgrade--->执行数据迁移：" + (list == null ? 0 : list.size()) + "条");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("trigger", e.getMessage());
        }
    }

    /**
     * 使用反射调用老库中的查询数据方法
     */
    private List<?> queryOldTableData(Class<?> clsDao) {
        List<?> list = null;
        try {
            // getDeclaredMethod looks up a no-argument method named a declared on
            // ContactPersonDao. invoke with a null receiver only works if that method is static.
            // clsDao only supplies the name in the log line.
            Method method = ContactPersonDao.class.getDeclaredMethod("a");

            list = (List<?>) method.invoke(null);
            Log.d("trigger", ""+clsDao.getSimpleName() + "查询旧表的数据" + (list != null ? list.size() : 0));
        } catch (Exception e) {
            Log.w("trigger", String.valueOf(e.getMessage()));
        }
        Log.e("trigger", "=======reflectPrepareUpgradeData end==========");
        return list;
    }

    /**
     * 切换api模式
     */
    public void devApi(View view) {
        // Toggles the crash report flag; the Snackbar describes true as local and false as the
        // sample hospital.
        FrameworkFlags.crashReportEnabled = !FrameworkFlags.crashReportEnabled;
        Snackbar.make(view, String.format("当前api处于%s模式", FrameworkFlags.crashReportEnabled ? "本地" : "示例医院"), Snackbar.LENGTH_SHORT).show();
    }

    public void devUpload(View view) {

        try {
            // Nothing happens unless external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getPath() + "/archive/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Writes a small fixed file into the archive folder, then passes its name and path
                // with the current account to UploadClient. Any exception is caught and dropped,
                // so a failure shows nothing on screen.
                FileOutputStream fileOutputStream = new FileOutputStream(path + "test_upload.txt");
                fileOutputStream.write("test for upload files".getBytes());
                fileOutputStream.close();
                UploadClient.getInstance().putAttachment(AccountProxy.getInstance().getCurrentAccount(), "test_upload.txt", path + "test_upload.txt");
            }
        } catch (Exception e) {

        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the handler can update the TextView
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UploadEvent e) {

        TextView contentView = (TextView) this.findViewById(R.id.tv_show);
        // This runs before the null check, so a null event still appends receive file followed by
        // null before returning.
        contentView.append("\n\nreceive file" + e);
        if (e == null) {
            return;
        }
        contentView.append("\nfileName==>" + e.fileName);
        contentView.append("\nfilePath==>" + e.filePath);
        contentView.append("\nupload state==>" + e.status);
        contentView.append("\nremote path==>" + e.url);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run again after onStop while the activity lives, and EventBus throws when a
        // subscriber that is already registered registers again, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The counterpart of the registration in onStart; after this the bus no longer delivers
        // events to this activity.
        EventBus.getDefault().unregister(this);
    }

    public void gotoDevS(View view) {

        startActivity(new Intent(this, DevSActivity.class));

    }

    /**
     * 模拟请求
     */
    public void createCheckList(View view) {
        final Account account = ArchiveManager.getInstance().getAccount();
        // Passes the check list module held by ArchiveManager to addBlankFactor.
        CheckListController.addBlankFactor(ArchiveManager.getInstance().getCheckListModule());
    }

    // 异常捕获测试

    public void devStart(View view) {

        {
            // Always throws, so pressing the button raises an uncaught NullPointerException on the
            // main thread for the exception capture test named above.
            throw new NullPointerException("leak parameter");
        }
    }

    public void resetSeries(View view) {
        startActivity(new Intent(this, DevResetSeriesActivity.class));
    }

    // 获取设备的位置信息
    public void devLocation(View view) {
        TextView textView = (TextView) this.findViewById(R.id.tv_show);

        // 先判断权限，再调用定位
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            textView.append("ACCESS_FINE_LOCATION not authorized\n");
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 0);
        }else{
            textView.append("ACCESS_FINE_LOCATION  authorized\n");
        }
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            textView.append("ACCESS_COARSE_LOCATION not authorized\n");
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION }, 0);
        }else{
            textView.append("ACCESS_COARSE_LOCATION authorized\n");
        }
        // A null map means no location info was available; otherwise the map's toString is
        // appended.
        HashMap result = CloudLocationClient.getInstance().getLocationInfo();
        CloudLocationClient.getInstance().getError();
        if (result == null) {
            textView.append("未获取到定位信息");
        } else {
            textView.append(result.toString());
        }
    }

    public void devNetwork(View view) {

        // The request runs on a new thread because Android rejects network calls made on the main
        // thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                EnvironmentConfig.request("http://api.example/api", NetworkSettings.getDefault());
            }
        }).start();

    }
}
