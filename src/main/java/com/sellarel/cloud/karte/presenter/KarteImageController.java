/*
 * Names uploaded record images by record category. setType chooses the category, and every picked
 * image then gets a file name built from the account id, "karte" and that category's label.
 */
package com.sellarel.cloud.karte.presenter;

import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.image.MultipleImageContract;
import com.sellarel.mcloud.util.FileNameUtils;
import com.sellarel.subscribe.controller.AbsServiceImageController;
import com.sellarel.subscribe.model.ConsultSettings;

public class KarteImageController extends AbsServiceImageController {

    private int type;

    public KarteImageController(MultipleImageContract.MultipleImageView<ConsultSettings> view, Account account) {
        super(view, account);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Types 1, 2 and 3 map to "opnote", "hospt" and "othernote". Any other value, including 0 and
     * 4, leaves the label empty.
     */
    public String buildFileName() {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "opnote";
                break;
            case 2:
                typeName = "hospt";
                break;
            case 3:
                typeName = "othernote";
                break;
        }
        return FileNameUtils.buildFileName(account.getId(), "karte", typeName, "jpg");
    }

    /**
     * The media argument is ignored, so the name depends only on the account and the current type.
     */
    @Override
    protected String getFileName(LocalMedia media) {
        return buildFileName();
    }

}
