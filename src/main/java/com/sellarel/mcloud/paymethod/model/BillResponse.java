/*
 * Gson-mapped response carrying the account balance as a string and the bills under the "list"
 * key, exposed through getters only.
 */
package com.sellarel.mcloud.paymethod.model;

import com.google.gson.annotations.SerializedName;
import com.sellarel.mcloud.data.bean.Bill;

import java.io.Serializable;
import java.util.List;

public class BillResponse implements Serializable {

    @SerializedName("balance")
    String balance;

    @SerializedName("list")
    List<Bill> bills;

    public String getBalance() {
        return balance;
    }

    public List<Bill> getBills() {
        return bills;
    }
}
