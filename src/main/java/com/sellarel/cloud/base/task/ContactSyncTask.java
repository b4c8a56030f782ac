/*
 * Downloads a page of the account's contacts, parses them into items, and reconciles them with the
 * contacts cached through ContactPersonDao. Local rows with state flag 2 are matched against
 * server items with isSame. All other local rows are matched against server items by phone number.
 * Server items are then flushed, matched items are flushed again, and flag-2 rows that found no
 * match are removed.
 */
package com.sellarel.cloud.base.task;

import android.text.TextUtils;

import com.sellarel.cloud.contact.ContactManager;
import com.sellarel.cloud.contact.adapter2.ContactPersonDao;
import com.sellarel.cloud.contact.cache.ContactPersonController;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncTask extends ListRequestTask<ContactPerson> {

	/**
	 * Flag-2 local contacts that matched no server item; step 3 removes them from the DAO.
	 */
	ArrayList<ContactPerson> newContacts = new ArrayList<ContactPerson>();
	/**
	 * Server items that isSame did not pair with a flag-2 row; step 1 flushes each of them.
	 */
	ArrayList<ContactPerson> syncedContacts = new ArrayList<ContactPerson>();
	/**
	 * Server items that isSame paired with a flag-2 local row; each carries that row's id.
	 */
	ArrayList<ContactPerson> matchedContacts = new ArrayList<ContactPerson>();

	private Account account;
	private Integer offset;
	private Integer limit;

	public ContactSyncTask(Account account, Integer offset, Integer limit) {
		this.account = account;
		this.offset = offset;
		this.limit = limit;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected TaskResult doRequest(Void... params) {
		// 获取当前帐号的联系人
		if (account == null)
			return new JsonResponse();

		TaskResult result = UrlFormatter.getInstance().getContactPersonList(account.getAccessToken(), offset, limit);
		if (result.getErrorCode() == 0) {
			long startTime = System.currentTimeMillis();
			items = ContactPerson.createOrUpdateContactPersonList((JsonResponse) result, account);

			// 获取dao
			ContactPersonDao dao = (ContactPersonDao) ((ContactPersonController) ContactManager.getInstance().getCacheController()).getCache();
			List<ContactPerson> contacts = dao.read();

			List<ContactPerson> localContacts = new ArrayList<ContactPerson>();
			List<ContactPerson> unsyncedContacts = new ArrayList<ContactPerson>();
			if (contacts != null) {
				// 按状态标志位拆分本地联系人
				for (int i = 0; i < contacts.size(); i++) {
					// Rows with flag 2 go to the isSame pass; any other value goes to the phone
					// comparison.
					if (contacts.get(i).getStateFlag() == 2) {
						unsyncedContacts.add(contacts.get(i));
					} else
						localContacts.add(contacts.get(i));
				}
			}

			if (unsyncedContacts != null && unsyncedContacts.size() != 0) {
				for (int x = 0; x < unsyncedContacts.size(); x++) {
					ContactPerson contactPerson = unsyncedContacts.get(x);
					for (int y = 0; y < items.size(); y++) {
						ContactPerson current = items.get(y);
						if (contactPerson.isSame(current)) {
							// The server copy takes the local id, so step 2 flushes it under the
							// existing local id.
							current.setId(contactPerson.getId().intValue());
							// 如果是同一个联系人，则更新本地的联系人内容
							matchedContacts.add(current);
							break;
						}
						// This is reached only after the last server item is compared without a
						// match, because a match breaks first. For example, with 3 items and no
						// isSame match, the row is added at y = 2.
						if (y == (items.size() - 1)) {
							// 处理未能跟服务器对上号的联系人（如本地有，服务器无，即删除了联系人数据）
							newContacts.add(contactPerson);
						}

					}

				}

				// 保存新联系人
				for (int i = 0; i < items.size(); i++) {
					if (!matchedContacts.contains(items.get(i))) {
						syncedContacts.add(items.get(i));
					}
				}
			} else {
				// With no flag-2 rows, every server item counts as synced; this aliases items, so
				// the id changes below also show in items.
				syncedContacts = (ArrayList<ContactPerson>) items;
			}

			// 服务器 与本地数据库比对：
			for (ContactPerson localPerson : localContacts) {
				for (ContactPerson serverPerson : syncedContacts) {
					// 如果本地的电话与服务器的电话相同,认为这是同一个联系人。
					if (TextUtils.equals(localPerson.getPhone(), serverPerson.getPhone())) {
						// A phone match removes the local row and gives its id to the server copy,
						// which step 1 then flushes with that id, for example 7.
						dao.removeContact(localPerson);
						serverPerson.setId(localPerson.getId());
					}
				}
			}

			// 1、新增的全部保存。
			for (ContactPerson contactPerson : syncedContacts) {
				FrameworkLog.logVerbose(this.getClass().getSimpleName(), "--->" + "新增联系人:" + contactPerson.getId() + ">>>" + contactPerson.getContactPersonID());
				contactPerson.invalidate();
				dao.flush(contactPerson);
			}

			// 2、匹配的跟新。
			for (ContactPerson contactPerson : matchedContacts) {
				FrameworkLog.logVerbose(this.getClass().getSimpleName(), "--->" + "更新联系人:" + contactPerson.getId() + ">>>" + contactPerson.getContactPersonID());
				contactPerson.invalidate();
				dao.flush(contactPerson);
			}

			// 3、本地有，服务器无的数据从本地删除。
			for (ContactPerson unSyncedPerson : newContacts) {
				FrameworkLog.logVerbose(this.getClass().getSimpleName(), "--->" + "删除联系人:" + unSyncedPerson.getId() + ">>>" + unSyncedPerson.getContactPersonID());
				unSyncedPerson.invalidate();
				dao.removeContact(unSyncedPerson);
			}

			long endTime = System.currentTimeMillis();
			// Logs how many milliseconds the reconciliation took.
			FrameworkLog.logDebug(this.getClass().getSimpleName(), "--->" + "联系人同步耗费了:" + (endTime - startTime));
		}
		return result;
	}
}
