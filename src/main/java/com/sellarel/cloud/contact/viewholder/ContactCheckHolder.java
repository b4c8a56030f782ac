/*
 * Binds a contact row for selection lists, showing the avatar, name and description message, and
 * sets the checkbox from the person's chosen flag. This holder attaches no listener, and its
 * avatar, name and checkbox fields are public.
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

public class ContactCheckHolder extends BaseViewHolder {

	public RoundedImageView headImage;
	public TextView nameText;
	public CheckBox checkBox;
	private TextView messageText;

	public ContactCheckHolder(View view) {
		super(view);
	}

	@Override
	public void init(View view) {
		headImage = (RoundedImageView) view.findViewById(R.id.head);
		nameText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		messageText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_message);
		checkBox = (CheckBox) view.findViewById(com.sellarel.mcloud.rafy.R.id.cb_check);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		ContactPerson person = (ContactPerson) item;
		ImageLoader.getInstance();
		ImageLoader.displayImage(person.getDisplayHeadPortraits(), headImage);
		nameText.setText(person.getDisplayName());
		messageText.setText(person.getDiscriptionMessage());
		// The box mirrors isChoosed on each bind, so a recycled row never keeps the previous
		// contact's check state.
		checkBox.setChecked(person.isChoosed());
	}

}
