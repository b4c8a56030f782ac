/*
 * Full-screen capture screen built on the Camera1 API. onCreate opens the default camera, and
 * surfaceChanged configures preview size, focus mode and picture size, then starts the preview.
 * Each preview frame runs through EdgeDetector, and any corners found are drawn on the overlay. On
 * shutter, the activity autofocuses first when a suitable focus mode is active and takes the
 * picture from the focus callback. The JPEG is written to the path from the launching intent, and
 * the last corners, rescaled to picture size, are returned as the result.
 */
package com.sellarel.libEdgeDetection;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.sellarel.mcloud.rafy.R;

/**
 * 使用 Camera1 实现的拍照页面
 */

public class PreviewCameraActivity extends Activity implements Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback, Camera.ShutterCallback, SurfaceHolder.Callback {
    private SurfaceView preview = null;
    private DrawLineAdapter drawView = null;
    private ImageButton snapButton;
    private ImageButton cancelButton;
    private String picturePath;
    /**
     * Holds the latest detected corners in preview pixels. scaleCornerPoints later rescales them
     * in place to picture pixels.
     */
    private int[] cornerPoints;
    private TextView snapTips;
    private ImageView snapTips2;

    private Camera camera;
    /**
     * Set only by applyFocusMode. It stays null until surfaceChanged has run, and then takePhoto
     * shoots without focusing.
     */
    private String focusMode;
    private boolean previewStarted = false;
    private int retryCount = 0;
    private boolean capturing = false;
    /**
     * focusPending marks a tap-to-focus request and shutterPending marks focus before capture.
     * Both share the one onAutoFocus callback, which checks focusPending first.
     */
    private boolean focusPending = false;
    private boolean shutterPending = false;

