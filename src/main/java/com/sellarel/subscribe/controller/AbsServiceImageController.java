/*
 * Adapts the shared multi-image upload controller so that picked LocalMedia items become
 * ConsultSettings entries. Before upload, fillEntity copies the item's local path into the
 * UploadEntity through applyMediaPath. After an UploadEvent, createItem builds the finished entry
 * from that entity and the event's url. convert builds a preview entry straight from the picked
 * item, titled by getFileName, which each subclass supplies.
 */
package com.sellarel.subscribe.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.image.AbsMultipleImageController;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.upload.UploadEvent;
import com.sellarel.subscribe.model.ConsultSettings;

/**
 * Description:服务图片
 *
 */
public abstract class AbsServiceImageController extends AbsMultipleImageController<ConsultSettings, LocalMedia> {

    /**
     * Overridable hook: fillEntity delegates here, so a subclass that overrides it changes which
     * local path the upload reads.
     */
    protected void applyMediaPath(UploadEntity entity, LocalMedia item) {
        entity.setLocalFilePath(item.getPath());
    }

    @Override
    protected void fillEntity(UploadEntity entity, LocalMedia object) {
        applyMediaPath(entity, object);
    }

    @Override
    protected ConsultSettings createItem(UploadEvent event, UploadEntity entity) {
        return buildServiceBean(event, entity);
    }

    @Override
    public ConsultSettings convert(LocalMedia object) {
        return toServiceBean(object);
    }

    public AbsServiceImageController(MultipleImageContract.MultipleImageView<ConsultSettings> view, Account account) {
        super(view, account);
    }

    /**
     * 转为ServiceBean
     */
    public ConsultSettings toServiceBean(LocalMedia item) {
        ConsultSettings serviceBean = new ConsultSettings();
        serviceBean.setDuration(0);
        serviceBean.setTitle(getFileName(item));
        serviceBean.setFilePath(item.getPath());
        return serviceBean;
    }

    /**
     * Title and path come from the entity, not the media item, and url is set only here, so
     * entries made by convert carry no url.
     */
    protected ConsultSettings buildServiceBean(UploadEvent event, UploadEntity entity) {
        ConsultSettings serviceBean = new ConsultSettings();
        serviceBean.setTitle(entity.getFileName());
        serviceBean.setFilePath(entity.getLocalFilePath());
        serviceBean.setUrl(event.url);
        serviceBean.setDuration(0);
        return serviceBean;
    }

}
