/*
 * Binds a plain contact list row that shows the avatar, display name and description message.
 * Tapping anywhere on the row opens the friend detail screen for that contact. The constructor
 * stores the item view and its context, init finds the child views, and fillFromItem fills them
 * and sets the row's click listener each time it binds.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

/**
 * 联系人列表样式
 */
public class ContactFriendHolder extends BaseViewHolder {

	private View rootView;
	private Context context;
	private ImageView headImage;
	private TextView nameText;
	private TextView messageText;

	public ContactFriendHolder(View itemView) {
		super(itemView);
		rootView = itemView;
		context = rootView.getContext();
	}

	@Override
	public void init(View view) {
		headImage = (ImageView) view.findViewById(R.id.riv_headport);
		nameText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		messageText = (TextView) view.findViewById(R.id.tv_message);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		final ContactPerson person = (ContactPerson) item;

		ImageLoader.displayImage(person.getDisplayHeadPortraits(), headImage);
		nameText.setText(person.getDisplayName());
		messageText.setText(person.getDiscriptionMessage());

		// Setting the listener on each bind keeps the person captured by the closure in step with
		// the data the row currently shows.
		rootView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ActivityViewFriendDetail.start(context, person);
			}
		});
	}

}
