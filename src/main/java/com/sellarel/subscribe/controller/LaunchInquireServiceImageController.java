/*
 * Image controller for the launch-inquiry screen; the only change it makes to the base flow is the
 * upload file name.
 */
package com.sellarel.subscribe.controller;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.util.FileNameUtils;
import com.sellarel.mcloud.util.FileUploadNames;
import com.sellarel.subscribe.model.ConsultSettings;

/**
 * Description:发起问询图片
 */
public class LaunchInquireServiceImageController extends AbsServiceImageController {

    public LaunchInquireServiceImageController(MultipleImageContract.MultipleImageView<ConsultSettings> view, Account account) {
        super(view, account);
    }

    @Override
    protected String getFileName(LocalMedia item) {
        // The name is built from the account id, "service", "inquire" and the suffix taken from
        // the picked file's path.
        return FileNameUtils.buildFileName(account.getId(), "service", "inquire", FileUploadNames.fileSuffix(item.getPath()));
    }
}
