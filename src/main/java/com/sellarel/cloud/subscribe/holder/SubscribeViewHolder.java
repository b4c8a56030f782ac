package com.sellarel.cloud.subscribe.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.rafy.R;

public class SubscribeViewHolder extends BaseViewHolder {

	/**
	 * 组件
	 */
	private ImageView iconView;
	private TextView nameView;
	private TextView unreadCountView;
	private RelativeLayout unreadLayout;

	public SubscribeViewHolder(View convertView) {
		super(convertView);
	}

	@Override
	public void init(View convertView) {
		nameView = (TextView) convertView.findViewById(R.id.tv_name_member);
		iconView = (ImageView) convertView.findViewById(R.id.iv_icon_member);
		unreadLayout = (RelativeLayout) convertView.findViewById(R.id.rl_unread);
		unreadCountView = (TextView) convertView.findViewById(R.id.tv_unread_message_count);
	}

	@Override
	public void fillFromItem(Object data) {
		Subscribe item = (Subscribe) data;
		// A remote head portrait URL takes precedence. The default entries have only a drawable,
		// so they use the else branch.
		if (!TextUtils.isEmpty(item.getHeadPortrait())) {
			ImageLoader.init(iconView.getContext());
			ImageLoader.displayImage(item.getHeadPortrait(), iconView);
		} else {
			iconView.setImageDrawable(item.getHeadPortraitDrawable());
		}

		nameView.setText(item.getSubscribeName());

		// 未读消息数目处理
		if (item.getSubscribeSetting() != null) {
			Integer unReadCount = item.getSubscribeSetting().settingUnRead;
			// A null, zero or negative count hides the badge.
			if (unReadCount != null && unReadCount > 0) {
				unreadLayout.setVisibility(View.VISIBLE);
				// Converted to a String because setText(int) would treat the number as a resource
				// id.
				unreadCountView.setText(unReadCount + "");
			} else {
				unreadLayout.setVisibility(View.GONE);
			}
		}
	}
}
