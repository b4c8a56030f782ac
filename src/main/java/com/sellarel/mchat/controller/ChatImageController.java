/*
 * Adapts the shared multiple-image upload controller to items picked as LocalMedia. The base class
 * calls the three overridden hooks. The file name comes from a caller-supplied FileNameCreator,
 * and the upload entity gets the media's local path. A finished upload event becomes its file path
 * string, which matches the String-typed view.
 */
package com.sellarel.mchat.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;

public class ChatImageController extends AbsMultipleImageController {

    private FileNameCreator fileNameCreator;

    /**
     * Casts to LocalMedia, so an item of any other type fails with ClassCastException here and in
     * fillEntity.
     */
    @Override
    protected String getFileName(Object o) {
        return buildFileName((LocalMedia) o);
    }

    @Override
    protected void fillEntity(UploadEntity entity, Object o) {
        setLocalMedia(entity, (LocalMedia) o);
    }

    @Override
    protected Object createItem(UploadEvent event, UploadEntity entity) {
        return resolveUploadPath(event, entity);
    }

    public interface FileNameCreator {
        String createFileName(LocalMedia object);
    }

    /**
     * Rejects a null creator right after the base constructor runs, so buildFileName can call it
     * without a check.
     */
    public ChatImageController(MultipleImageContract.MultipleImageView<String> view, Account account, FileNameCreator fileNameCreatorFun) {
        super(view, account);
        this.fileNameCreator = fileNameCreatorFun;
        if (this.fileNameCreator == null) {
            throw new IllegalArgumentException("ICreateFileNameFun can not be Null");
        }
    }

    /**
     * 添加多媒体到{@link UploadEntity.getLocalFilePath}属性
     *
     * @param entity 数据库实体
     * @param object 本地媒体对象
     */
    protected void setLocalMedia(UploadEntity entity, LocalMedia object) {
        entity.setLocalFilePath(object.getPath());
    }


    /**
     * 生产文件名称。
     */
    protected String buildFileName(LocalMedia object) {
        return fileNameCreator.createFileName(object);
    }

    protected String resolveUploadPath(UploadEvent event, UploadEntity entity) {
        return event.filePath;
    }
}
