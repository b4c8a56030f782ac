/*
 * Shows a screen for a single comment: it inflates the layout through data binding and reads the
 * comment that the launching intent passes in.
 */
package com.sellarel.cloud.information.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.sellarel.cloud.information.bean.CommentInfo;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.databinding.CommentInputBinding;

/**
 * 评论明细
 */
public class InformationCommentDetailActivity extends BaseActivity {

	CommentInputBinding binding;
	CommentInfo comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this, R.layout.activity_information_comment_detail);

		// The intent must carry a serializable CommentInfo under the key "comment". Without one,
		// the screen finishes.
		comment = (CommentInfo) getIntent().getSerializableExtra("comment");
		if (comment == null) {
			finish();
		}
	}
}
