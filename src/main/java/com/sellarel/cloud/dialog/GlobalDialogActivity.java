/*
 * Shows a dialog-styled activity for app-wide alerts. onCreate reads the title and content extras
 * and a click listener left in TemporaryData, then sizes and dims the window. It gets a normal
 * global page from the registry, configures it through its Builder, and shows its view. Pressing
 * the positive button runs the listener, if there is one, then finishes the activity.
 */
package com.sellarel.cloud.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.global.CloudGlobalDialogPage;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.mcloud.rafy.R;

/**
 * 一个使用Activity实现的Dialog，用于全局提醒
 */
public class GlobalDialogActivity extends Activity {

    /**
     * Both resource defaults are replaced in onCreate before anything reads them, and become null
     * when an extra is absent.
     */
    @Deprecated
    private String title = CloudApplication.getResString(R.string.alert_title);
    @Deprecated
    private String content = CloudApplication.getResString(R.string.login_other);

    private GlobalDialogUtil.onGlobalClickListener positiveClickListener;// 只处理了一个按钮负责情况

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("dialog_title");
        content = getIntent().getStringExtra("dialog_content");
        // Null when nothing was stored under this key; the button then only closes the screen.
        positiveClickListener = (GlobalDialogUtil.onGlobalClickListener) TemporaryData.get("dialog_positive_click");

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.width=WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height=WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.dimAmount=0.5f;

        // Registry type 24 gives GlobalDialogFactory, and normalType (1) selects a
        // NormalGlobalDialogPage, which is cast for the Builder.
        CloudGlobalDialogPage dialogPage = (CloudGlobalDialogPage) DialogFactoryRegistry.get(24).createPage(this, GlobalDialogFactory.normalType);

        CloudGlobalDialogPage.Builder builder = new CloudGlobalDialogPage.Builder(dialogPage);
        // 设置自定义标题
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        // An empty or missing title or content leaves the page's own text in place.
        if (!TextUtils.isEmpty(content))
            builder.setContent(content);

        builder.setOnPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick();
                }

                // 点击事件完成后，finish该Activity关闭界面
                finish();
            }
        });
        setContentView(dialogPage.getView());
    }


}
