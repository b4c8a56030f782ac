/*
 * Builds and shows a support AlertDialog from a custom layout that holds a WeChat icon, a Moments
 * icon and a cancel control. The caller supplies the two icon click handlers, and the cancel
 * control dismisses the dialog.
 */
package com.sellarel.subscribe.share;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.subscribe.R;

public class SharePlatformDialog {
    public static Dialog show(Context context, View.OnClickListener sharetoWechat, View.OnClickListener sharetoWechatMoment) {
        // Inflated without a parent because Builder.setView attaches the view to the dialog later.
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_service_share_platform, null, false);
        ImageView wechatMoments = (ImageView) contentView.findViewById(R.id.iv_wechatmoments);
        ImageView wechat = (ImageView) contentView.findViewById(R.id.iv_wechat);

        wechat.setOnClickListener(sharetoWechat);
        wechatMoments.setOnClickListener(sharetoWechatMoment);

        View cancel = contentView.findViewById(R.id.cancel_btn);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setView(contentView);

        // Final so the anonymous cancel listener can capture it. The icon listeners do not dismiss
        // it, so the picker stays open after a share tap.
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The caller receives the dialog that is already showing.
        return dialog;
    }
}
