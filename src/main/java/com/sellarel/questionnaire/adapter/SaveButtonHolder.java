/*
 * Row holding the questionnaire's save button; a click reaches the edit activity's onSubmitClick
 * only after attachActivity has stored that activity.
 */
package com.sellarel.questionnaire.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.profile.R;
import com.sellarel.questionnaire.QuestionnaireEditActivity;

public class SaveButtonHolder extends RecyclerView.ViewHolder {

    private QuestionnaireEditActivity activity;

    public void attachActivity(Context ctx) {
        // The context must be a QuestionnaireEditActivity, or the cast throws.
        activity = (QuestionnaireEditActivity) ctx;
    }

    public SaveButtonHolder(View itemView) {
        super(itemView);
        // The layout must contain the save view; the listener reads the activity field at click
        // time, so attaching after construction still works.
        View saveButton = itemView.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.onSubmitClick();
                }
            }
        });
    }
}
