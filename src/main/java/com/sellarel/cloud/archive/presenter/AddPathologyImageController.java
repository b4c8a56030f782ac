/*
 * Adapts the shared multiple-image upload flow of AbsMultipleImageController to pictures picked
 * through the picture library, naming files after the check type given at construction. In the
 * overridden hooks, each picked LocalMedia gets a name built from the check type and keeps its own
 * path as the local file. prepareUpload then replaces that file with a processed copy before
 * upload, and a finished upload maps to the URL carried by its event. The checkType field is the
 * only state these hooks share.
 */
package com.sellarel.cloud.archive.presenter;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.cloud.archive.controller.AsyncBitmap;
import com.sellarel.cloud.archive.controller.SyncBitmap;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.SchedulerTransformer;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;

import rx.functions.Func1;
import rx.Observable;

/**
 * 上传医学检查单专用控制器.
 *
 * @see com.sellarel.mcloud.image.AbsMultipleImageController
 */
public class AddPathologyImageController extends AbsMultipleImageController {

    /** 检查的类型 */
    private String checkType;

    /**
     * Only checkType decides the name; the picked item is cast, but none of its fields are read.
     */
    @Override
    protected String getFileName(Object origin) {
        return getBitmapPath((LocalMedia) origin);
    }

    @Override
    protected void fillEntity(UploadEntity entity, Object origin) {
        applyLocalPath(entity, (LocalMedia) origin);
    }

    /**
     * Each finished upload becomes the plain URL string, which matches the String item type of the
     * view passed to the constructor.
     */
    @Override
    protected Object createItem(UploadEvent event, UploadEntity entity) {
        return getRemotePath(event, entity);
    }

    /**
     * @param view                     控制器执行后的反馈
     * @param currentAccount           用户账户数据
     * @param checkType                类型
     */
    public AddPathologyImageController(MultipleImageContract.MultipleImageView<String> view, Account currentAccount, String checkType) {
        super(view, currentAccount);
        // A null check type is only logged, not rejected, so construction still succeeds and later
        // names are built with a null type.
        if (checkType == null) {
            FrameworkLog.logError(getClass().getSimpleName(), "checkType was null,please check called AddPathologyFragment was right");
        }
        this.checkType = checkType;
    }

    protected void applyLocalPath(UploadEntity entity, LocalMedia origin) {
        entity.setLocalFilePath(origin.getPath());
    }

    protected String getRemotePath(UploadEvent event, UploadEntity entity) {
        return event.url;
    }

    protected String getBitmapPath(LocalMedia origin) {
        return AsyncBitmap.buildCheckFileName(checkType);
    }

    /**
     * processImage runs while the Observable is assembled, on the caller's thread, because
     * Observable.just takes an already computed value; only the flatMap step and the delivery
     * follow the scheduler transformer. The returned string becomes the entity's file name, and
     * archivePathOf turns it into the new local path, so the upload sends the processed file
     * rather than the picked one.
     */
    @Override
    protected Observable<UploadEntity> prepareUpload(UploadEntity entity) {
        return Observable.just(new SyncBitmap(checkType).processImage(entity.getLocalFilePath()))
                .flatMap(new Func1<String, Observable<UploadEntity>>() {
                    @Override
                    public Observable<UploadEntity> call(String s) {
                        entity.setFileName(s);
                        entity.setLocalFilePath(AsyncBitmap.archivePathOf(s));
                        return Observable.just(entity);
                    }
                })
                .compose(SchedulerTransformer.schedulerTransformer());
    }

}
