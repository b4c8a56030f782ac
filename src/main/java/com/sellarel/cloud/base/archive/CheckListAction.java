package com.sellarel.cloud.base.archive;

import android.content.Context;

import com.sellarel.framework.data.bean.Account;

/**
 * What a check-list module does for the screens that list it: binds the account and opens its pages.
 */
public interface CheckListAction {

	void setAttachAccount(Account account);

	void toAddPage(Context context, String title);

	void toHistory(Context context);

	void toDetail(Context context, String id, String date);
}
