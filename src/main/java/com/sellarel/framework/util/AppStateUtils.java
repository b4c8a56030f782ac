package com.sellarel.framework.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Whether the app's process runs and is in the foreground, and which screen is on top.
 */
public final class AppStateUtils {

    private AppStateUtils() {
    }

    /**
     * The name of the process with the given id, or null.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    private static ActivityManager.RunningAppProcessInfo getMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process;
                }
            }
        }
        return null;
    }

    /**
     * Whether the app's main process exists.
     */
    public static boolean isProcessAlive(Context context) {
        return getMainProcess(context) != null;
    }

    /**
     * Whether the app has a task with screens in it.
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager == null ? null : manager.getAppTasks();
        if (tasks != null) {
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                if (info != null && info.numActivities > 0) {
                    return true;
                }
            }
        }
        return isProcessAlive(context);
    }

    /**
     * Whether the app's main process is the one the user sees.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager.RunningAppProcessInfo process = getMainProcess(context);
        return process != null
                && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isAppForeground(Context context) {
        return isAppOnForeground(context);
    }

    public static boolean isForeground(Context context) {
        return isAppOnForeground(context);
    }

    /**
     * The class name of the screen on top of the app's task, or null.
     */
    public static String getTopActivityName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager == null ? null : manager.getAppTasks();
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).getTaskInfo().topActivity;
            return top == null ? null : top.getClassName();
        }
        return null;
    }
}
