/*
 * Adapts the multiple-image upload controller to questionnaire photos by overriding its per-item
 * hooks. Picked items arrive as LocalMedia: the caller-supplied FileNameCreator names each one,
 * and its device path is copied onto the UploadEntity. After an upload event, the item kept in the
 * list is a String, the file name carried by that event.
 */
package com.sellarel.questionnaire.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;

public class QuestionnaireImageController extends AbsMultipleImageController {
    /**
     * Required collaborator; the constructor rejects null, so createFileName never dereferences a
     * missing creator.
     */
    private FileNameCreator fileNameCreator;

    public QuestionnaireImageController(MultipleImageContract.MultipleImageView<String> view,
                                        Account account,
                                        FileNameCreator fileNameCreator) {
        super(view, account);
        this.fileNameCreator = fileNameCreator;
        // The check runs after super(...) because Java requires the super call first, so the base
        // constructor has already run when a null creator is rejected.
        if (this.fileNameCreator == null) {
            throw new IllegalArgumentException("ICreateFileNameFun can not be Null");
        }
    }

    @Override
    protected String getFileName(Object o) {
        // Items must be LocalMedia; any other type throws ClassCastException here and in
        // fillEntity.
        return createFileName((LocalMedia) o);
    }

    @Override
    protected void fillEntity(UploadEntity entity, Object o) {
        setLocalPath(entity, (LocalMedia) o);
    }

    protected void setLocalPath(UploadEntity entity, LocalMedia localMedia) {
        entity.setLocalFilePath(localMedia.getPath());
    }

    protected String createFileName(LocalMedia localMedia) {
        return fileNameCreator.create(localMedia);
    }

    /**
     * Ignores the entity and returns the name reported by the upload event; createItem delegates
     * here, so overriding this changes what is stored as the list item.
     */
    protected String uploadFileName(UploadEvent event, UploadEntity entity) {
        return event.fileName;
    }

    @Override
    protected Object createItem(UploadEvent event, UploadEntity entity) {
        return uploadFileName(event, entity);
    }

    /**
     * Single-method interface, so a lambda or method reference can supply the naming rule.
     */
    public interface FileNameCreator {
        String create(LocalMedia localMedia);
    }
}
