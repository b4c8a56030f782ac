/*
 * Installs itself as the process-wide default uncaught-exception handler so a crash is written to
 * a log before the process ends. init must run first, because it saves the previously installed
 * default handler and supplies the Context that collectDeviceInfo needs. On a crash,
 * uncaughtException calls handleException, which fills the shared deviceInfo map with the package
 * version and the readable Build fields. writeLogFile then appends the stack trace and the cause
 * chain and writes everything to a timestamped file on external storage. After a pause the process
 * is killed; the saved handler is reached only for a null throwable.
 */
package com.sellarel.mcloudlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // UncaughtExceptionHandler系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;

    // CrashHandler实例
    private static CrashHandler instance = new CrashHandler();

    private Context context;

    private String appName;

    // 用来存储设备信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    // 用于格式化日期,作为日志文件名的一部分
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    /**
     * 保持单例
     */
    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // Kept so that a null throwable can still go to whatever handler was installed before this
        // one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        // Used only as the prefix of the log file name.
        this.appName = "san_gong";
    }

    /**
     * 程序的Crash会来到这里
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // handleException returns false only for a null throwable, so every real crash takes the
        // else branch and ends the process here without reaching the saved handler.
        if (!handleException(ex) && defaultHandler != null) {
            // 未处理时由系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // 异常处理停顿3秒,3秒后退出程序
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e("CrashHandler", "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) return false;
        // 收集设备参数信息
        collectDeviceInfo(context);

        // 写入日志文件
        writeLogFile(ex);
        return true;
    }

    /**
     * 搜集设备参数信息
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Version name and code come from the app's own package; if the package is not found,
            // the error is only logged and the Build fields are still collected below.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // 版本号
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Reads every declared field of android.os.Build by reflection, and get(null) works on
        // them because they are static. A field whose read or toString throws is logged and
        // skipped, and the loop carries on.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 写入日志文件
     */
    private String writeLogFile(Throwable ex) {
        // Device info goes first as key=value lines in HashMap iteration order, which is not field
        // order, and the stack traces follow.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        Throwable cause = ex.getCause();

        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();// 记得关闭
        String result = writer.toString();
        Log.d("CrashHandler", result);
        sb.append(result);
        // 保存文件
        try {
            long timestamp = System.currentTimeMillis();
            String time = timestampFormat.format(new Date());
            // The name is appName, the formatted local time and the millisecond timestamp joined
            // by dashes, ending in .log. The timestamp keeps two crashes within the same second
            // from sharing a name.
            String fileName = appName + "-" + time + "-" + timestamp + ".log";
            // When external storage is not mounted, nothing is written, but the file name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + "/mcloudlib/";
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                // finally closes the stream even if write throws. Any IO failure lands in the
                // catch below, and the method then returns null.
                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(sb.toString().getBytes());
                } finally {
                    fos.close();
                }
            }
            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        return null;
    }
}
