/*
 * Adapts the shared multiple-image controller to picked LocalMedia items. Each upload entity takes
 * the media's local path, each item is named from the account id with the fixed parts "check" and
 * "CUSTOM", and an upload event maps back to an item as just its url.
 */
package com.sellarel.cloud.archive.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.mcloud.util.FileNameUtils;

public class CustomAddCheckImageController extends AbsMultipleImageController {

    public CustomAddCheckImageController(MultipleImageContract.MultipleImageView mView,
                                         Account account) {
        super(mView, account);
    }

    protected void applyMediaPath(UploadEntity entity, LocalMedia media){
        entity.setLocalFilePath(media.getPath());
    }

    @Override
    protected String getFileName(Object o) {
        // Items must be LocalMedia; any other type throws ClassCastException here and in
        // fillEntity.
        LocalMedia media = (LocalMedia) o;
        return buildCheckFileName(media);
    }

    protected String buildCheckFileName(LocalMedia media){
        // The media argument is not used, so the name depends only on the account and
        // FileNameUtils.
        return FileNameUtils.buildFileName(account.getId(), "check", "CUSTOM", "jpg");
    }

    protected String getUploadKey(UploadEvent event, UploadEntity entity){
        return event.url;
    }

    @Override
    protected void fillEntity(UploadEntity entity, Object o) {
        LocalMedia media = (LocalMedia) o;
        applyMediaPath(entity, media);
    }

    @Override
    protected Object createItem(UploadEvent event, UploadEntity entity) {
        // The item kept for a finished upload is the url string, not the entity.
        return getUploadKey(event, entity);
    }
}
