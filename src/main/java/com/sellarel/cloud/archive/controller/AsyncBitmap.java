/*
 * Turns one source image file into an upright JPEG in the app's archive directory, off the main
 * thread, and then queues that file for upload. processImage decodes the first task parameter, can
 * optionally correct the bitmap, turns wider-than-tall images a quarter turn, re-encodes at JPEG
 * quality 80 and tags the saved file's EXIF data. The file name it returns, or null on any
 * failure, goes from onPostExecute to handleResult, which either shows a failure toast and closes
 * the progress handler or passes the name and archive path to UploadClient for the current
 * account. The static naming, path and bitmap helpers are shared with SyncBitmap.
 */
package com.sellarel.cloud.archive.controller;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.task.ProgressHandler;
import com.sellarel.framework.util.IoUtil;
import com.sellarel.framework.util.StorageUtil;
import com.sellarel.framework.util.ToastUtil;
import com.sellarel.mcloud.util.BitmapUtil;
import com.sellarel.mcloud.util.FileNameUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncBitmap extends AsyncTask<String, Integer, String> {

    /**
     * When true, the decoded bitmap passes through BitmapUtil.correct before the orientation
     * check; it starts as false.
     */
    private boolean adjustEnabled = false;

    /**
     * Resolved once, when the class loads, from the external storage root; archivePathOf builds
     * every output path from it.
     */
    private static final String archivePath = Environment.getExternalStorageDirectory() + "/sellarel/archive";
    public static final String TEMP_PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/temp";
    /**
     * Used as the type part of the generated file name, not as a path.
     */
    private String imageKey;
    /**
     * May be null; it is only touched on the failure path, in notifyFailure.
     */
    protected ProgressHandler progressListener;

    /**
     * 图片转换完成后实际上传用这个参数
     */
    private String pictureType;

    /**
     * Read as four x/y pairs, so exactly eight values are needed; any other length skips the
     * corner tag.
     */
    private int[] cornerPoints;

    public AsyncBitmap(String k, ProgressHandler listener) {
        imageKey = k;
        progressListener = listener;
    }

    @TargetApi(14)
    @Override
    protected String doInBackground(String... params) {
        // All the work is in processImage, so it can also be called directly, without running the
        // task.
        return processImage(params);
    }

    @TargetApi(14)
    protected String processImage(String... params) {

        // Returning null here sends handleResult down the failure path without creating any file.
        if (!StorageUtil.isExternalStorageAvailable())
            return null;

        String imageFileName = null;

        ByteArrayOutputStream bos = null;

        FileOutputStream fos = null;
        BufferedOutputStream bos1 = null;
        Bitmap bitmap = null;

        try {
            File dirCache = new File(archivePath);
            if (!dirCache.exists()) {
                dirCache.mkdirs();
            }
            // Called inside the try, so a missing account or a naming failure also ends in a null
            // result.
            imageFileName = buildCheckFileName(imageKey);
            File cacheFile = new File(archivePathOf(imageFileName));
            fos = new FileOutputStream(cacheFile);
            bos1 = new BufferedOutputStream(fos);
            // An empty params array or a null decode result makes this line or the getWidth call
            // below throw, and the catch turns that into null.
            bitmap = decodeBitmap(new File(params[0]));

            if (adjustEnabled) {
                bitmap = correctBitmap(bitmap);
            }
            // A 4000x3000 image is turned by 90 degrees, while 3000x4000 or square images keep
            // their orientation.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = rotateBitmap(bitmap, 90);
            }
            // Encoded into memory first so that the same bytes can go to the archive file and to
            // the verbose-mode copy.
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos1.write(bos.toByteArray());
            if (FrameworkFlags.verboseMode) {
                //save to sdcard
                writeBytesToFile(bos.toByteArray(),
                        "/sdcard/test/" + imageFileName);
            }

            Log.d("jdoe", "imageFileName" + imageFileName);
            // Stored coordinates are divided by BitmapUtil.scaleRatio before they are written; see
            // writeExifCorners.
            writeExifCorners(archivePathOf(imageFileName),
                    BitmapUtil.scaleRatio);
            if (FrameworkFlags.verboseMode) {
                writeExifCorners("/sdcard/test/" + imageFileName,
                        BitmapUtil.scaleRatio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including an IOException from the verbose copy, yields null, and null
            // is the only failure signal handleResult checks.
            imageFileName = null;
        } finally {
            IoUtil.closeQuietly(bos1);
            IoUtil.closeQuietly(fos);
            IoUtil.closeQuietly(bos);
            if (bitmap != null) {
                // Safe to recycle at this point because the encoded bytes are already in bos.
                bitmap.recycle();
            }
        }

        return imageFileName;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with processImage's result, so the toast and the upload call
        // happen there.
        handleResult(result);
    }

    protected void handleResult(String fileName) {
        super.onPostExecute(fileName);

        Log.d("jdoe", "FileName:" + fileName);
        // TextUtils.isEmpty treats both null and an empty string as a failure.
        if (TextUtils.isEmpty(fileName)) {
            ToastUtil.show(CloudApplication.getInstance(), "图片处理失败！");
            notifyFailure();
        } else {
            // The file name is the attachment key, and the local source is its file in the archive
            // directory.
            UploadClient.getInstance().putAttachment(AccountProxy.getInstance().getCurrentAccount(), fileName, archivePathOf(fileName));
        }
    }

    private void notifyFailure() {
        if (progressListener != null) {
            try {
                // Progress is set to 100 before dismiss, and any exception from the handler is
                // swallowed so that failure handling never throws.
                progressListener.setProgress(100);
                progressListener.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        return BitmapUtil.rotate(bitmap, rotation);
    }

    public static Bitmap correctBitmap(Bitmap bmp) {
        return BitmapUtil.correct(bmp);
    }


    private Bitmap decodeBitmap(File file) {
        return BitmapUtil.decode(file);
    }

    /**
     * 建立图片文件名
     */
    public static String buildCheckFileName(String type) {
        // The name is built from the current account's id, the fixed part "check", the given type
        // and the extension "jpg".
        return FileNameUtils.buildFileName(
                AccountProxy.getInstance().getCurrentAccount().getId(),
                "check", type, "jpg");
    }

    /**
     * 获取文件全路径名称
     */
    public static String archivePathOf(String imageFileName) {
        // For example "a.jpg" becomes <external storage>/sellarel/archive/a.jpg.
        return archivePath + "/" + imageFileName;
    }

    /**
     * This value is written to the EXIF Make tag of each processed image.
     */
    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    /**
     * 将四角点坐标写到图片exif信息中
     *
     * @param filePath 传入文件路径
     */
    private void writeExifCorners(String filePath, int ratio) {
        // A corner string like this with ratio 2 and points {100,201,300,400,...} becomes
        // "50-100-150-200-...", since each value is divided and truncated toward zero.
        ExifInterface exif;

        try {
            exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_MAKE, pictureType);
            String cornerPointsString = "";

            // Returning here also skips saveAttributes, so the Make value set above is not stored,
            // and the verbose logging below does not run.
            if (cornerPoints == null || cornerPoints.length != 8) {
                return;
            }

            for (int i = 0; i < cornerPoints.length; i++) {
                // The 1.0 forces double division; the int cast drops the fraction, so 201/2 =
                // 100.5 becomes 100.
                cornerPointsString += "" + (int) (cornerPoints[i] * 1.0 / ratio);
                // 通过缩放比例转换坐标点
                if (i != cornerPoints.length - 1) {
                    cornerPointsString += "-";
                }
            }
            Log.d("jdoe", "pictureType: " + pictureType
                    + " cornerPointsString: " + cornerPointsString);
            exif.setAttribute(ExifInterface.TAG_MODEL, cornerPointsString);
            exif.saveAttributes();

        } catch (IOException e) {
            Log.d("jdoe", "Exif原始图片信息读取失败！");
            e.printStackTrace();
        }

        // Opens the file a second time to log what was actually stored.
        if (FrameworkFlags.verboseMode) {// 打印出原始图片的一些信息
            try {
                exif = new ExifInterface(filePath);
                Log.d("jdoe", "pictureType: "
                        + exif.getAttribute(ExifInterface.TAG_MAKE)
                        + " my_cornerPointsString: "
                        + exif.getAttribute(ExifInterface.TAG_MODEL));
                Log.d("jdoe",
                        "方向："
                                + exif.getAttribute(ExifInterface.TAG_ORIENTATION));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将二进制数据写入本地文件
     */
    public void writeBytesToFile(byte[] bytes, String out) throws IOException {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            File outFile = new File(out);
            // The path must contain a separator, because lastIndexOf returns -1 otherwise and
            // substring throws.
            String outPath = out.substring(0,
                    out.lastIndexOf(File.separator));
            File pathFile = new File(outPath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            // The result is ignored; FileOutputStream truncates an existing file anyway.
            outFile.createNewFile();

            fos = new FileOutputStream(outFile);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } finally {
            // the buffered stream first, so its data is flushed into the open file
            IoUtil.closeQuietly(bos);
            IoUtil.closeQuietly(fos);
        }
    }
}
