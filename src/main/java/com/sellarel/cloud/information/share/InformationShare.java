/*
 * Builds the share payload for an article from a ShareInfo object that was put into TemporaryData
 * beforehand under the ShareInfo class name. The actual sending is left to AbstractCloudShare
 * through execute.
 */
package com.sellarel.cloud.information.share;

import android.content.Context;
import android.util.Base64;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;

public class InformationShare extends AbstractCloudShare {

    /**
     * 要分享的资讯信息对象
     */
    private ShareInfo shareInfo;

    public static class ShareInfo {
        public Integer id;
        public String title;
        public String subtitle;
        public String content;
        public String url;
    }

    public InformationShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {
        // Without a stored entry this method fills in nothing and leaves shareData as it was.
        if (TemporaryData.containsKey(ShareInfo.class.getName())) {
            shareInfo = (ShareInfo) TemporaryData
                    .get(ShareInfo.class.getName());
            // Writing the object back under the same key keeps the entry stored after this call,
            // whatever the preceding get did with it.
            TemporaryData.save(ShareInfo.class.getName(), shareInfo);
            shareData = new ShareContent();
            shareData.setTitle(shareInfo.title);
            shareData.setDescription(shareInfo.subtitle);
            // The link that is shared is taken from the content field, not from url.
            shareData.setUrl(shareInfo.content);
            // the last field carries the Base64-encoded image
            byte[] decode = Base64.decode(shareInfo.url, Base64.DEFAULT);
            shareData.setImage(decode);
            shareData.setPlatform(268435465);
        }
    }

    @Override
    public void execute() {
        super.execute();
    }

}
