/*
 * Shows one exam question. With no value, the detail area is hidden and the title gets a fixed
 * suffix. Otherwise the item is read as an ExamForm, and its record fills a text block with the
 * exam date and one line per measured value, plus a read-only four-column image grid. A tap on an
 * image opens PictureActivity with that image and the whole list.
 */
package com.sellarel.subscribe.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.framework.util.DateUtils;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.picture.PictureActivity;
import com.sellarel.questionnaire.adapter2.PhotoListAdapter;
import com.sellarel.questionnaire.model.ExistDateRecord;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.questionnaire.form.ExamForm;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.QuestionnaireImageBinding;
import com.sellarel.widget.recyclerview.FullyGridLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class QuestionnaireImageViewHolder extends BaseQuestionViewHolder implements OnItemClickListener {

    private QuestionnaireImageBinding binding;
    /**
     * Non-editable, and its clicks go to onItemClick; it is attached to the list only in bind,
     * when images exist.
     */
    private PhotoListAdapter adapter;

    public QuestionnaireImageViewHolder(View itemView) {
        super(itemView);
        binding = DataBindingUtil.bind(itemView);

        adapter = new PhotoListAdapter();
        adapter.setEditable(false);
        adapter.addClickListeners(this);
    }

    @Override
    public void bind(QuestionItem item) {
        // The plain name is set first; the blank branch then replaces it with the suffixed form.
        binding.titleText.setText(item.getName());
        if (StringUtil.isBlank(item.getValue())) {
            binding.container.setVisibility(View.GONE);
            binding.titleText.setText(String.format(Locale.CHINA, "%s：未检查", item.getName()));
        } else {
            // Shown again here because a recycled row may have hidden it in the blank branch.
            binding.container.setVisibility(View.VISIBLE);

            // Any item with a non-blank value must be an ExamForm, or this cast throws
            // ClassCastException.
            ExistDateRecord data = ((ExamForm) item).data;
            StringBuilder contentBuilder = new StringBuilder();
            // valueDate is parsed with the yyyyMMdd pattern and written out through
            // DateUtils.dateFormat after a fixed label, and the line ends with a newline.
            contentBuilder.append("检查时间：")
                    .append(DateUtils.dateFormat.format(DateUtils.parse(data.valueDate, "yyyyMMdd")))
                    .append("\n");

            List<ExistDateRecord.NamedUnitValue> values = data.values;
            // Each value is appended through its toString, with a newline between values and none
            // after the last: three values give two separators, and an empty list leaves only the
            // date line.
            for (int i = 0; i < values.size(); i++) {
                contentBuilder.append(values.get(i));
                if (i != values.size() - 1) {
                    contentBuilder.append("\n");
                }
            }
            binding.contentText.setText(contentBuilder.toString());

            // When valueFile is blank the image list is emptied, so a recycled row shows no earlier
            // images.
            if (!StringUtil.isBlank(data.valueFile)) {
                String[] images = data.valueFile.split(",");
                ArrayList<String> photos = new ArrayList<>();
                photos.addAll(Arrays.asList(images));
                binding.imageList.setLayoutManager(new FullyGridLayoutManager(itemView.getContext(), 4));
                binding.imageList.setAdapter(adapter);

                adapter.setImages(photos);
            } else {
                adapter.setImages(new ArrayList<String>());
            }
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Open the tapped image in the read-only picture viewer
        if (view.getId() == R.id.iv_img_questionnaire) {
            Intent intent = new Intent(itemView.getContext(), PictureActivity.class);
            intent.putExtra("del", "N");
            // position indexes the adapter's current list, the one set by the latest bind that had
            // images.
            intent.putExtra("url", adapter.getImages().get(position));
            intent.putStringArrayListExtra("img_url_list", adapter.getImages());
            ((Activity) itemView.getContext()).startActivityForResult(intent, 103);
        }
    }

}
