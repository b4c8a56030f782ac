/*
 * Binds one image-answer row twice through ReportQuestionnaireItemAdapter, first with two
 * comma-separated image names and then with an empty value. It then checks that the row's inner
 * image list is left with no items, so a reused holder keeps none of the earlier answer's images.
 */
package com.sellarel.subscribe.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.viewholder.BaseQuestionViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * A report's image answer: a row reused for an answer without images shows none of the earlier
 * answer's images.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportQuestionnaireItemAdapterTest {

    @Test
    public void reusedImageRowForABlankAnswerShowsNoEarlierImages() {
        ReportQuestionnaireItemAdapter adapter = new ReportQuestionnaireItemAdapter();
        BaseQuestionViewHolder row = adapter.newViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 10);
        adapter.setItems(Collections.singletonList(imageAnswer("a.jpg,b.jpg")));
        adapter.onBindViewHolder(row, 0);
        // The item list is replaced before the second bind, so position 0 now reads the blank
        // answer on the same holder.
        adapter.setItems(Collections.singletonList(imageAnswer("")));
        adapter.onBindViewHolder(row, 0);
        RecyclerView images = (RecyclerView) row.itemView.findViewById(R.id.image_list);
        assertEquals(0, images.getAdapter().getItemCount());
    }

    /**
     * Builds an answer that the adapter treats as an image answer: validator "image" and a value
     * holding the image names joined by commas.
     */
    private static QuestionItem imageAnswer(String value) {
        QuestionItem item = new QuestionItem();
        item.validator = "image";
        item.value = value;
        return item;
    }
}
