/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served by any registry): the settings
 * of one pick. The options that only style the library's own gallery screen (theme, span count,
 * preview, zoom, Glide sizes, crop, compress, GIFs) have no screen to apply to here and are kept
 * as given; the rest shape the system picker request and its result.
 */
package com.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final PictureSelector selector;
    final int mimeType;
    int themeStyleId;
    int maxSelectNum = 9;
    int minSelectNum;
    int imageSpanCount = 4;
    int selectionMode = PictureConfig.MULTIPLE;
    boolean enablePreview;
    boolean isCamera = true;
    String imageFormat = ".jpg";
    boolean zoomAnim;
    float sizeMultiplier = 1f;
    String outputCameraPath;
    boolean enableCrop;
    boolean isCompress;
    int overrideWidth;
    int overrideHeight;
    boolean isGif;
    boolean previewEggs;
    List<LocalMedia> selectionMedia = new ArrayList<>();

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enablePreview) {
        this.enablePreview = enablePreview;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel imageFormat(String suffixType) {
        this.imageFormat = suffixType;
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        this.zoomAnim = zoomAnim;
        return this;
    }

    public PictureSelectionModel sizeMultiplier(float sizeMultiplier) {
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        this.outputCameraPath = outputCameraPath;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean isCompress) {
        this.isCompress = isCompress;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        this.isGif = isGif;
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        this.previewEggs = previewEggs;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        this.selectionMedia = selectionMedia == null ? new ArrayList<LocalMedia>() : selectionMedia;
        return this;
    }

    /** Opens the system picker; the result comes back to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType(PictureMimeType.toIntentType(mimeType));
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // The system picker cannot cap the count, so multi-select is only offered while more than
        // one slot is left, and the cap is applied when the result is read. For example,
        // maxSelectNum 9 with 8 media handed in leaves 1 slot, so the picker allows a single pick.
        if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum - selectionMedia.size() > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = pick;
        // The camera is offered as a chooser entry next to the picker instead of a tile inside the
        // library's own gallery screen. Audio picks never get one.
        if (isCamera && mimeType != PictureMimeType.ofAudio()) {
            intent = Intent.createChooser(pick, null);
            Intent capture = new Intent(mimeType == PictureMimeType.ofVideo()
                    ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        // Settings travel through this static field, not through the library's own screen. A
        // second forResult before the first result is read replaces the settings that result will
        // be read with.
        PictureSelector.pending = this;
        selector.startActivityForResult(intent, requestCode);
    }
}
