/*
 * Provides data access for ContactPerson rows of the attached account, built on BaseAccountDao and
 * ORMLite queries through DatabaseHelper. Both delete overloads route through removeContact. It
 * first deletes the chat session for that contact via MessageSessionManager and then the row
 * itself. Tag lookups scan the in-memory snapshot instead of querying the database. Static helpers
 * look up rows by id, read the device address book through a ContentResolver, and load all rows
 * for upgrade.
 */
package com.sellarel.cloud.contact.adapter2;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.comp.chatroom.session.MessageSessionManager;
import com.sellarel.cloud.contact.bean.ContactsQuery;
import com.sellarel.cloud.contact.bean.PhoneContact;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseDatabaseObject;
import com.sellarel.mcloud.dao.BaseAccountDao;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactPersonDao extends BaseAccountDao<ContactPerson> {

	@Override
	public synchronized void flush() {
		super.flush();
	}

	/**
	 * Overridden so that both delete paths also remove the related chat session.
	 */
	@Override
	public int delete(ContactPerson object) {
		return removeContact(object);
	}

	@Override
	public int delete(Object object) {
		// The cast is unchecked, so an argument that is not a ContactPerson throws
		// ClassCastException.
		return removeContact((ContactPerson) object);
	}

	@Override
	public List<ContactPerson> read() {
		// Returns null both when the DAO is not valid and when the query throws; an account with
		// no contacts yields an empty list.
		if (!isValid())
			return null;

		int accountId = getAccountAttached().getId();

		try {
			Dao<ContactPerson, Integer> dbDao = DatabaseHelper.getInstance().getDao(ContactPerson.class);
			QueryBuilder<ContactPerson, Integer> queryBuilder = dbDao.queryBuilder();
			Where<ContactPerson, Integer> where = queryBuilder.where();
			where.eq("master_account_id", accountId);

			PreparedQuery<ContactPerson> preparedQuery = queryBuilder.prepare();
			List<ContactPerson> list = dbDao.query(preparedQuery);
			return list;

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Looks up by primary key across all accounts; returns null when no row matches or on
	 * SQLException.
	 */
	public static ContactPerson findById(long id) {
		try {
			Dao<ContactPerson, Long> dbDao = DatabaseHelper.getInstance().getDao(ContactPerson.class);
			return dbDao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Matches both the owner account id and contactPersonID; if several rows match, only the first
	 * returned is used.
	 */
	public static ContactPerson findByContactId(Account account, long id) {
		if (account == null) {
			return null;
		}
		ContactPerson cp = null;

		try {
			Dao<ContactPerson, Integer> dbDao = DatabaseHelper.getInstance().getDao(ContactPerson.class);
			QueryBuilder<ContactPerson, Integer> queryBuilder = dbDao.queryBuilder();
			Where<ContactPerson, Integer> where = queryBuilder.where();
			where.eq("master_account_id", account.getId());
			where.and();
			where.eq("contactPersonID", id);
			List<ContactPerson> list = dbDao.query(queryBuilder.prepare());

			if (list.size() > 0)
				cp = list.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return cp;
	}

	/**
	 * 判断是否有联系人带有该TAG
	 */
	public boolean hasTag(String tag) {
		if (!isValid())
			return false;

		// Scans snapshot() in memory; matching uses List.contains, so it is exact and
		// case-sensitive.
		List<ContactPerson> contacts = snapshot();
		for (ContactPerson person : contacts) {
			List<String> tags = person.getTagsList();

			if (tags == null || tags.size() == 0)
				continue;

			if (tags.contains(tag))
				return true;
		}

		return false;
	}

	/**
	 * 通过TAG取组成员
	 */
	public List<ContactPerson> findByTag(String tag) {
		if (!isValid())
			return null;

		// The list is created lazily, so a tag that no contact carries yields null rather than an
		// empty list, as does an invalid DAO.
		List<ContactPerson> group = null;

		List<ContactPerson> contacts = snapshot();
		for (ContactPerson person : contacts) {
			List<String> tags = person.getTagsList();

			if (tags == null || tags.size() == 0)
				continue;

			if (tags.contains(tag)) {
				if (group == null)
					group = new ArrayList<ContactPerson>();
				group.add(person);
			}
		}

		return group;
	}

	public int removeContact(ContactPerson contactPerson){
        //每当移除一个关联的联系人，则相关数据也应该被删除。
		Account owner = getAccountAttached();
        // The session is removed first, and the returned count comes only from super.delete.
        MessageSessionManager.deleteSessionByChat(owner, contactPerson);
		return super.delete(contactPerson);
	}

	/**
	 * 读取本地通讯录
	 */
	public static List<PhoneContact> readPhoneContacts(ContentResolver cr) {

		ArrayList<PhoneContact> contacts = new ArrayList<PhoneContact>();

		// The first four columns of ContactsQuery.PROJECTION are read below as id, lookup key,
		// display name and has-phone count; a null cursor yields an empty list.
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, ContactsQuery.PROJECTION, null, null, ContactsQuery.SORT_ORDER);

		if (cursor != null) {

			PhoneContact contact;

			while (cursor.moveToNext()) {

				contact = new PhoneContact();

				contact.contactId = cursor.getString(cursor.getColumnIndex(ContactsQuery.PROJECTION[0]));
				contact.lookupKey = cursor.getString(cursor.getColumnIndex(ContactsQuery.PROJECTION[1]));
				contact.displayName = cursor.getString(cursor.getColumnIndex(ContactsQuery.PROJECTION[2]));
				// The has-phone column is read as text and parsed; a value of 0 skips the phone
				// query for that contact.
				contact.hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsQuery.PROJECTION[3])));

				if (contact.hasPhoneNumber > 0) {
					// Each contact with phones costs one extra query on Phone.CONTENT_URI filtered
					// by CONTACT_ID. Every number returned is added, so a contact with two numbers
					// gets two addPhone calls.
					Cursor phoneCursor = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contact.contactId, null, null);
					while (phoneCursor.moveToNext()) {// 处理多个电话条目
						String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
						contact.addPhone(phoneNumber);
					}
					phoneCursor.close();
				}
				contacts.add(contact);
			}

			cursor.close();
		}

		return contacts;
	}

	/**
	 * Loads every ContactPerson row regardless of account; it returns null on SQLException, and
	 * the size is only logged.
	 */
	public static List<ContactPerson> prepareUpgradeData (){
		Log.e("trigger", "=========contact prepareUpgradeData==========");
		Dao<ContactPerson, Integer> dbDao = null;
		List<ContactPerson> results = null;
		try {
			dbDao = DatabaseHelper.getInstance().getDao(ContactPerson.class);
			results = dbDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("trigger", "contact prepareUpgradeData error:" + e.getMessage());
		}
		if(results!=null && results.size()>0){
			Log.e("trigger", "contact prepareUpgradeData size:" + results.size());
		}else{
			Log.e("trigger", "contact prepareUpgradeData :0");
		}
		return results;
	}
}
