/*
 * Builds share content for an article from an ArticleData object that other code stores in
 * TemporaryData under that class's name. If there is no such entry, initShareContent leaves
 * shareData as it was. An empty title is replaced by a fixed string, and a missing image is
 * replaced by the launcher icon. Both image paths use the same 30.0F argument.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.BitmapUtils;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareContent;
import com.sellarel.framework.util.BitmapHelper;
import com.sellarel.mchat.R;

public class ArticleShare extends AbstractCloudShare {


    /**
     * A plain carrier with public fields that is filled by whoever stores it in TemporaryData
     * before sharing.
     */
    public static class ArticleData {
        public String title;
        public String content;
        public String url;
        public Bitmap image;
    }

    public ArticleShare(Context context) {
        super(context);
    }

    @Override
    protected void initShareContent() {

        if (TemporaryData.containsKey(ArticleData.class.getName())) {
            // The entry is looked up by the class's full name, so it must be saved under exactly
            // that key.
            ArticleShare.ArticleData data = (ArticleShare.ArticleData) TemporaryData.get(ArticleData.class.getName());
            shareData = new ShareContent();

            shareData.setTitle(TextUtils.isEmpty(data.title) ? "示例云孕期阅读推荐" : data.title);

            shareData.setDescription(data.content);

            shareData.setUrl(data.url);

            // A caller's bitmap goes through BitmapUtils.compressBitmap, while the fallback icon
            // is loaded through BitmapHelper.
            if (data.image == null) {
                shareData.setImage(BitmapHelper.loadBitmap(context, R.drawable.ic_launcher, 30.0F));
            } else {
                shareData.setImage(BitmapUtils.compressBitmap(data.image, true, 30.0F));
            }

            // 分享平台标志位
            shareData.setPlatform(268435465);
        }
    }

    /**
     * This override only calls the superclass, so execute behaves the same as in
     * AbstractCloudShare.
     */
    @Override
    public void execute() {
        super.execute();
    }


}
