/*
 * Shows one report image at full size from the "url" extra. Tapping "发送" returns that URL to the
 * caller with RESULT_OK. The back button or a tap on the image closes the activity without setting
 * a result, and a missing or empty URL closes it at once.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.widget.R;
import com.sellarel.widget.image.GestureImageView;

/**
 * 报告大图
 */
public class PictureShowActivity extends Activity implements View.OnClickListener {

    private String imageUrl;

    /**
     * The toolbar views come from several resource packages; the right image button is hidden, so
     * only the send text remains on that side.
     */
    private void initActionBar() {
        ImageButton imageButton = (ImageButton) findViewById(R.id.actionbar_left);
        imageButton.setImageResource(com.sellarel.mcloud.rafy.R.drawable.public_ic_back);
        imageButton.setOnClickListener(this);  // 返回按钮

        TextView view = (TextView) findViewById(com.sellarel.profile.R.id.actionbar_title);
        view.setText("预览");

        (findViewById(com.sellarel.mchat.R.id.actionbar_right)).setVisibility(View.GONE);  // 删除按钮

        TextView send = (TextView) findViewById(com.sellarel.mcloud.rafy.R.id.actionbar_right_text);// 发送按钮
        send.setText("发送");
        send.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sellarel.mcloud.rafy.R.layout.activity_picture_show);

        initActionBar();

        GestureImageView imageView = (GestureImageView) findViewById(com.sellarel.mcloud.rafy.R.id.iv_smooth);
        imageView.setOnClickListener(this);

        // ImageLoader is initialised and the image loaded only when a non-null URL is present.
        if (getIntent() != null && getIntent().hasExtra("url")) {
            imageUrl = getIntent().getStringExtra("url");
            if (imageUrl != null) {
                ImageLoader.init(this);
                ImageLoader.displayImage(imageUrl, imageView);
            }
        }

        // Finishes when the URL is missing or empty; the layout has already been set by this
        // point.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.actionbar_left:
                finish();

                break;
            case com.sellarel.mcloud.rafy.R.id.iv_smooth:
                finish();

                break;
            // Returns the displayed URL under "url" with RESULT_OK, then closes.
            case com.sellarel.mcloud.rafy.R.id.actionbar_right_text:
                Intent intent = new Intent();
                intent.putExtra("url", imageUrl);
                setResult(RESULT_OK, intent);
                finish();

                break;
            default:
                break;
        }
    }
}
