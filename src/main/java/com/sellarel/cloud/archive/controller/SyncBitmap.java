/*
 * Runs the same archive-image pipeline as AsyncBitmap on the caller's thread and returns the saved
 * file's name directly, or null on failure. It decodes, optionally corrects, turns landscape
 * images upright, writes JPEG quality 80 to the shared archive directory and tags the EXIF data.
 * Naming, paths and bitmap transforms come from AsyncBitmap's static helpers, so both classes
 * produce files with the same kind of name in the same place. There is no upload, toast or
 * progress handling here; the caller acts on the returned name.
 */
package com.sellarel.cloud.archive.controller;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.sellarel.framework.FrameworkFlags;
import com.sellarel.framework.util.IoUtil;
import com.sellarel.framework.util.StorageUtil;
import com.sellarel.mcloud.util.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SyncBitmap {

    /**
     * When true, the bitmap goes through AsyncBitmap.correctBitmap; it starts as false.
     */
    private boolean adjustEnabled = false;

    /**
     * Holds the same string as AsyncBitmap's archivePath, which is what keeps the directory
     * created below and the paths from AsyncBitmap.archivePathOf in step.
     */
    private static final String archivePath = Environment.getExternalStorageDirectory() + "/sellarel/archive";
    public static final String TEMP_PATH_PREFIX = Environment.getExternalStorageDirectory() + "/sellarel/temp";
    private String imageKey;


    /**
     * 图片转换完成后实际上传用这个参数
     */
    private String pictureType;

    private int[] cornerPoints;

    /**
     * The key becomes the type part of the file name.
     */
    public SyncBitmap(String k) {
        imageKey = k;
    }

    /**
     * Blocks the calling thread through decoding, encoding and every file write.
     */
    public String processImage(String path) {

        // Null without touching the disk when external storage is unavailable.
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
            // Needs a current account; a failure here is caught below and yields null.
            imageFileName = AsyncBitmap.buildCheckFileName(imageKey);
            File cacheFile = new File(AsyncBitmap.archivePathOf(imageFileName));
            fos = new FileOutputStream(cacheFile);
            bos1 = new BufferedOutputStream(fos);
            // A null decode result throws at getWidth, and the catch converts that to null.
            bitmap = decodeBitmap(new File(path));

            if (adjustEnabled) {
                bitmap = AsyncBitmap.correctBitmap(bitmap);
            }
            // For example, 4000x3000 is rotated by 90 degrees, while portrait or square input
            // keeps its orientation.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = AsyncBitmap.rotateBitmap(bitmap, 90);
            }
            // The bytes are kept in memory so that the archive file and the verbose copy receive
            // identical data.
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos1.write(bos.toByteArray());
            // A failure writing this debug copy fails the whole call, because its IOException
            // reaches the catch.
            if (FrameworkFlags.verboseMode) {
                //save to sdcard
                writeBytesToFile(bos.toByteArray(),
                        "/sdcard/test/" + imageFileName);
            }
            Log.d(this.getClass().getSimpleName(), "imageFileName" + imageFileName);
            // The coordinates are scaled by BitmapUtil.scaleRatio, as in AsyncBitmap.
            writeExifCorners(AsyncBitmap.archivePathOf(imageFileName),
                    BitmapUtil.scaleRatio);
            if (FrameworkFlags.verboseMode) {
                writeExifCorners("/sdcard/test/" + imageFileName,
                        BitmapUtil.scaleRatio);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The null return is the caller's only sign of failure; the stack trace is just
            // printed.
            imageFileName = null;
        } finally {
            IoUtil.closeQuietly(bos1);
            IoUtil.closeQuietly(fos);
            IoUtil.closeQuietly(bos);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return imageFileName;
    }

    /**
     * 将四角点坐标写到图片exif信息中
     *
     * @param filePath 传入文件路径
     */
    private void writeExifCorners(String filePath, int ratio) {
        ExifInterface exif;

        try {
            exif = new ExifInterface(filePath);
            exif.setAttribute(ExifInterface.TAG_MAKE, pictureType);
            String cornerPointsString = "";

            if (cornerPoints == null || cornerPoints.length != 8) {
                return;
            }

            for (int i = 0; i < cornerPoints.length; i++) {
                // Each value is divided by the ratio and truncated, so 333 with ratio 2 becomes
                // 166.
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

        // Opens the file again to log the stored Make, Model and orientation tags.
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
            // A path without a separator gives lastIndexOf -1, and substring then throws.
            String outPath = out.substring(0,
                    out.lastIndexOf(File.separator));
            File pathFile = new File(outPath);
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }

            // Its result is ignored, since FileOutputStream creates or truncates the file either
            // way.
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

    /**
     * Delegates to BitmapUtil.decode, whose result processImage dereferences without a null check.
     */
    private Bitmap decodeBitmap(File file) {
        return BitmapUtil.decode(file);
    }
}
