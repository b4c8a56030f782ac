/*
 * Shows one flat list that mixes group header rows and coupon rows, using each CouponInfo's type
 * as the RecyclerView view type. A negative type marks a header, bound through GroupNameBinding to
 * its group title. Zero or above marks a coupon, bound through CouponItemBinding to its title,
 * expiry, subtitle and a background chosen by type. Creating and binding both test the sign of the
 * same type, which keeps the holder casts matched.
 */
package com.sellarel.subscribe.adapter;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.CouponItemBinding;
import com.sellarel.subscribe.databinding.GroupNameBinding;
import com.sellarel.subscribe.model.CouponInfo;

import java.util.ArrayList;
import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  int groupType = -1;

  List<CouponInfo> coupons = new ArrayList<>();

  public CouponListAdapter(List<CouponInfo> coupons, int groupType) {
    // Keeps the caller's list itself rather than a copy, so later edits to that list show only
    // after a notify call.
    this.coupons = coupons;
    this.groupType = groupType;
  }

  public void setCoupons(List<CouponInfo> coupons) {
    this.coupons = coupons;
    notifyDataSetChanged();
  }

  /**
   * Each distinct type gets its own holder pool, though creating a holder only looks at whether
   * the type is negative.
   */
  @Override public int getItemViewType(int position) {
    return coupons.get(position).getType();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return viewType < 0 ? new CouponGroupHolder(View.inflate(parent.getContext(),
        R.layout.coupons_list_group, null))
        : new CouponItemHolder(View.inflate(parent.getContext(), R.layout.coupons_list_item, null));
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    CouponInfo coupon = coupons.get(position);
    if (coupon.getType() < 0) {
      ((CouponGroupHolder) holder).bind(coupon);
    } else {
      ((CouponItemHolder) holder).bind(coupon);
    }
  }

  @Override public int getItemCount() {
    return coupons.size();
  }

  class CouponItemHolder extends RecyclerView.ViewHolder {

    CouponItemBinding binding;

    private CouponItemHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);
    }

    public void bind(CouponInfo coupon) {
      binding.title.setText(coupon.getTitle());
      binding.expireDate.setText(coupon.getExpireDate());
      binding.subtitle.setText(coupon.getSubtitle());
      // Type 9 takes the call background and type 1 the ask background; any other non-negative
      // type, such as 0 or 5, falls to the special one.
      switch (coupon.getType()) {
        case 9: {
          binding.background.setBackgroundResource(R.drawable.coupon_bg_call);
          break;
        }
        case 1:{
          binding.background.setBackgroundResource(R.drawable.coupon_bg_ask);
          break;
        }
        default: {
          binding.background.setBackgroundResource(R.drawable.coupon_bg_special);
          break;
        }
      }
    }
  }

  class CouponGroupHolder extends RecyclerView.ViewHolder {

    GroupNameBinding binding;

    private CouponGroupHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);
    }

    public void bind(CouponInfo coupon) {
      binding.tvGroupName.setText(coupon.getGroupTitle());
    }
  }
}
