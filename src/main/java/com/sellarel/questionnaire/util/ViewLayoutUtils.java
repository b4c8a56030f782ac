/*
 * Layout helpers shared by the row holders: sizing or collapsing a list row, placing a view below
 * another in a RelativeLayout, and switching whether an input can take focus.
 */
package com.sellarel.questionnaire.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sellarel.framework.util.DensityUtil;

public class ViewLayoutUtils {

    public static void setViewExpanded(View itemView, boolean visible, int viewHeight) {
        // The item must already carry RecyclerView layout params, or the cast fails.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            // Non-negative heights are dp and get converted, so 80 becomes the pixel height of 80
            // dp; negative constants such as WRAP_CONTENT pass through unchanged.
            layoutParams.height = viewHeight >= 0 ? DensityUtil.dpToPxInt(itemView.getContext(), viewHeight) : viewHeight;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            // Zero size as well as GONE; the next visible call sets both dimensions again.
            layoutParams.height = 0;
            layoutParams.width = 0;
        }
        itemView.setLayoutParams(layoutParams);
    }

    public static void layoutBelow(View item, View parent, boolean centerV) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.getLayoutParams();
        // Rules are added to the view's current params, and nothing here removes them.
        layoutParams.addRule(RelativeLayout.BELOW, parent.getId());
        layoutParams.topMargin = DensityUtil.dpToPxInt(item.getContext(), 8.0f);
        layoutParams.bottomMargin = DensityUtil.dpToPxInt(item.getContext(), 8.0f);
        if (centerV) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        }
        item.setLayoutParams(layoutParams);
    }

    /**
     * All three flags move together, so a locked input can be neither focused nor clicked.
     */
    public static void setEditable(EditText view, boolean editable) {
        view.setFocusableInTouchMode(editable);
        view.setFocusable(editable);
        view.setClickable(editable);
    }
}
