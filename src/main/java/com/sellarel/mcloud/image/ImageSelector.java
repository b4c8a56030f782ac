/*
 * Static helpers that open the PictureSelector gallery for images only, in single or multiple
 * selection mode. Each start method creates a PictureSelector for the given Activity or Fragment
 * and applies a fixed configuration. The chosen media come back to that host's onActivityResult
 * under PictureConfig.CHOOSE_REQUEST. Camera photos are saved to a directory on external storage,
 * unless a caller of configureMultipleSelector passes another path.
 */
package com.sellarel.mcloud.image;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.mcloud_framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器
 *
 * 対 PictureSelector 接口的封装
 *
 */
public class ImageSelector {

    /**
     * Computed once when the class loads, from the external storage root at that moment.
     */
    private static final String SELECTOR_DIR = Environment.getExternalStorageDirectory() + "/sellarel/selector";
    private static final String DEFAULT_OUTPUT_PATH = SELECTOR_DIR;

    private static String currentPath;

    public static String getCurrentPath() {
        return currentPath;
    }

    /**
     * 打开单图选择器
     */
    private static void openSingleSelector(PictureSelector pictureSelector, boolean enablePreview) {
        // Single mode always uses the default output path; only the preview flag varies.
        configureSingleSelector(pictureSelector, enablePreview, DEFAULT_OUTPUT_PATH);
    }

    /**
     * 配置单图选择器
     */
    private static void configureSingleSelector(PictureSelector pictureSelector, boolean enablePreview, String outputPath) {
        // Unlike the multiple selector, this one always offers the camera, turns off the zoom
        // animation and sets no selection limits.
        pictureSelector.openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.cloud_image_single_selector_default)// 主题样式
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(enablePreview)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .imageFormat(".png")// 拍照保存图片格式后缀
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)// glide 加载图片大小
                .setOutputCameraPath(outputPath)// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩
                .glideOverride(200, 200)// glide 加载宽高
                .isGif(false)// 是否显示gif图片
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
    }

    /**
     * 以Activity形式启动单图选择器
     */
    public static void startSingleSelector(Activity activity, boolean enablePreview) {
        // The selector is bound to this activity, which also receives the result.
        PictureSelector pictureSelector = PictureSelector.create(activity);

        openSingleSelector(pictureSelector, enablePreview);
    }

    // 启动多选器
    public static void startMultipleSelector(Activity activity, int minSelectorNum, int maxSelectorNum, boolean isCamera) {
        PictureSelector pictureSelector = PictureSelector.create(activity);

        // No images are preselected and the default output path is used; the min and max go to the
        // library unchecked.
        configureMultipleSelector(pictureSelector, null, minSelectorNum, maxSelectorNum, DEFAULT_OUTPUT_PATH, isCamera);
    }

    public static void startMultipleSelector(Fragment fragment, int minSelectorNum, int maxSelectorNum, boolean isCamera) {
        // Same configuration as the Activity variant, but started from the fragment.
        PictureSelector pictureSelector = PictureSelector.create(fragment);

        configureMultipleSelector(pictureSelector, null, minSelectorNum, maxSelectorNum, DEFAULT_OUTPUT_PATH, isCamera);
    }

    /**
     * Public so that callers can pass images already chosen, which the gallery marks as selected,
     * together with their own output path; a null list is replaced by an empty one.
     */
    public static void configureMultipleSelector(PictureSelector pictureSelector, List<LocalMedia> selectedImages, int minSelectorNum, int maxSelectorNum, String outputPath, boolean isCamera) {
        pictureSelector.openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.cloud_image_mutiple_selector_default)// 主题样式
                .maxSelectNum(maxSelectorNum)// 最大图片选择数量
                .minSelectNum(minSelectorNum)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(isCamera)// 是否显示拍照按钮
                .imageFormat(".png")// 拍照保存图片格式后缀
                .sizeMultiplier(0.5f)// glide 加载图片大小
                .setOutputCameraPath(outputPath)// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩
                .glideOverride(200, 200)// glide 加载宽高
                .isGif(false)// 是否显示gif图片
                .selectionMedia(selectedImages == null ? new ArrayList<LocalMedia>() : selectedImages)// 传入已选图片
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                .forResult(PictureConfig.CHOOSE_REQUEST);// 结果回调onActivityResult code
    }
}
