/*
 * Drives the multiple-image upload of check-record pictures chosen with the picture library, in
 * the same shape as the pathology image controller. Names are built from the check type, each
 * picked item's path becomes the entity's local file, prepareUpload swaps in a processed copy, and
 * finished uploads map to their URL. It also keeps a callback, which is cleared when the view is
 * destroyed, and a list of check factors that is set from outside.
 */
package com.sellarel.cloud.archive.presenter;

import android.arch.lifecycle.LifecycleOwner;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.cloud.archive.controller.AsyncBitmap;
import com.sellarel.cloud.archive.controller.SyncBitmap;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;

import rx.Observable;

import java.util.List;

/**
 * 上传检测单据的控制器。
 */
public class CheckListImageController extends AbsMultipleImageController {

    /** 用户选择的检测项 */
    private List<CheckListFactor.CheckFactor> checkFactors;
    /** 检查类型 */
    private String checkType;
    /** 操作回调 */
    private Callback callback;


    /**
     * Declares no methods; it only types the callback held until the view is destroyed.
     */
    public interface Callback {

    }

    /**
     * Only checkType decides the name; the LocalMedia is cast, but its fields are not read.
     */
    @Override
    protected String getFileName(Object origin) {
        return getBitmapPath((LocalMedia) origin);
    }

    @Override
    protected void fillEntity(UploadEntity entity, Object origin) {
        applyLocalPath(entity, (LocalMedia) origin);
    }

    @Override
    protected Object createItem(UploadEvent event, UploadEntity entity) {
        return getRemotePath(event, entity);
    }

    public CheckListImageController(Callback callback, MultipleImageContract.MultipleImageView<String> view, Account currentAccount, String checkType) {
        super(view, currentAccount);
        this.checkType = checkType;
        this.callback = callback;
    }

    protected void applyLocalPath(UploadEntity entity, LocalMedia origin) {
        // 直接应用选中的图片路径.
        entity.setLocalFilePath(origin.getPath());
    }

    protected String getRemotePath(UploadEvent event, UploadEntity entity) {
        return event.url;
    }

    protected String getBitmapPath(LocalMedia origin) {
        return AsyncBitmap.buildCheckFileName(checkType);
    }

    /**
     * The base class tears down first, then the callback reference is dropped, so the controller
     * stops referring to it once the view is gone.
     */
    @Override
    public void onViewDestroy(LifecycleOwner owner) {
        super.onViewDestroy(owner);
        callback = null;
    }

    /**
     * A null list is ignored and the previous list is kept; a non-null list is stored as given,
     * not copied.
     */
    public void setCheckFactors(List<CheckListFactor.CheckFactor> checkFactors) {
        if (checkFactors != null)
            this.checkFactors = checkFactors;
    }


    /**
     * As in the pathology controller, processImage runs eagerly when just() is built.
     * subscribeOn(io) moves only the subscription and the flatMap step onto the io scheduler, and
     * results are delivered there too because no observeOn follows.
     */
    @Override
    protected Observable<UploadEntity> prepareUpload(UploadEntity entity) {
        return Observable.just(new SyncBitmap(checkType).processImage(entity.getLocalFilePath()))
                .flatMap(new rx.functions.Func1<String, Observable<UploadEntity>>() {
                    @Override
                    public Observable<UploadEntity> call(String s) {
                        entity.setFileName(s);
                        entity.setLocalFilePath(AsyncBitmap.archivePathOf(s));
                        return Observable.just(entity);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io());
    }

}
