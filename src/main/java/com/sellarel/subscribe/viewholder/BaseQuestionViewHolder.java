/*
 * Base for question rows in a RecyclerView: a subclass gets its item view once in the constructor,
 * and bind repaints it for each QuestionItem shown.
 */
package com.sellarel.subscribe.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.questionnaire.model.QuestionItem;

public abstract class BaseQuestionViewHolder extends RecyclerView.ViewHolder {

    public BaseQuestionViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(QuestionItem item);
}
