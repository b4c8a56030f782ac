/*
 * Lists one questionnaire answer per row and picks the holder class and layout from the item's
 * type, which also serves as the view type. Every holder is a BaseQuestionViewHolder, so binding
 * is a single polymorphic bind call whatever the type. setItems refills an owned list and ignores
 * empty input, leaving the previous rows.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.viewholder.BaseQuestionViewHolder;
import com.sellarel.subscribe.viewholder.GsonSummaryHolder;
import com.sellarel.subscribe.viewholder.QuestionnaireImageGridViewHolder;
import com.sellarel.subscribe.viewholder.QuestionnaireImageViewHolder;
import com.sellarel.subscribe.viewholder.SummaryHolder;
import com.sellarel.subscribe.viewholder.TripleSummaryHolder;

import java.util.ArrayList;
import java.util.List;

public class ReportQuestionnaireItemAdapter extends RecyclerView.Adapter {

  private List<QuestionItem> items = new ArrayList<>(0);

  @Override public int getItemCount() {
    return items.size();
  }

  public void setItems(List<QuestionItem> maps) {
    if (CollectionUtil.isEmpty(maps)) {
      return;
    }

    items.clear();
    items.addAll(maps);

    notifyDataSetChanged();
  }

  /**
   * Returning the item type lets rows of the same type share holders. A type that newViewHolder
   * does not list still gets a text holder.
   */
  @Override public int getItemViewType(int position) {
    super.getItemViewType(position);
    return items.get(position).getType();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((BaseQuestionViewHolder) holder,position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  public BaseQuestionViewHolder newViewHolder(ViewGroup parent, int viewType) {
    BaseQuestionViewHolder holder;
    // Type 8 uses the checklist image layout, 4 and 6 the summary layout, 9 a GsonSummaryHolder on
    // the text layout and 10 an image grid. Types 0, 1, 2, 3, 5 and 7, plus any unlisted type, get
    // a TripleSummaryHolder on the text layout.
    switch (viewType) {
      case 8:
        holder = new QuestionnaireImageViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_data_list_checklist_item_item, parent, false));
        break;

      // Cases 4 and 6 build identical holders, so changing the layout for one leaves the other
      // unchanged.
      case 4:
        holder = new SummaryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_mubox_item, parent, false));
        break;
      case 6:
        holder = new SummaryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_mubox_item, parent, false));
        break;

      case 3:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;

      case 2:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;

      case 1:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;

      case 5:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;

      case 7:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;

      case 0:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;
      // Shares the text layout with the triple summary cases but binds through a different holder
      // class.
      case 9:
        holder = new GsonSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;
      case 10:
        holder = new QuestionnaireImageGridViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_image_item, parent, false));
        break;

      // Any type not listed, including negative ones, falls back to the triple summary holder, so
      // holder is never left unset.
      default:
        holder = new TripleSummaryHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_up_report_questionnaire_item_text_item, parent, false));
        break;
    }

    return holder;
  }

  /**
   * The holder's own bind decides how the item is shown.
   */
  public void bindViewHolder(BaseQuestionViewHolder viewHolder, int position) {
    viewHolder.bind(items.get(position));
  }

}
