/*
 * Binds a `ContactPerson` to an avatar, a name and a description. The name shows the `me` string
 * when the contact's `ContactPersonID` equals the current account id; the self entry built by
 * `GeguaPersonsChoosedAdapter` matches this. View ids are looked up from three different R
 * classes, so the inflated layout must contain all three ids.
 */
package com.sellarel.cloud.comp.detect.holder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.RoundedImageView;

public class PersonHolder extends BaseViewHolder {

	private TextView desc;
	private RoundedImageView avatar;
	private TextView name;

	public PersonHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void init(View view) {
		avatar = (RoundedImageView) view.findViewById(R.id.head);
		name = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);
		desc = (TextView) view.findViewById(com.sellarel.mcloud.rafy.R.id.tv_message);
	}

	@Override
	public void fillFromItem(Object o) {
		super.fillFromItem(o);
		ContactPerson item = (ContactPerson) o;

		ImageLoader.getInstance();
		ImageLoader.load(item.getDisplayHeadPortraits(), avatar);
		int currentId = AccountProxy.getInstance().getCurrentAccount().getId();
		// 判断账户和联系人的关系
		if (item.getContactPersonID() != null && item.getContactPersonID().intValue() == currentId) {
			// A null `ContactPersonID` skips the comparison and falls through to the contact's
			// display name.
			name.setText(com.sellarel.mcloud.rafy.R.string.me);
		} else {
			name.setText(item.getDisplayName());
		}
		desc.setText(item.getDiscriptionMessage());

	}
}
