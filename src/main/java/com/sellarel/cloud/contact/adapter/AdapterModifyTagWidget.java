package com.sellarel.cloud.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.contact.ModifyTagFragment.EditState;
import com.sellarel.cloud.contact.viewholder.ContactTagHolder;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The members of a tag being edited, followed (outside delete mode) by an add cell and, when
 * there are members, a delete cell. The add log holds the members as they stand now, the delete
 * log the members taken out.
 */
public class AdapterModifyTagWidget extends BaseAdapter implements Observer {

	private final Context context;
	private ArrayList<ContactPerson> members = new ArrayList<ContactPerson>();
	private ArrayList<ContactPerson> removed = new ArrayList<ContactPerson>();
	private final List<ContactPerson> items = new ArrayList<ContactPerson>();
	private EditState state = EditState.INIT;

	public AdapterModifyTagWidget(Context context) {
		this.context = context;
	}

	public void setModifyLogs(List<ContactPerson> addLog, List<ContactPerson> delLog) {
		members = addLog == null ? new ArrayList<ContactPerson>() : new ArrayList<ContactPerson>(addLog);
		removed = delLog == null ? new ArrayList<ContactPerson>() : new ArrayList<ContactPerson>(delLog);
		rebuild();
	}

	public EditState getState() {
		return state;
	}

	public void setState(EditState state) {
		this.state = state;
		rebuild();
	}

	public List<ContactPerson> getAddLog() {
		return members;
	}

	public List<ContactPerson> getDelLog() {
		return removed;
	}

	/** The members to keep for the state (the same list in every state). */
	public List<ContactPerson> getAddLogForState(EditState state) {
		return members;
	}

	public void removeMember(ContactPerson person) {
		if (members.remove(person)) {
			removed.add(person);
		}
		rebuild();
	}

	private void rebuild() {
		items.clear();
		items.addAll(members);
		if (state != EditState.DEL) {
			items.add(fake("addFake"));
			if (!members.isEmpty()) {
				items.add(fake("delFake"));
			}
		}
		notifyDataSetChanged();
	}

	private static ContactPerson fake(String tag) {
		ContactPerson person = new ContactPerson();
		person.setTag(tag);
		return person;
	}

	/** The contacts changed: the cells show them again. */
	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_tag_member, parent, false);
			convertView.setTag(new ContactTagHolder(convertView));
		}
		((ContactTagHolder) convertView.getTag()).fillFromItem(getItem(position), this);
		return convertView;
	}
}
