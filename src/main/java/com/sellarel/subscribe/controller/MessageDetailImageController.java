/*
 * Runs the same pick, fill and create steps as AbsServiceImageController, but on the raw base
 * type, so every hook takes Object and casts it to LocalMedia. File names use the same
 * "service"/"inquire" parts as the launch-inquiry controller. Uploaded items become
 * ConsultSettings built from the upload entity and the event url.
 */
package com.sellarel.subscribe.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.mcloud.util.FileNameUtils;
import com.sellarel.mcloud.util.FileUploadNames;
import com.sellarel.subscribe.model.ConsultSettings;

/**
 * Description:消息详情图片
 */
public class MessageDetailImageController extends AbsMultipleImageController {

    @Override
    protected String getFileName(Object object) {
        // Any item that is not a LocalMedia throws ClassCastException here and in fillEntity.
        return buildImagePath((LocalMedia) object);
    }

    @Override
    protected void fillEntity(UploadEntity entity, Object object) {
        applyMediaPath(entity, (LocalMedia) object);
    }

    @Override
    protected Object createItem(UploadEvent event, UploadEntity entity) {
        return buildServiceBean(event, entity);
    }

    public MessageDetailImageController(MultipleImageContract.MultipleImageView view, Account account) {
        super(view, account);
    }

    protected void applyMediaPath(UploadEntity entity, LocalMedia item) {
        entity.setLocalFilePath(item.getPath());
    }

    protected String buildImagePath(LocalMedia media) {
        return FileNameUtils.buildFileName(account.getId(), "service", "inquire", FileUploadNames.fileSuffix(media.getPath()));
    }

    /**
     * Unlike the version in the abstract controller, this one never sets duration.
     */
    protected ConsultSettings buildServiceBean(UploadEvent event, UploadEntity entity) {
        ConsultSettings serviceBean = new ConsultSettings();
        serviceBean.setTitle(entity.getFileName());
        serviceBean.setFilePath(entity.getLocalFilePath());
        serviceBean.setUrl(event.url);
        return serviceBean;
    }

}
