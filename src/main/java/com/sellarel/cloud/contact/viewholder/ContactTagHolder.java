/*
 * Binds one member tile in the tag editing grid. A person whose tag is addFake or delFake stands
 * for the add or delete action tile rather than a real contact. The owning AdapterModifyTagWidget
 * is passed as a second argument, and its edit state decides whether the delete badge is shown and
 * whether the action tiles stay visible.
 */
package com.sellarel.cloud.contact.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.framework.FrameworkFlags;
import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.contact.ModifyTagFragment;
import com.sellarel.cloud.contact.adapter.AdapterModifyTagWidget;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.RoundedImageView;

public class ContactTagHolder extends BaseViewHolder{
	private View rootView;
	private TextView nameText;
	private RoundedImageView headImage;
	private ImageView deleteIcon;

	public ContactTagHolder(View itemView) {
		super(itemView);
		rootView = itemView;
	}

	@Override
	public void init(View view) {
		nameText = (TextView) view.findViewById(R.id.tv_name_member);
		headImage = (RoundedImageView) view.findViewById(R.id.iv_icon_member);
		deleteIcon = (ImageView) view.findViewById(R.id.iv_del_member);
	}

	@Override
	public void fillFromItem(Object item, final Object adapter) {
		ContactPerson person = (ContactPerson) item;
		final AdapterModifyTagWidget widget = (AdapterModifyTagWidget) adapter;
		// The two placeholder tags get fixed drawables and an empty name, and skip the image
		// loader entirely.
		if (TextUtils.equals(person.getTag(), "addFake")) {
			headImage.setImageResource(R.drawable.selector_contact_tag_add_item);
			nameText.setText(null);
		} else if (TextUtils.equals(person.getTag(), "delFake")) {
			headImage.setImageResource(R.drawable.selector_contact_tag_delete_item);
			nameText.setText(null);
		} else {
			ImageLoader.getInstance();
			ImageLoader.displayImage(person.getDisplayHeadPortraits(), headImage);
			// In verbose framework mode the name slot shows the person's id instead of the display
			// name.
			if (FrameworkFlags.verboseMode) {
				nameText.setText("(id=" + person.getId() + ")");
			} else {
				nameText.setText(person.getDisplayName());
			}
		}
		// INIT hides the delete badge and shows every tile. DEL shows the badge and hides both
		// action tiles with INVISIBLE, so the grid keeps their space. Any other state leaves
		// visibility as the previous bind set it.
		if (widget.getState() == ModifyTagFragment.EditState.INIT) {
			deleteIcon.setVisibility(View.INVISIBLE);
			rootView.setVisibility(View.VISIBLE);
		} else if (widget.getState() == ModifyTagFragment.EditState.DEL) {
			deleteIcon.setVisibility(View.VISIBLE);
			rootView.setVisibility(View.VISIBLE);
			if (TextUtils.equals(person.getTag(), "addFake")) {
				headImage.setImageResource(R.drawable.selector_contact_tag_add_item);
				rootView.setVisibility(View.INVISIBLE);
			}
			if (TextUtils.equals(person.getTag(), "delFake")) {
				headImage.setImageResource(R.drawable.selector_contact_tag_delete_item);
				rootView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
