package com.sellarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.j256.ormlite.dao.Dao;
import com.sellarel.cloud.base.account.AccountLoader;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * Remembers who is signed in on this device: the bound account's id (its row is in the database)
 * and the key (phone or e-mail) it signed in with.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";
    private static final String PREFERENCE_NAME = "account_manager";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_ACCOUNT_KEY = "account_key";

    /** The number of main tabs. */
    private static final int TAB_COUNT = 3;

    private static AccountManager instance;

    private Account account;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return CloudApplication.getInstance().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Makes the account the signed-in one.
     */
    public synchronized void bindAccount(Account account) {
        this.account = account;
        getPreferences().edit().putInt(KEY_ACCOUNT_ID, account.getId()).apply();
    }

    /**
     * Writes the account's row.
     */
    public void syncAccount(Account account) {
        try {
            Dao<Account, Integer> dao = DatabaseHelper.getHelper().getDao(Account.class);
            dao.createOrUpdate(account);
        } catch (SQLException e) {
            FrameworkLog.logException(TAG, "syncAccount", e);
        }
    }

    /**
     * The account that signed in last, read from its row; null when none is bound.
     */
    public synchronized Account readAccount() {
        int id = getPreferences().getInt(KEY_ACCOUNT_ID, -1);
        return id == -1 ? null : AccountLoader.findById(id);
    }

    /**
     * The signed-in account, or null.
     */
    public synchronized Account getAccount() {
        return account;
    }

    /**
     * Remembers the phone number or e-mail address the account signed in with.
     */
    public void saveAccountKey(String key) {
        getPreferences().edit().putString(KEY_ACCOUNT_KEY, key).apply();
    }

    /**
     * The phone number or e-mail address last signed in with.
     */
    public String getLoginAccount() {
        return getPreferences().getString(KEY_ACCOUNT_KEY, null);
    }

    /**
     * Forgets the signed-in account's token and password.
     */
    public synchronized void clearAuthorization() {
        if (account != null) {
            account.setAccessToken(null);
            account.setPasswordEncode(null);
            account.setDeprecateUncodePw(null);
        }
    }

    /**
     * Unbinds the signed-in account.
     */
    public synchronized void clearAccount() {
        account = null;
        getPreferences().edit().remove(KEY_ACCOUNT_ID).apply();
    }

    /**
     * The main tab to open: the one asked for when it exists, else the first.
     */
    public int resolveTab(int tab) {
        return tab >= 0 && tab < TAB_COUNT ? tab : 0;
    }
}
