/*
 * Row view holder for a selectable contact. init finds the avatar, name, description and checkbox
 * views, whose ids come from several R classes, and makes the checkbox visible. fillFromItem then
 * fills these views from a ContactPerson: ImageLoader loads the avatar and the checkbox mirrors
 * isChoosed.
 */
package com.sellarel.cloud.contact.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.RoundedImageView;

public class ContactViewHolder extends BaseViewHolder {

	public RoundedImageView headImage;// 联系人的微头像

	public TextView nameText; // 联系人的名字
	private TextView messageText; // 联系人描述

	public CheckBox checkBox; // 联系人的选择框

	public ContactViewHolder(View contentView) {
		super(contentView);
	}

	@Override
	public void init(View view) {
		headImage = (RoundedImageView) view.findViewById(R.id.head);
		nameText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		messageText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_message);
		checkBox = ((CheckBox) view.findViewById(com.sellarel.mcloud.rafy.R.id.cb_check));

		checkBox.setVisibility(View.VISIBLE);

	}

	@Override
	public void fillFromItem(Object data) {
		super.fillFromItem(data);
		// The item must be a ContactPerson, or the cast throws ClassCastException.
		final ContactPerson item = (ContactPerson) data;
		ImageLoader.getInstance().displayImage(item.getDisplayHeadPortraits(), headImage);
		nameText.setText(item.getDisplayName());
		messageText.setText(item.getDiscriptionMessage());
		checkBox.setChecked(item.isChoosed());
	}

}
