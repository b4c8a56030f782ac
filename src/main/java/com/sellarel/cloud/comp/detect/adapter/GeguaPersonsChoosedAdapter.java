/*
 * Builds the list of people who can be chosen for measurement. The current account comes first,
 * followed by the contacts whose measurement permission flag is true. `setContacts` must be called
 * before the list has any rows; it rebuilds `persons` from a snapshot of the DAO and then
 * refreshes the view. Rows are inflated once and bound through a `PersonHolder` kept in the view
 * tag.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.comp.detect.holder.PersonHolder;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.sort.ContactPersonComparator;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 为格瓜提供的个人切换<br/>
 * 1.获取联系人列表，剔除非格瓜检测人员<br/>
 * 2.添加账户到联系人的转换（因为需要添加自己到列表首要位置）<br/>
 * 3.自定义列表的数据展示<br/>
 * 
 */
public class GeguaPersonsChoosedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This field must be set, through `setContacts`, before `refreshPersons` runs, because that
	 * method dereferences it.
	 */
	private ContactPersonDao contacts;
	private List<ContactPerson> persons;

	public GeguaPersonsChoosedAdapter(Context context) {
		persons = new ArrayList<ContactPerson>();
		this.context = context;
	}

	public void setContacts(ContactPersonDao contacts) {
		this.contacts = contacts;
		refreshPersons();
		notifyDataSetChanged();
	}

	private void refreshPersons() {
		persons.clear();
		// Iterates over a snapshot, so the DAO's own collection is not walked while the list is
		// being filled.
		Iterator<ContactPerson> it = contacts.snapshot().iterator();
		while (it.hasNext()) {
			ContactPerson p = it.next();
			// 先剔除非格瓜检测人员
			if (Boolean.valueOf(p.getAllowgaugeFM() == null ? false : p
					.getAllowgaugeFM())) {
				// A null flag is treated as false before unboxing, so contacts without the flag
				// are skipped instead of throwing.
				persons.add(p);
			}
		}

		// 按联系人排序规则进行排序
		ContactPersonComparator<ContactPerson> contactPersonComparator = new ContactPersonComparator<ContactPerson>();
		// Sorting happens before the self entry is inserted, so the comparator never moves the
		// account away from index 0.
		Collections.sort(persons, contactPersonComparator);

		// 添加账户到联系人的转换，并添加其为首位元素
		persons.add(0, createSelfPerson());
	}

	/**
	 * Creates a `ContactPerson` that is never stored, copying the current account's fields into
	 * it. It has id 0, so `getItemId` returns 0 for the first row.
	 */
	private ContactPerson createSelfPerson() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		ContactPerson contactPerson = new ContactPerson();
		contactPerson.setId(0);
		contactPerson.setContactPersonID(account.getId());
		contactPerson.setStateFlag(2);
		contactPerson.setBelongAccount(account);

		contactPerson.setNickname(account.getNickname());
		contactPerson.setHeadPortraits(account.getHeadPortRait());
		contactPerson.setPhone(account.getPhone());
		contactPerson.setEmail(account.getEmail());
		contactPerson.setGender(account.isMale());
		if (account.getBirthday() != null) {
			// Birthday is formatted as `yyyy-MM-dd` only when the account has one; otherwise the
			// field is left unset.
			contactPerson.setBirthday(DateFormat.format("yyyy-MM-dd",
					account.getBirthday()).toString());
		}
		contactPerson.setAthleteType(account.getAthleteType());
		// Height is converted to text by concatenation, so a value of 170 becomes "170".
		contactPerson.setHeight(account.getTall() + "");
		return contactPerson;
	}

	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the person's own id, not the row position; the self entry always reports 0.
		return persons.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createItemView();
		}

		bindView(convertView, getItem(position));
		return convertView;
	}

	private View createItemView() {
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.fragment_item_personnel_being_measured, null);
		convertView.setTag(new PersonHolder(convertView));
		return convertView;
	}

	private void bindView(View view, Object item) {
		PersonHolder holder = (PersonHolder) view.getTag();
		holder.fillFromItem(item);

	}

}
