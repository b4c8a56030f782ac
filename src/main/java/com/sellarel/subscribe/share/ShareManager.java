/*
 * Holds a WeChat chat target and a Moments target behind ShareTarget and shows a platform picker
 * that sends a ShareResult to whichever icon is tapped. init must run first, because
 * showShareDialog uses the stored context and both targets that init creates and registers.
 * release unregisters both targets, drops them and closes the picker if it is showing.
 */
package com.sellarel.subscribe.share;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Handle Target and Result
 */

public class ShareManager {

    private ShareTarget momentsShare;
    private ShareTarget wechatShare;

    private Dialog shareDialog;
    private Context context;

    /**
     * Both targets get the same context at construction and at register time.
     */
    public void init(Context context) {
        this.context = context;
        momentsShare = new WXmomentesShare(context);
        wechatShare = new WXShare(context);
        //注册分享目标
        wechatShare.register(context);
        momentsShare.register(context);
    }

    /**
     * The dialog field is replaced on every call, so release can only dismiss the most recently
     * shown picker.
     */
    public void showShareDialog(final ShareResult result) {
        shareDialog = SharePlatformDialog.show(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatShare.share(result);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                momentsShare.share(result);
            }
        });
    }

    /**
     * The null checks let release run twice, or before init, without touching a target.
     */
    public void release() {
        if (wechatShare != null) {
            //取消注册
            wechatShare.unregister();
            wechatShare = null;
        }
        if (momentsShare != null) {
            momentsShare.unregister();
            momentsShare = null;
        }
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }
}
