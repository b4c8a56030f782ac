/*
 * Static helpers that report whether runtime permissions are held and request storage access. Each
 * has-check returns true below Android M (API 23), where permissions are granted at install, and
 * otherwise asks ContextCompat.checkSelfPermission. The storage request is handed to
 * RxPermissions, which delivers one Boolean result to the caller's subscriber. The Bluetooth LE
 * check asks the application's package manager, so it needs no context argument.
 */
package com.sellarel.cloud.setting;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;
import rx.Subscription;

public class PermissionHelper {

    // camera permissions
    public static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    // storage permissions
    public static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Camera first, then both storage permissions, for callers that need all three at once.
     */
    public static final String[] CAMERA_STORAGE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static final String[] AUDIO_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // All permissions were granted at install time
            return true;
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionCheck2 = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both storage permissions must be granted; if either is denied, the result is false.
            return permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static Subscription requestStoragePermission(Context context, Subscriber<Boolean> onResultSubscriber) {
        // RxPermissions emits true only when every permission in STORAGE_PERMISSIONS is granted;
        // the returned Subscription lets the caller unsubscribe before the result arrives.
        return RxPermissions.getInstance(context).request(STORAGE_PERMISSIONS).subscribe(onResultSubscriber);
    }

    public static boolean hasCameraPermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // All permissions were granted at install time
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean hasAudioPermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // All permissions were granted at install time
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
    }


    /**
     * Whether the phone has Bluetooth Low Energy. Without it, the BLE meters are opened as their
     * classic-Bluetooth models (MeasureServiceManager, DeviceWrapper).
     */
    public static boolean isBluetoothLeSupported() {
        // Goes through the application singleton rather than a passed context, so the application
        // instance must already exist when this is called.
        return com.sellarel.CloudApplication.getInstance().getPackageManager()
                .hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
