/*
 * Feeds a fragment pager with CouponsFragment pages for one service and account. Each page's
 * arguments carry the service id, the account and an isHistory flag. Tab titles come from string
 * resources with an optional count suffix, and the two count setters notify the adapter so its
 * observers see the new titles.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.fragment.CouponsFragment;

public class ServicePagerAdapter extends FragmentStatePagerAdapter {
    Account account;
    Context context;
    /**
     * -1 in these fields means not set; any count below zero prints no suffix.
     */
    int serviceId = -1;
    int unusedCount = -1;
    int usedCount = -1;

    public ServicePagerAdapter(Context context, FragmentManager fragmentManager, Account account, int serviceId){
        super(fragmentManager);
        this.context = context;
        this.serviceId =serviceId;
        this.account = account;
    }

    public void setUnusedCount(int unusedCount){
        this.unusedCount = unusedCount;
        notifyDataSetChanged();
    }

    public void setUsedCount(int usedCount){
        this.usedCount = usedCount;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // A fresh Bundle is built on each call, so pages never share argument objects.
        bundle.putInt("service_id", serviceId);
        bundle.putSerializable(Account.TAG, account);
        switch (position){
            case 0:
                bundle.putBoolean("isHistory", false);
                return CouponsFragment.newInstance(bundle);
            case 1:
                // Page 1 differs only in having isHistory true, stored as a boxed Boolean through
                // putSerializable.
                bundle.putSerializable("isHistory", true);
                return CouponsFragment.newInstance(bundle);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // Only one page is reported, so the pager never asks for position 1 and only the unused
        // tab is shown.
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        StringBuilder builder = new StringBuilder();
        switch (position){
            case 0:
                builder.append(context.getResources().getString(R.string.coupons_unused));
                if (unusedCount < 0) {
                    return builder.toString();
                } else {
                    // With unusedCount 3 the title becomes the unused label followed by (3); at -1
                    // only the label shows.
                    return builder.append('(').append(unusedCount).append(')').toString();
                }
            case 1:
                builder.append(context.getResources().getString(R.string.coupons_used));
                if (usedCount < 0) {
                    return builder.toString();
                } else {
                    return builder.append('(').append(usedCount).append(')').toString();
                }
            default:
                return "";
        }
    }
}
