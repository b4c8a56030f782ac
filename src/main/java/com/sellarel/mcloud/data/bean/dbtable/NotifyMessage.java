/*
 * Stores inbox notifications per account and builds them from a server list answer.
 * getMessageListByResult turns each element of "root" into a NotifyMessage marked
 * STATE_SYNCHRONIZED, so a parsed batch is already flagged as matching the server. isSameRecord
 * matches notifications by the server's message id. getPermTypeDescription maps the perm text to a
 * string resource for display.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.bean.BaseIdSyncDatabaseObject;
import com.sellarel.framework.network.JsonResponse;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification of the inbox: group invitations and answers (types 1-6), friend and permission
 * requests and answers (101-103), device access (110-112). acceptInvite is null while the request
 * is unanswered.
 */
@DatabaseTable(tableName = "NotifyMessage")
public class NotifyMessage extends BaseIdSyncDatabaseObject<Integer> {

	@DatabaseField(foreign = true, columnName = "master_account_id")
	protected Account belongAccount;
	@DatabaseField(columnName = "messageId")
	protected Integer messageId;
	@DatabaseField
	protected Integer messageType;
	@DatabaseField
	protected Integer groupId;
	@DatabaseField
	protected String groupName;
	@DatabaseField
	protected String senderNickname;
	@DatabaseField
	protected String senderImagefile;
	@DatabaseField
	protected String permType;
	@DatabaseField
	protected Boolean acceptInvite;

	public Account getBelongAccount() {
		return belongAccount;
	}

	public void setBelongAccount(Account belongAccount) {
		this.belongAccount = belongAccount;
	}

	public Integer getMessageId() {
		return messageId;
	}

	public Integer getMessageType() {
		return messageType;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public String getSenderImagefile() {
		return senderImagefile;
	}

	public Boolean isAcceptInvite() {
		return acceptInvite;
	}

	/** The string resource naming the requested permission (allowtest, allowview, allowedit). */
	public int getPermTypeDescription() {
		// Comparing from the constant side keeps a null permType from throwing. Null, allowtest
		// and any unknown value all fall through to the test-permission string.
		if ("allowview".equals(permType)) {
			return R.string.other_data_permissions;
		} else if ("allowedit".equals(permType)) {
			return R.string.other_modify_permissions;
		}
		return R.string.other_test_permissions;
	}

	/** The same notification of the server. */
	public boolean isSameRecord(NotifyMessage other) {
		// The result is true only when this notification has a message id equal to the other's; a
		// null other, or a null id here, gives false.
		return other != null && messageId != null && messageId.equals(other.messageId);
	}

	/**
	 * The notifications of a list answer ({"root":[notification, ...]}), each {messageid, type,
	 * groupid, groupname, perm, accept (Y/N, absent while unanswered), sender{nickname, imagefile}}.
	 */
	public static List<NotifyMessage> getMessageListByResult(JsonResponse response, Account account) {
		List<NotifyMessage> list = new ArrayList<NotifyMessage>();
		JSONObject json = response.getJsonObject();
		// A missing or null "root", or an answer without a JSON body, gives an empty list.
		if (json == null || json.isNull("root")) {
			return list;
		}
		// getInt throws when messageid or type is missing or not numeric, which ends parsing:
		// notifications before the bad element are kept and the rest are dropped.
		try {
			JSONArray array = json.getJSONArray("root");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				NotifyMessage m = new NotifyMessage();
				m.belongAccount = account;
				m.messageId = o.getInt("messageid");
				m.messageType = o.getInt("type");
				// An absent or null groupid stays null rather than becoming 0.
				m.groupId = o.has("groupid") && !o.isNull("groupid") ? o.getInt("groupid") : null;
				m.groupName = o.optString("groupname", null);
				m.permType = o.optString("perm", null);
				// "Y" in any case gives true and any other text gives false; a missing or null
				// accept leaves acceptInvite null, the unanswered state.
				if (o.has("accept") && !o.isNull("accept")) {
					m.acceptInvite = "Y".equalsIgnoreCase(o.getString("accept"));
				}
				// optJSONObject returns null when sender is missing or not an object, which leaves
				// both sender fields null.
				JSONObject sender = o.optJSONObject("sender");
				if (sender != null) {
					m.senderNickname = sender.optString("nickname", null);
					m.senderImagefile = sender.optString("imagefile", null);
				}
				m.setStateFlag(STATE_SYNCHRONIZED);
				list.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
