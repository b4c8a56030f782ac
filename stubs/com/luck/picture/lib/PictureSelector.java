/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served by any registry). Instead of the
 * library's own gallery screen it opens the system picker (ACTION_GET_CONTENT, with the camera
 * offered beside it when asked) and turns what comes back into LocalMedia items.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private final Activity activity;
    private final Fragment fragment;

    /** Settings of the request in flight, read back when its result arrives. */
    static Context appContext;
    static PictureSelectionModel pending;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        Context context = activity != null ? activity : fragment.getContext();
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The media picked, in the order picked; selected media handed in beforehand come first. */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // A list stored under the library's result key is returned unchanged. Without one, the
        // list is built from the system picker's answer, which the library itself never reads.
        Serializable given = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        if (given instanceof List) {
            result.addAll((List<LocalMedia>) given);
            return result;
        }
        PictureSelectionModel model = pending;
        // The cap counts media handed in beforehand. For example, max 9 with 8 handed in and 3
        // URIs picked keeps only the first URI that resolves to a path.
        int max = model == null ? Integer.MAX_VALUE : model.maxSelectNum;
        if (model != null && model.selectionMode == PictureConfig.MULTIPLE) {
            result.addAll(model.selectionMedia);
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            String path = toPath(uri, model);
            if (path != null && result.size() < max) {
                result.add(new LocalMedia(path));
            }
        }
        // A camera shot taken without an output URI comes back only as the small bitmap under
        // "data". That bitmap is saved to a file so it can become a LocalMedia.
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (uris.isEmpty() && thumbnail instanceof Bitmap && result.size() < max) {
            String path = saveCameraShot((Bitmap) thumbnail, model);
            if (path != null) {
                result.add(new LocalMedia(path));
            }
        }
        return result;
    }

    private static String toPath(Uri uri, PictureSelectionModel model) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        try (Cursor cursor = appContext.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // No DATA column: the stream is copied below.
        }
        // Content with no readable file path is copied into the cache, so the LocalMedia path
        // points at a copy rather than the original file.
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        String suffix = model == null ? ".jpg" : model.imageFormat;
        File out = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + suffix);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            dir.mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static String saveCameraShot(Bitmap bitmap, PictureSelectionModel model) {
        String dirPath = model != null && model.outputCameraPath != null ? model.outputCameraPath
                : appContext == null ? null : appContext.getCacheDir().getAbsolutePath();
        if (dirPath == null) {
            return null;
        }
        String suffix = model == null ? ".png" : model.imageFormat;
        File dir = new File(dirPath);
        dir.mkdirs();
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + suffix);
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(suffix.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
