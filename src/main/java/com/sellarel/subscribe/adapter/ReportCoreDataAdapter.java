/*
 * Lists NamedValue entries, one QuestionnaireViewHolder per entry. All rows use the same layout,
 * and binding hands each holder its entry.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.questionnaire.model.NamedValue;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.viewholder.QuestionnaireViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ReportCoreDataAdapter extends RecyclerView.Adapter {

  /**
   * Owned list that setItems refills, so the caller's list can change later without changing which
   * rows are shown.
   */
  private List<NamedValue> items = new ArrayList<>(0);

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setItems(List<NamedValue> items) {
    // Empty input is ignored and the old rows stay, so this method cannot clear the list.
    if (CollectionUtil.isEmpty(items)) {
      return;
    }
    this.items.clear();
    this.items.addAll(items);

    notifyDataSetChanged();
  }


  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((QuestionnaireViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }


  public QuestionnaireViewHolder newViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.follow_up_report_core_data_item, parent, false);
    return new QuestionnaireViewHolder(view);
  }

  /**
   * Positions index items directly, so they must stay below getItemCount.
   */
  public void bindViewHolder(QuestionnaireViewHolder holder, int position) {
    holder.bind(items.get(position));
  }
}
