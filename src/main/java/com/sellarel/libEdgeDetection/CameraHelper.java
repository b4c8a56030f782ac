/*
 * Chooses camera preview and picture sizes from the lists a camera reports, and checks whether
 * another package's activity is on top of the task stack. getSizeByRatio searches picture sizes in
 * a fixed order of width bands, while getBestPreviewSize takes the widest preview size near the
 * screen's ratio. The capture activity uses the two size methods when its preview surface changes,
 * and uses isAppInBackground after a pause to decide whether to close.
 */
package com.sellarel.libEdgeDetection;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraHelper {
    public static Camera.Size getSizeByRatio(final List<Camera.Size> cameraSize, String type) {
        // The type string "4_3" maps to 1.3 and "16_9" maps to 1.7. Any other string is logged and
        // gives null.
        double ratio = 0;
        if (type.equals("4_3")) {
            ratio = 1.3;
        } else if (type.equals("16_9")) {
            ratio = 1.7;
        } else {
            String tag="";
            Log.d(tag, "不受支持的照相机长宽比!");
            return null;
        }
        String tag = "";
        Log.d(tag, "image Type ratio: " + ratio);
        // A size matches when its ratio lies strictly within 0.1 of the target. For "4_3",
        // 2592x1944 gives 1.333, and its width falls in this first band, so it is returned at
        // once. Within a band the first size in list order wins, not the largest.
        for (Camera.Size size : cameraSize) {
            //长宽比例，宽度在2000-2999之间
            if (size.width * 1.0 / size.height > (ratio - 0.1) && (size.width * 1.0 / size.height) < (ratio + 0.1) && size.width >= 2000 && size.width < 3000) {
                return size;
            }
        }
        // Bands are tried in the order 2000–2999, 480–1999, 3000–3999, 4000 and up, then 0–999.
        for (Camera.Size size : cameraSize) {
            //长宽比例，宽度在480-1999之间
            if (size.width * 1.0 / size.height > (ratio - 0.1) && (size.width * 1.0 / size.height) < (ratio + 0.1) && size.width >= 480 && size.width < 2000) {
                return size;
            }
        }
        for (Camera.Size size : cameraSize) {
            //长宽比例，宽度在3000-3999之间
            if (size.width * 1.0 / size.height > (ratio - 0.1) && (size.width * 1.0 / size.height) < (ratio + 0.1) && size.width >= 3000 && size.width < 4000) {
                return size;
            }
        }
        for (Camera.Size size : cameraSize) {
            //长宽比例，宽度在4000以上
            if (size.width * 1.0 / size.height > (ratio - 0.1) && (size.width * 1.0 / size.height) < (ratio + 0.1) && size.width >= 4000) {
                return size;
            }
        }
        // This band overlaps the 480–1999 band, so it can only add widths below 480.
        for (Camera.Size size : cameraSize) {
            //长宽比例，宽度在0-1000之间
            if (size.width * 1.0 / size.height > (ratio - 0.1) && (size.width * 1.0 / size.height) < (ratio + 0.1) && size.width > 0 && size.width < 1000) {
                return size;
            }
        }
        // Null means no size in any band matched the ratio; the caller then leaves the picture
        // size unchanged.
        return null;
    }

    /**
     * 根据相机支持的预览尺寸，选择最适合的尺寸进行预览，4：3或者16：9 且宽度要小于 2000
     */
    public static Camera.Size getBestPreviewSize(List<Camera.Size> cameraSize, Camera.Size screenSize, Camera camera) {
        double screenRatio = screenSize.width * 1.0 / screenSize.height;
        double value169 = 1.7777777777777777;
        double value43 = 1.3333333333333333;
        // The screen ratio picks whichever of 16:9 and 4:3 is closer. For example, 1920x1080 gives
        // 1.778 and selects 16:9.
        double ratio = Math.abs(screenRatio - value169) < Math.abs(screenRatio - value43) ? value169 : value43;
        // Starting from 0x0 lets any match replace it. If nothing is under 2000 wide with a close
        // ratio, this 0x0 size itself is returned.
        Camera.Size result = camera.new Size(0, 0);
        for (Camera.Size size : cameraSize) {
            double previewSizeRatio = size.width * 1.0 / size.height;
            if (size.width < 2000 && previewSizeRatio > (ratio - 0.1) && previewSizeRatio < (ratio + 0.1)) {
                // Strictly greater, so among equal widths the first listed size is kept.
                if (size.width > result.width) {
                    result = size;
                }
            }
        }
        return result;
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for. An empty list counts as not in background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            //前端是不是本 app
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