    //打开相机，初始化相关的控件，并设置相关的监听事件
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_camera);

        preview = findViewById(R.id.cameraSurfaceView);
        drawView = findViewById(R.id.drawSurfaceView);
        cancelButton = findViewById(R.id.cancelButton);
        snapButton = findViewById(R.id.snapButton);
        snapTips = findViewById(R.id.snapTips);
        snapTips2 = findViewById(R.id.snapTips2);

        //相机操作提示文案的显示与隐藏
        snapTips.setVisibility(View.VISIBLE);
        snapTips2.setVisibility(View.GONE);
        // The tip hides after 3 seconds. The task runs on the timer's thread, so the view change
        // is posted to the UI thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    // 刷新界面
                    public void run() {
                        snapTips.setVisibility(View.GONE);
                    }
                });
            }
        };
        timer.schedule(task, 3 * 1000);

        //快门按钮 和 返回按钮的点击监听事件
        snapButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCamera();
            }
        });
        snapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        //照片路径的获取
        Intent intent = getIntent();
        picturePath = intent.getStringExtra("pictureImageFilePath");
        // check defaults to true, and when true the hint layout and the mask view are hidden.
        boolean check = intent.getBooleanExtra("check", true);
        if (check) {
            findViewById(R.id.ll_hint).setVisibility(View.GONE);
            findViewById(R.id.id_mirrv).setVisibility(View.GONE);
        }

        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //获取 Camera 实例对象
        preview.getHolder().addCallback(this);
        preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        try {
            // Camera.open() returns null when there is no back-facing camera. If it throws, the
            // activity finishes and camera stays null. Every camera method here checks
            // isCameraOpen first.
            camera = Camera.open();
        } catch (Exception e) {
            finish();
        }
    }

    // 判断相机是否可用
    private boolean isCameraOpen() {
        return camera != null;
    }

    //相机过程中，开关闪光灯的操作
    public void startLight(final View view) {
        ImageView mView = (ImageView) view;
        if (camera == null) {
            return;
        }
        //获取支持的闪光灯列表
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashMode = parameters.getSupportedFlashModes();
        // Without a flash-mode list, or with fewer than two modes besides "off", the device is
        // treated as having no flash and only a toast is shown.
        if (flashMode != null && !flashMode.isEmpty()) {
            //去除掉为空的情况
            int exceptBlankValue = 0;
            for (String mode : flashMode) {
                if (!TextUtils.equals(mode, "") && !TextUtils.equals(mode, "off")) {
                    exceptBlankValue++;
                }
            }
            //视为不支持闪光灯
            if (exceptBlankValue < 2) {
                Toast.makeText(PreviewCameraActivity.this, "不支持闪光灯", Toast.LENGTH_SHORT).show();
                return;
            }
            //开关逻辑
            if (TextUtils.equals(parameters.getFlashMode(), "")) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                mView.setImageResource(R.drawable.ic_flash_off);
            } else {
                parameters.setFlashMode("");
                camera.setParameters(parameters);
                mView.setImageResource(R.drawable.ic_flash_on);
            }
        } else {
            Toast.makeText(PreviewCameraActivity.this, "不支持闪光灯", Toast.LENGTH_SHORT).show();
        }
    }

    //页面暂停一秒后，如果应用已在后台则关闭页面
    @Override
    protected void onPause() {
        super.onPause();
        // The check runs one second later on a timer thread. The activity finishes only if the top
        // task then belongs to another package.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                String tag="";
                Log.d(tag, "isBackground: "+ CameraHelper.isAppInBackground(PreviewCameraActivity.this));
                if (CameraHelper.isAppInBackground(PreviewCameraActivity.this)) {
                    finish();
                }
            }
        };
        timer.schedule(task, 1000);
    }

    //页面销毁，释放相机资源
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is released only here; exitCamera just stops the preview.
        if (isCameraOpen()) {
            camera.release();
        }
        String tag = "";
        Log.d(tag, "Camera is released!");
    }

    //退出相机，关闭相机的逻辑
    public void exitCamera() {
        if (isCameraOpen()) {
            camera.stopPreview();
        }
        finish();
    }


    public void takePhoto() {
        String tag = "";
        Log.d(tag, "onSnapClick");
        if (!isCameraOpen()) {
            return;
        }
        //支持自动对焦
        if (TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ||
                TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_AUTO)) {
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            //自动对焦，对焦成功后在回调中拍照
            camera.autoFocus(this);
            // 拍照的对焦取代尚未返回的点击对焦
            focusPending = false;
            shutterPending = true;
            // The button stays disabled until the picture is handled, or until a failed focus
            // re-enables it.
            snapButton.setClickable(false);
        } else {
            //不支持对焦，直接拍照
            camera.takePicture(this, null, null, this);
            snapButton.setClickable(false);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            // If the write fails, the activity finishes without setting a result, so the caller
            // sees RESULT_CANCELED.
            saveJpeg(data, picturePath);
        } catch (IOException e) {
            String tag = "";
            Log.d(tag, "");
            e.printStackTrace();
            // 照片未写成，不返回成功
            finish();
            return;
        }
        //按照片与预览尺寸的比例转换角点坐标
        scaleCornerPoints();
        Intent intent = new Intent();
        intent.putExtra("cornerPoints", cornerPoints);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onShutter() {
        String tag = "";
        Log.d(tag, "onShutter!");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!isCameraOpen()) {
            return;
        }
        Camera.Parameters params = camera.getParameters();
        //相机支持的预览尺寸
        List<Camera.Size> supportSizeList = params.getSupportedPreviewSizes();
        for (Camera.Size size : supportSizeList) {
            String tag="";
            Log.d(tag, "preview size :" + size.width + " " + size.height);
        }
        //根据当前屏幕的尺寸选择最佳的预览尺寸
        Camera.Size previewSize = CameraHelper.getBestPreviewSize(supportSizeList, getScreenSize(), camera);
        // 设置预览尺寸
        params.setPreviewSize(previewSize.width, previewSize.height);
        String tag = "";
        Log.d(tag, "select previewSize width*height:" + previewSize.width + " " + previewSize.height);

        //设置对焦方式
        List<String> focusModes = params.getSupportedFocusModes();
        for (String mode : focusModes) {
            String tag1 = "";
            Log.d(tag1, "FocusMode :" + focusMode);
        }

        params = applyFocusMode(params);

        // setRotation(90) marks the saved JPEG as turned a quarter clockwise, and
        // setDisplayOrientation(90) turns the on-screen preview the same way. Preview frame data
        // is not rotated, which is why the overlay swaps axes when drawing.
        params.setRotation(90);
        //相机支持拍摄照片的所有尺寸
        List<Camera.Size> cameraSize = params.getSupportedPictureSizes();
        for (Camera.Size size : cameraSize) {
            String tag1 = "";
            Log.d(tag1, "cameraSize:" + size.width + "*" + size.height);
        }
        double previewRatio = previewSize.width * 1.0 / previewSize.height;
        //根据预览比例选择拍照尺寸
        String imageType = Math.abs(previewRatio - 1.7777777777777777) < Math.abs(previewRatio - 1.3333333333333333) ?
                "" : "";
        // When no picture size matches, the camera's current picture size is kept.
        Camera.Size selectedImageSize = CameraHelper.getSizeByRatio(cameraSize, imageType);
        if (selectedImageSize != null) {
            String tag1 = "";
            Log.d(tag1, "selected picture size: " + selectedImageSize.width+" "+selectedImageSize.height);
            params.setPictureSize(selectedImageSize.width, selectedImageSize.height);
        }
        try {
            // A rejected parameter set is only logged, and the preview still starts with the
            // camera's previous settings.
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        camera.setDisplayOrientation(90);
        camera.startPreview();
        // From here on every preview frame goes to onPreviewFrame for corner detection.
        camera.setPreviewCallback(this);
    }

    // 设置对焦方式，依次优先持续视频对焦、持续拍照对焦、自动对焦
    private Camera.Parameters applyFocusMode(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        for (String mode : focusModes) {
            String tag = "";
            Log.d(tag, "FocusMode :" + focusMode);
        }
        // Preference order is continuous video, then continuous picture, then auto. If none is
        // supported, both the parameters and focusMode are left unchanged.
        if (containsMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (containsMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (containsMode(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        return parameters;
    }

    private boolean containsMode(List<String> focusModes, String mode) {
        for (String temp : focusModes) {
            if (TextUtils.equals(temp, mode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isCameraOpen()) {
            return;
        }
        try {
            // Binds the preview to this surface; surfaceChanged then starts it.
            camera.setPreviewDisplay(preview.getHolder());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Cancelling autofocus drops any focus callback still pending before the preview
            // stops.
            camera.cancelAutoFocus();
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        //检测预览帧中纸张的四个角点，并画出其轮廓
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Detection works on the raw, unrotated frame at preview size. A null result keeps the
        // previous corners and the previous outline.
        int[] points = EdgeDetector.detectCorners(data, size.width, size.height);
        if (points != null) {
            cornerPoints = points;
            drawView.drawCorners(points, size.width, size.height);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // A tap focus returns to the preferred continuous mode. A capture focus takes the picture
        // only on success; on failure it re-enables the shutter. With neither flag set, the
        // callback is ignored.
        if (focusPending) {
            //just focus
            try {
                //恢复对焦模式
                Camera.Parameters params = applyFocusMode(this.camera.getParameters());
                this.camera.setParameters(params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            focusPending = false;
        } else if (shutterPending) {
            //capture the photo
            if (success) {
                // The overlay's surface is released before the picture is taken.
                drawView.releaseSurface();
                String tag = "";
                Log.d(tag, "focus success! take photo begin!");
                this.camera.takePicture(this, null, null, this);
            } else {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                snapButton.setClickable(true);
            }
            shutterPending = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isCameraOpen()) {
            return super.onTouchEvent(event);
        }
        try {
            //支持自动对焦且 API 14 以上、且不在拍照对焦中时，点击对焦
            if (!shutterPending && supportsAutoFocus(camera.getParameters()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                focusOnTouch(event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * 在点击位置设置对焦区域和测光区域，并触发自动对焦
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void focusOnTouch(MotionEvent event) {
        // The metering area is 1.5 times the focus area: 300 units instead of 200 on a side.
        Rect focusRect = calculateTapArea(event.getRawX(), event.getRawY(), 1f);
        Rect meteringRect = calculateTapArea(event.getRawX(), event.getRawY(),
                1.5f);

        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (parameters.getMaxNumFocusAreas() > 0) {
            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
            // The weight of 1000 is the highest an area may carry; one area is set only when the
            // camera supports at least one.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            parameters.setFocusAreas(focusAreas);
        }

        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }

        camera.setParameters(parameters);
        //回调中恢复对焦模式
        focusPending = true;
        camera.autoFocus(this);
    }

    // 将屏幕坐标换算为相机区域坐标 [-1000, 1000]
    private Rect calculateTapArea(float x, float y, float coefficient) {
        int areaSize = Float.valueOf(200 * coefficient).intValue();
        Log.i("calculateTapArea", "areaSize--->" + areaSize);
        Log.i("calculateTapArea", x + "" + y);
        // Raw screen x is scaled against preview height and y against preview width, because the
        // preview is turned a quarter. Example: a 1280x720 preview with a tap at (360, 640) gives
        // centre (0, 0).
        int centerX = (int) (x / getPreviewSize().height * 2000 - 1000);
        int centerY = (int) (y / getPreviewSize().width * 2000 - 1000);
        Log.i("calculateTapArea",
                "getResolution().width--->" + getPreviewSize().width
                        + ",,,,getResolution().height--->"
                        + getPreviewSize().height);
        // 区域需完整落在 [-1000, 1000] 内
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        int right = left + areaSize;
        int bottom = top + areaSize;
        RectF rectF = new RectF(left, top, right, bottom);
        Log.i("calculateTapArea", "left--->" + left + ",,,top--->"
                + top + ",,,right--->" + right + ",,,bottom--->"
                + bottom);
        Log.i("calculateTapArea", "centerX--->" + centerX + ",,,centerY--->"
                + centerY);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom));
    }

    /**
     * max is tested first, so if min exceeds max the result is max.
     */
    private int clamp(int x, int min, int max) {
        if (x > max)
            return max;
        if (x < min)
            return min;
        return x;
    }

    private Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    private boolean supportsAutoFocus(Camera.Parameters parameters) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        for (String item : supportedFocusModes) {
            if (TextUtils.equals(item, Camera.Parameters.FOCUS_MODE_AUTO))
                return true;
        }
        return false;
    }

    /*
     * 保存截取的BYTE图像
     */
    public void saveJpeg(byte[] data, String pictureFilePath) throws IOException {
        BufferedOutputStream outputStream = null;
        try {
            File jpegFile = new File(pictureFilePath);
            // The parent directory is the path up to the last separator, so the path must contain
            // one. The directory is created if it is missing.
            String parentFilePath = pictureFilePath.substring(0, pictureFilePath.lastIndexOf(File.separator));
            File parentFile = new File(parentFilePath);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // createNewFile leaves an existing file in place; the stream that follows then
            // overwrites its contents.
            jpegFile.createNewFile();
            outputStream = new BufferedOutputStream(new FileOutputStream(jpegFile));
            outputStream.write(data);
        } finally {
            // Write errors propagate to the caller, but an error on close is only logged.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void scaleCornerPoints() {
        Camera.Parameters pars = camera.getParameters();
        Camera.Size imageSize = pars.getPictureSize();
        Camera.Size previewSize = pars.getPreviewSize();
        // One factor, picture width over preview width, scales both x and y. Example: with a
        // 1280x720 preview and a 2560x1440 picture the factor is 2.0, so (100, 200) becomes (200,
        // 400).
        double ratio = imageSize.width * 1.0 / previewSize.width;
        if (cornerPoints == null || cornerPoints.length == 0) {
            return;
        }
        // Exactly four x,y pairs are expected.
        for (int i = 0; i < 8; i++) {
            cornerPoints[i] = (int) (ratio * cornerPoints[i]);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitCamera, so the preview stops before the activity finishes.
        exitCamera();
    }

    //android 横向机器宽高 竖向机器高宽，横向大于竖向
    private Camera.Size getScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The pixel counts are swapped, so the long side becomes the width. For example, a
        // portrait 1080x1920 display yields Size(1920, 1080), a ratio of 1.778.
        int height = displayMetrics.widthPixels;
        int width = displayMetrics.heightPixels;
        return camera.new Size(width, height);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
