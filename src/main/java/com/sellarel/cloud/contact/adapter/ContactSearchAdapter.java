/*
 * Binds a list of contacts to RecyclerView rows built from a layout chosen by the caller, showing
 * each contact's display name and description line. Taps go to an optional listener together with
 * the row's current adapter position.
 */
package com.sellarel.cloud.contact.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts a search found: each row shows the display name and the second line of the
 * contact; a tap goes to the item click listener.
 */
public class ContactSearchAdapter extends RecyclerView.Adapter<ContactSearchAdapter.Holder> {

	/**
	 * The layout must contain tv_search_name and tv_search_message, which Holder looks up once per
	 * row.
	 */
	private final int layoutId;
	private List<ContactPerson> data = new ArrayList<ContactPerson>();
	private OnItemClickListener onItemClickListener;

	public ContactSearchAdapter(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setData(List<ContactPerson> data) {
		// Null becomes an empty list; otherwise the caller's list is kept, and getData returns
		// that same list.
		this.data = data == null ? new ArrayList<ContactPerson>() : data;
		notifyDataSetChanged();
	}

	public List<ContactPerson> getData() {
		return data;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		ContactPerson person = data.get(position);
		holder.name.setText(person.getDisplayName());
		holder.message.setText(person.getDiscriptionMessage());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at tap time rather than bind time, so it reflects moves
				// since binding; NO_POSITION, e.g. for a row being removed, is skipped.
				if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					onItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView message;

		Holder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.tv_search_name);
			message = (TextView) itemView.findViewById(R.id.tv_search_message);
		}
	}
}
