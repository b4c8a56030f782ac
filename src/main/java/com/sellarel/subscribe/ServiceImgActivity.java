/*
 * Full-screen viewer for one ConsultSettings image, loaded with Glide from the local file path
 * when one is set, otherwise from its URL. Tapping the image closes the screen. The delete button,
 * when shown, asks for confirmation and then returns the image to the caller as a RESULT_OK
 * result.
 */
package com.sellarel.subscribe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.widget.image.GestureImageView;

public class ServiceImgActivity extends BaseActivity implements View.OnClickListener {

	private ImageView deleteButton;
	private GestureImageView imageView;
	private ConsultSettings image;

	public static void start(Context context, ConsultSettings image) {
		Intent intent = new Intent(context, ServiceImgActivity.class);
		intent.putExtra(ConsultSettings.class.getSimpleName(), image);
		// start always sets "delete", so screens opened through it hide the delete button. Only
		// launchers that omit this extra enable deletion.
		intent.putExtra("delete", "not_del");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_service_img);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);
		imageView = (GestureImageView) findViewById(R.id.giv_service);

		image = (ConsultSettings) getIntent().getSerializableExtra(
				ConsultSettings.class.getSimpleName());
		String isNeedDel = getIntent().getStringExtra("delete");

		// A null or empty local file path falls back to the remote URL.
		String glideUrl = TextUtils.isEmpty(image.getFilePath()) ? image
				.getUrl() : image.getFilePath();
		com.bumptech.glide.Glide.with(this).load(glideUrl)
				.into(imageView);

		// Any non-empty "delete" value hides the button, not only "not_del".
		if (TextUtils.isEmpty(isNeedDel)) {
			deleteButton.setOnClickListener(this);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		imageView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_delete) {
			confirmDelete();
		} else if (id == R.id.giv_service) {
			finish();
		}
	}

	/**
	 * 确认删除
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除当前所选");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result carries the same image under the class-name key it arrived with, so
				// the caller can tell which image to remove. Only a caller that used
				// startActivityForResult receives it.
				Intent intent = new Intent();
				intent.putExtra(
						ConsultSettings.class.getSimpleName(), image);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// A null listener means the cancel button just dismisses the dialog and leaves the screen
		// open.
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
}
