/*
 * A device contact that holds its provider id, lookup key, name and a map from phone number to a
 * type code. addPhone normalizes and checks each number, then stores it with type -1 until
 * putPhoneType sets a type. getPrimaryType and getPhonesByType then read the map to pick the
 * numbers of the highest type.
 */
package com.sellarel.cloud.contact.bean;

import com.sellarel.cloud.base.account.AccountUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneContact extends ContactPerson {

	public String contactId;

	public int hasPhoneNumber;

	public String lookupKey;

	public String phoneNumber;

	public String displayName;

	private HashMap<String, Integer> phoneTypes = new HashMap<String, Integer>();;

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	// 规范化手机号
	private String normalizePhone(String phone) {
		// Spaces go first, then "+86", then dashes: "+86 123-4567" becomes "1234567". A null phone
		// is returned as null.
		if (phone != null) {
			// 去空格&去国家代码+86&去"-"
			phone = phone.replaceAll(" ", "").replaceAll("\\+86", "")
					.replace("-", "");
		}
		return phone;
	}
	
	
	public void addPhone(String phone){
		phone=normalizePhone(phone);
		if(AccountUtils.isPhoneNumber(phone)){
			phoneTypes.put(phone, -1);
		}
	}

	public HashMap<String, Integer> getPhoneTypes() {
		return phoneTypes;
	}

	/**
	 * Unlike addPhone, this does not normalize the number. It only overwrites an addPhone entry if
	 * the key already has the same normalized form.
	 */
	public void putPhoneType(String phone, int type) {
		if (AccountUtils.isPhoneNumber(phone)) {
			phoneTypes.put(phone, type);
		}
	}

	// 检索最大的类型
	public int getPrimaryType() {
		// Because the search starts at -1, an empty map, or one that holds only numbers from
		// addPhone, yields -1.
		int type = -1;
		for (Map.Entry<String, Integer> entry : phoneTypes.entrySet()) {
			if (entry.getValue() >= type) {
				type = entry.getValue();
			}
		}
		return type;
	}

	public List<String> getPhonesByType(int type) {
		List<String> phones = new ArrayList<String>();
		for(Map.Entry<String, Integer> entry:phoneTypes.entrySet()){
			Integer item=entry.getValue();
			// The null check guards the unboxing. A stored -1 matches a request for type -1.
			if((item!=null) && item==type){
				phones.add(entry.getKey());
			}
		}
		return phones;
	}

	public boolean hasPhone(String key) {
		if (phoneTypes.containsKey(key)) {
			return true;
		}
		return false;
	}

}
