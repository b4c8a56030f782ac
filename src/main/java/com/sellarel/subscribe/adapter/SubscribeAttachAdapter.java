/*
 * Holds a list of attachments and shows each entry as a ServiceEventViewHolder row. Entries can be
 * removed by url or by local file path, and collectNames gathers the non-empty urls. A null list
 * is treated as empty throughout.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.viewholder.ServiceEventViewHolder;
import com.sellarel.widget.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAttachAdapter extends BaseServiceAdapter {

  private List<ConsultSettings> attachItems;

  public List<ConsultSettings> getAttachItems() {
    return attachItems;
  }

  public void setAttachItems(List<ConsultSettings> attachItems) {
    // Keeps the caller's list itself, so removeItem also removes from that list.
    this.attachItems = attachItems;
    notifyDataSetChanged();
  }

  public void removeItem(String url, String filePath) {
    if (attachItems == null) {
      return;
    }
    for (int i = 0; i < attachItems.size(); ++i) {
      // Removes only the first entry whose url or file path matches. TextUtils.equals counts two
      // nulls as equal, so a null argument matches an entry whose field is null.
      if (TextUtils.equals(url, attachItems.get(i).getUrl()) || TextUtils.equals(filePath,
          attachItems.get(i).getFilePath())) {
        attachItems.remove(i);
        notifyDataSetChanged();
        break;
      }
    }
  }

  public MessageViewHolder newViewHolder(ViewGroup parent, int viewType) {
    ServiceEventViewHolder holder =
        new ServiceEventViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.subscribe_attach_normal, parent, false));
    return holder;
  }

  public void bindViewHolder(MessageViewHolder holder, int position) {
    // A null holder or null list makes this a no-op instead of throwing.
    if (holder != null && attachItems != null) {
      holder.bind(attachItems.get(position));
    }
  }

  @Override
  public int getItemCount() {
    return attachItems == null ? 0 : attachItems.size();
  }

  public ArrayList<String> collectNames() {
    ArrayList<String> names = new ArrayList<>();
    if (attachItems == null || attachItems.isEmpty()) {
      return names;
    }
    // Keeps list order and skips entries with a null or empty url; with no entries the result is
    // an empty list, never null.
    for (ConsultSettings settings : attachItems) {
      if (!TextUtils.isEmpty(settings.getUrl())) {
        names.add(settings.getUrl());
      }
    }
    return names;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder,
      int position) {
    bindViewHolder((MessageViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
      int viewType) {
    return newViewHolder(parent, viewType);
  }
}
