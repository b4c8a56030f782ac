/*
 * Shows a question's answer as a read-only four-column image grid and opens the tapped image in a
 * picture viewer. The constructor creates one PhotoListAdapter and attaches it to the list, and
 * later binds only swap its image list. The adapter reports taps to onItemClick, which sends the
 * tapped URL and the whole list to PictureActivity.
 */
package com.sellarel.subscribe.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.framework.util.StringUtil;
import com.sellarel.picture.PictureActivity;
import com.sellarel.questionnaire.adapter2.PhotoListAdapter;
import com.sellarel.questionnaire.model.QuestionItem;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.QuestionnaireImageGridBinding;
import com.sellarel.widget.recyclerview.FullyGridLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;

public class QuestionnaireImageGridViewHolder extends BaseQuestionViewHolder implements OnItemClickListener {

    private QuestionnaireImageGridBinding binding;
    /**
     * One adapter per holder, with editing off; onItemClick reads its list, so position refers to
     * the images set by the latest bind.
     */
    private PhotoListAdapter adapter;

    public QuestionnaireImageGridViewHolder(View itemView) {
        super(itemView);

        adapter = new PhotoListAdapter();
        adapter.setEditable(false);
        adapter.addClickListeners(this);

        binding = DataBindingUtil.bind(itemView);
        binding.imageList.setHasFixedSize(true);
        binding.imageList.setLayoutManager(new FullyGridLayoutManager(itemView.getContext(), 4));
        binding.imageList.setAdapter(adapter);
    }

    @Override
    public void bind(QuestionItem item) {
        // The value itself is the comma-separated image list; a blank value clears earlier images,
        // so a recycled row does not keep them.
        if (!StringUtil.isBlank(item.getValue())) {
            // String.split drops trailing empty parts, so "a.jpg,b.jpg," gives two entries, while
            // ",a.jpg" keeps an empty first entry.
            String[] images = item.getValue().split(",");
            ArrayList<String> photos = new ArrayList<>();
            photos.addAll(Arrays.asList(images));
            adapter.setImages(photos);
        } else {
            adapter.setImages(new ArrayList<String>());
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Open the tapped image in the read-only picture viewer
        if (view.getId() == R.id.iv_img_questionnaire) {
            // The item view's context must be an Activity, because it is cast to one to start the
            // viewer for a result.
            Intent intent = new Intent(itemView.getContext(), PictureActivity.class);
            intent.putExtra("del", "N");
            intent.putExtra("url", adapter.getImages().get(position));
            intent.putStringArrayListExtra("img_url_list", adapter.getImages());
            ((Activity) itemView.getContext()).startActivityForResult(intent, 103);
        }
    }

}
