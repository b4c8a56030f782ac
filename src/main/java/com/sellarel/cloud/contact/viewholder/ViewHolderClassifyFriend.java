/*
 * Section header row for the contact list, showing the label that belongs to a one-character
 * section key.
 */
package com.sellarel.cloud.contact.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.mcloud.rafy.R;

public class ViewHolderClassifyFriend extends BaseViewHolder {

	/**
	 * Both labels are read from resources once, when the class is first initialised.
	 */
	public static final String TAG_DESCRIPTION_CARE = CloudApplication.getResString(R.string.contact_special_interest);
	public static final String TAG_DESCRIPTION_UNSYNCHROED = CloudApplication.getResString(R.string.contact_unsynchronized);

	private TextView nameView;

	public ViewHolderClassifyFriend(View contentView) {
		super(contentView);
	}

	@Override
	public void init(View view) {
		nameView = (TextView) view.findViewById(R.id.name);
	}

	@Override
	public void fillFromItem(Object data) {
		super.fillFromItem(data);
		String item = (String) data;
		// Reverses the section characters that AssortView.getIndexChar produces. ! is the
		// special-interest section, \ is the unsynchronized one, and [ is shown as #. Any other
		// key, such as a letter, is shown as it is.
		if (TextUtils.equals(item, String.valueOf('!'))) {
			nameView.setText(TAG_DESCRIPTION_CARE);
		} else if (TextUtils.equals(item, String.valueOf('\\'))) {
			nameView.setText(TAG_DESCRIPTION_UNSYNCHROED);
		} else if (TextUtils.equals(item, String.valueOf('['))) {
			nameView.setText("#");
		} else {
			nameView.setText(item);
		}
	}

}
