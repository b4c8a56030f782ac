/*
 * Binds a row in the friend sync list: it shows the contact and a sync button whose label and
 * enabled state depend on the person's state flag, action flag and tag. Pressing the button asks
 * the contact cache controller to add the person, and when that task completes it fires the
 * property_contact_sync change. Tapping the row opens the friend detail screen. rootView is
 * assigned in init rather than in the constructor, so init must run before fillFromItem.
 */
package com.sellarel.cloud.contact.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.contact.ActivityViewFriendDetail;
import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.task.OnCompleteListener;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.RoundedImageView;

/**
 * 同步好友列表
 */
public class ContactSyncHolder extends BaseViewHolder {

	private View rootView;
	private Context context;
	private RoundedImageView headImage;
	private TextView nameText;
	private Button syncButton;
	private TextView messageText;

	public ContactSyncHolder(View view) {
		super(view);
		context = view.getContext();
	}

	@Override
	public void init(View view) {
		rootView = view;
		headImage = (RoundedImageView) view.findViewById(R.id.riv_headport);
		nameText = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		syncButton = (Button) view.findViewById(R.id.btn_synchro);
		messageText = (TextView) view.findViewById(R.id.tv_message);
	}

	@Override
	public void fillFromItem(Object item) {
		super.fillFromItem(item);
		final ContactPerson person = (ContactPerson) item;
		ImageLoader.getInstance();
		ImageLoader.displayImage(person.getDisplayHeadPortraits(), headImage);

		nameText.setText(person.getDisplayName());
		messageText.setText(person.getDiscriptionMessage());

		// The cases are checked in this order. State flag 2 shows the success text with the button
		// disabled. Otherwise, action flag 1500 shows the friend-request text, also disabled.
		// Otherwise a non-empty tag becomes the enabled label, and failing that the enabled
		// sync-now text is used. A null action flag goes straight to the tag check.
		if (person.getStateFlag().intValue() == 2) {
			syncButton.setText(context.getResources().getString(R.string.synchronization_success));
			syncButton.setEnabled(false);
		} else {
			if (person.getActionFlag() != null && person.getActionFlag().intValue() == 1500) { // 申请添加好友
				syncButton.setText(context.getResources().getString(R.string.friend_requests));
				syncButton.setEnabled(false);
			} else if (!TextUtils.isEmpty(person.getTag())) {
				syncButton.setText(person.getTag());
				syncButton.setEnabled(true);
			} else {
				syncButton.setText(context.getResources().getText(R.string.sync_now));
				syncButton.setEnabled(true);
			}
		}
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				syncContact(person);
			}
		});
		rootView.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ActivityViewFriendDetail.start(context, person);
			}
		});
	}

	/**
	 * 同步好友
	 * 
	 * @deprecated
	 */
	@Deprecated
	private void syncContact(final ContactPerson person) {
		// The method returns early when the state flag is 2 or the person already has a contact
		// person ID, so a repeated click cannot start a second add.
		if (person.getStateFlag().intValue() == 2
				|| person.getContactPersonID() != null) {
			return;
		}
		// The loading text and disabled state remain until the row is bound again, which resets
		// the button from the person's flags.
		syncButton.setText(context.getResources().getText(R.string.sync_loading));
		syncButton.setEnabled(false);
		ContactPersonController controller = (ContactPersonController) ContactManager.getInstance().getCacheController();
		controller.addContact(null, person, null, false, new OnCompleteListener() {
			@Override
			public void onComplete(int taskType, Object result) {
				PropertyCenter.getInstance().firePropertyChange("property_contact_sync", null, null);
			}
		});
	}

}
