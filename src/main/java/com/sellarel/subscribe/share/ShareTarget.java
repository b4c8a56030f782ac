package com.sellarel.subscribe.share;

import android.content.Context;

/**
 * 分享目标
 */

public interface ShareTarget {
    /**
     * 注册
     */
    void register(Context context);

    /**
     * 取消注册
     */
    void unregister();

    /**
     * 开启一次分享
     */
    void share(ShareResult result);

}
