/*
 * Picks an image from the camera or the gallery, optionally crops it, and reports the chosen URI
 * back as the host activity's result. All state is static: setPictureOptions sets the crop flag
 * and size type, and outputUri holds the latest URI, so only one flow should run at a time. The
 * host activity must forward its onActivityResult here, where request codes 1 (camera), 5
 * (ACTION_PICK), 4 (ACTION_GET_CONTENT), and 2 or 1001 (finishWithResult) select the next step.
 * Cancelling the chooser dialog posts a CancelEvent on the default EventBus.
 */
package com.sellarel.cloud.subscribe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.dialog.error.ErrorDialogManager;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.StorageUtil;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.mcloud.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public final class PictureChooser {

    /**
     * Defaults to BIG_PICTURE_URI. showChooser resets it and cropEnabled, so a caller who wants
     * other options must call setPictureOptions after showChooser, or call captureFromCamera or
     * pickFromGallery directly.
     */
    private static PictureType pictureType = PictureType.BIG_PICTURE_URI;;
    /**
     * Holds the last URI chosen or saved. getOutputUri exposes it, and finishWithResult falls back
     * to it when the crop result carries no URI of its own.
     */
    private static Uri outputUri;
    /**
     * When false, handleSelectedUri sets the result straight away and no crop activity is
     * launched.
     */
    private static boolean cropEnabled;

    public static Uri getOutputUri() {
        return outputUri;
    }

    /**
     * Empty marker posted when the chooser dialog is cancelled, so subscribers learn that nothing
     * was chosen.
     */
    public static class CancelEvent {
    }

    /**
     * 显示选择框
     */
    public static void showChooser(final AppCompatActivity activity) {
        setPictureOptions(PictureType.BIG_PICTURE_URI, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Item 0 launches the camera and item 1 the gallery; any other index in the string array
        // does nothing.
        builder.setItems(activity.getResources().getStringArray(R.array.avatar_setting_values), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        captureFromCamera(activity);
                        break;
                    case 1:
                        pickFromGallery(activity);
                        break;
                }
            }
        });
        AlertDialog choosefrom = builder.create();

        // This fires on back or an outside touch, not when an item is tapped, because tapping an
        // item dismisses the dialog rather than cancelling it.
        choosefrom.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e("CloudWebview", "showContextMenu> OnCancelListener");
                EventBus.getDefault().post(new CancelEvent());
            }
        });

        choosefrom.show();
    }

    /**
     * @param pictureType {@link PictureType}
     * @param crop        是否需要裁剪图片
     */
    public static void setPictureOptions(PictureType pictureType, boolean crop) {
        PictureChooser.pictureType = pictureType;
        PictureChooser.cropEnabled = crop;
    }

    public static void pickFromGallery(AppCompatActivity activity) {

        Intent intent = new Intent();
        intent.setType("image/*");

        // On KitKat and newer, ACTION_PICK is tried first with code 5. If no app handles it,
        // control falls through to ACTION_GET_CONTENT with code 4, which older versions use
        // directly; the toast appears only when that last attempt fails.
        if (CloudApplication.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            // Android 4.4及以上系统版本
            intent.setAction(Intent.ACTION_PICK);
            try {
                activity.startActivityForResult(intent, 5);
                return;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        // 直接调用获取图片内容加载
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            activity.startActivityForResult(intent, 4);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "\u60a8\u6ca1\u6709\u53ef\u4ee5\u6253\u5f00\u56fe\u5e93\u7684\u5e94\u7528", Toast.LENGTH_LONG).show();
        }

    }

    public static void captureFromCamera(AppCompatActivity activity) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only when external storage is available is the photo written to "<account id>_icon.jpg"
        // in the external storage root; otherwise no EXTRA_OUTPUT is set. The code 1 branch of
        // onActivityResult rebuilds this same path, so the two must stay in step.
        if (StorageUtil.isExternalStorageAvailable()) {
            final Account mAccount = AccountProxy.getInstance().getCurrentAccount();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mAccount.getId() + "_icon.jpg")));
        }

        activity.startActivityForResult(cameraIntent, 1);
    }

    public static void onActivityResult(AppCompatActivity activity, int requestCode, int resultCode, Intent data) {

        // A null activity or a cancelled result returns here, so outputUri and the host's result
        // stay unchanged and nothing is logged.
        Context context = (activity != null ? activity.getApplicationContext() : null);
        if (context == null || resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 1:
                // Storage is checked again when the result arrives; if it is gone, an error dialog
                // replaces the photo handling.
                if (StorageUtil.isExternalStorageAvailable()) {
                    final Account account = AccountProxy.getInstance().getCurrentAccount();
                    outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/" + account.getId() + "_icon.jpg"));
                    handleSelectedUri(activity, pictureType.value, outputUri);
                } else {
                    ErrorDialogManager.showErrorDialog(context, 15, 10004, true);
                }
                break;
            case 5:
                // The picked content URI is resolved to a file path and turned into a file URI,
                // which needs data that carries a URI.
                String imagePath = BitmapUtil.getPathFromUri(context, data.getData());
                outputUri = Uri.fromFile(new File(imagePath));
                handleSelectedUri(activity, pictureType.value, outputUri);
                break;
            case 4:
                // GET_CONTENT results keep the returned URI as is, without resolving it to a file
                // path.
                outputUri = data.getData();
                handleSelectedUri(activity, pictureType.value, outputUri);
                break;
            // Codes 1001 and 2 both pass the returned intent to finishWithResult, which always
            // finishes the host activity.
            case 1001:
                finishWithResult(activity, data);
                break;
            case 2:
                finishWithResult(activity, data);
                break;
        }
        // Logs the current outputUri even for codes that did not change it.
        Log.d("PictureResProvider", "choose pic path :" + outputUri);
    }

    /**
     * 裁剪图片
     */
    public static void cropToBigPicture(AppCompatActivity activity, final Uri outputUri) {
        if (outputUri == null) {
            return;
        }
        // Asks a crop activity for an 8:9 crop scaled to 640x720 JPEG, written back to the same
        // URI through EXTRA_OUTPUT with return-data off. Its result arrives as code 2.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(outputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 8);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); //人脸识别
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 2);
        Log.d("PictureResProvider", "startCropPregnancyBackground:\u88c1\u526a\u56fe\u7247\u5730\u5740:" + outputUri.toString());
    }

    /**
     * 对小图像进行剪切
     */
    public static void cropToSmallPicture(AppCompatActivity activity, final Uri outputUri) {
        if (outputUri == null) {
            return;
        }
        // Requests a 1:1 crop at 320x320 that is returned inline (return-data true) with no
        // EXTRA_OUTPUT, so finishWithResult has to save the bitmap found in the "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(outputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true); //人脸识别
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 将裁剪结果返回给调用方并结束页面
     */
    private static void finishWithResult(AppCompatActivity activity, Intent data) {
        // A null intent is reported as cancelled even when the result code was RESULT_OK, and the
        // activity finishes in both branches.
        if (data == null) {
            activity.setResult(Activity.RESULT_CANCELED);
        } else {
            Uri uri = outputUri;
            Bundle extras = data.getExtras();
            // A URI in the crop's extras wins; an inline bitmap is saved and its file URI returned;
            // otherwise the last outputUri is returned.
            if (extras != null && extras.containsKey(MediaStore.EXTRA_OUTPUT)) {
                uri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            } else if (extras != null && extras.getParcelable("data") instanceof Bitmap) {
                Uri saved = saveCroppedBitmap(activity, (Bitmap) extras.getParcelable("data"));
                if (saved != null) {
                    uri = saved;
                }
            }
            // The URI is added to the activity's own launching intent, which is then returned as
            // its result.
            activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra(MediaStore.EXTRA_OUTPUT, uri));
        }
        activity.finish();
    }

    private static Uri saveCroppedBitmap(Context context, Bitmap bitmap) {
        // The file name in the cache directory is fixed, so each save overwrites the previous
        // small crop.
        File file = new File(context.getCacheDir(), "small_crop.png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect. If compress returns
            // false, null is returned and finishWithResult keeps the old outputUri.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? Uri.fromFile(file) : null;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 对获取的图片URI进行处理并返回
     * <p/>
     * 如果不允许裁剪，直接返回
     * 如果允许，对图片进行裁剪并返回
     */
    private static void handleSelectedUri(AppCompatActivity activity, final int type, final Uri uri) {

        // Without cropping, the result is set but the host activity is not finished here; only the
        // crop path reaches finishWithResult.
        if (!cropEnabled) {
            activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra(MediaStore.EXTRA_OUTPUT, uri));
            return;
        }

        // The int type is compared against the enum values; a value that matches neither launches
        // no crop and sets no result.
        if (type == PictureType.BIG_PICTURE_URI.value) {
            cropToBigPicture(activity, uri);
        } else if (type == PictureType.SMALL_PICTURE.value) {
            cropToSmallPicture(activity, uri);
        }
    }

    /**
     * Size mode for the crop step. value is the int that handleSelectedUri receives and compares.
     */
    public enum PictureType {

        /**
         * 大图像路径类型
         */
        BIG_PICTURE_URI(1),
        /**
         * 小图像(直接返回)
         */
        SMALL_PICTURE(2);

        public int value;

        PictureType(int type) {
            this.value = type;
        }
    }
}
