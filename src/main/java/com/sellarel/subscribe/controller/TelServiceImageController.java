/*
 * Image controller for phone-service uploads; it differs from the base only in how uploaded files
 * are named.
 */
package com.sellarel.subscribe.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.util.FileNameUtils;
import com.sellarel.mcloud.util.FileUploadNames;
import com.sellarel.subscribe.model.ConsultSettings;

/**
 * Description:电话服务上传图片
 */
public class TelServiceImageController extends AbsServiceImageController {

    public TelServiceImageController(MultipleImageContract.MultipleImageView<ConsultSettings> view, Account account) {
        super(view, account);
    }

    @Override
    protected String getFileName(LocalMedia item) {
        // Same name pattern as the launch-inquiry controller, but with "msg" in place of
        // "inquire".
        return FileNameUtils.buildFileName(account.getId(), "service", "msg", FileUploadNames.fileSuffix(item.getPath()));
    }
}
