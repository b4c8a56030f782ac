/*
 * Lists ConsultService entries as BookingViewHolder rows from one layout. The adapter's click
 * listener is passed to each holder at the moment it is created.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.subscribe.viewholder.BookingViewHolder;
import com.sellarel.widget.MessageViewHolder;

import java.util.List;

public class ServiceMenuAdapter extends RecyclerView.Adapter {
  private Context context;
  private List<ConsultService> items;
  /**
   * Read only in newViewHolder, so holders created before a later setListener call keep the
   * listener that was set at their creation.
   */
  private MessageViewHolder.OnItemClickListener listener;

  public void setListener(
      MessageViewHolder.OnItemClickListener listener) {
    this.listener = listener;
  }



  public ServiceMenuAdapter(Context context) {
    this.context = context;
  }

  /**
   * Keeps the caller's list itself; a null list shows no rows because getItemCount then returns 0.
   */
  public void setItems(List<ConsultService> items) {
    this.items = items;
    notifyDataSetChanged();
  }


  public BookingViewHolder newViewHolder(ViewGroup parent, int viewType) {
    BookingViewHolder viewHolder = new BookingViewHolder(
        LayoutInflater.from(context).inflate(R.layout.service_menu_item, parent, false));
    viewHolder.setListener(listener);

    return viewHolder;
  }

  public void bindViewHolder(BookingViewHolder holder, int position) {
    holder.bind(items.get(position));
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder,
      int position) {
    bindViewHolder((BookingViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return newViewHolder(parent, viewType);
  }
}
