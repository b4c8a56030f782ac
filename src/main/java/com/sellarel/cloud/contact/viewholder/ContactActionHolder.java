/*
 * Binds one contact row that offers two actions: tapping the whole row opens the friend detail
 * screen, and a separate button starts the centre detection screen for the same person. The
 * constructor keeps the item view and its context. init looks up the avatar, name, button and
 * message views, and fillFromItem fills them from a ContactPerson, so init must have run first.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.comp.detect.CentreDetectionActivity;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.RoundedImageView;

public class ContactActionHolder extends BaseViewHolder {

	private View rootView;
	private Context context;
	private RoundedImageView headImage;
	private TextView nameText;
	private Button guaguaButton;
	private TextView messageText;

	public ContactActionHolder(View itemView) {
		super(itemView);
		rootView = itemView;
		// The context is captured once here because both click handlers need it to start
		// activities.
		context = itemView.getContext();
	}

	@Override
	public void init(View view) {
		headImage = (RoundedImageView) view.findViewById(R.id.head);
		nameText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		guaguaButton = (Button) view.findViewById(com.sellarel.mcloud.rafy.R.id.btn_gegua);
		messageText = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_message);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);

		// The item must be a ContactPerson; any other type throws ClassCastException at this cast.
		final ContactPerson person = (ContactPerson) item;
		nameText.setText(person.getDisplayName());
		messageText.setText(person.getDiscriptionMessage());

		ImageLoader.getInstance();
		ImageLoader.displayImage(person.getDisplayHeadPortraits(), headImage);

		// Both listeners are replaced on every bind, so a recycled row always acts on the person
		// it currently shows.
		guaguaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CentreDetectionActivity.start(context, person);
			}
		});

		rootView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ActivityViewFriendDetail.start(context, person);
			}
		});
	}

}
