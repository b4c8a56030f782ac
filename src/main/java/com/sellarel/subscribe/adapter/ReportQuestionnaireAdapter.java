/*
 * Shows one row per group of QuestionItems; each row is a QuestionListHolder that receives the
 * whole group through bindList.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.viewholder.QuestionListHolder;

import java.util.ArrayList;
import java.util.List;

public class ReportQuestionnaireAdapter extends RecyclerView.Adapter {

  /**
   * The outer list is owned and refilled by setGroups, but the inner group lists are still the
   * caller's own.
   */
  private List<List<QuestionItem>> groups = new ArrayList<>(0);

  @Override
  public int getItemCount() {
    return groups.size();
  }

  public void setGroups(List<List<QuestionItem>> maps) {
    // Empty input leaves the current groups in place.
    if (CollectionUtil.isEmpty(maps)) {
      return;
    }

    groups.clear();
    groups.addAll(maps);

    notifyDataSetChanged();
  }





  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((QuestionListHolder) holder,position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent,viewType);
  }

  public QuestionListHolder newViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater
      .from(parent.getContext())
      .inflate(R.layout.follow_up_report_questionnaire_item, parent, false);
    return new QuestionListHolder(view);
  }

  public void bindViewHolder(QuestionListHolder viewHolder, int position) {
    // The holder is marked non-recyclable on every bind, so once it scrolls away it is not reused,
    // and new rows get freshly created holders.
    viewHolder.setIsRecyclable(false);

    List<QuestionItem> questionItems = groups.get(position);
    viewHolder.bindList(questionItems);
  }
}
