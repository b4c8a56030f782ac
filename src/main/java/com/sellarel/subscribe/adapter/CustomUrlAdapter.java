/*
 * Shows a list of links, binding each row to item_custom_url. setUrlList converts share items
 * field by field into subscribe items, which are what the base list adapter stores and passes to
 * convert for each row. Each holder underlines its link text once, when the holder is created, and
 * getClickIds gives the base adapter the ll_url view as the row's only click id.
 */
package com.sellarel.subscribe.adapter;

import android.graphics.Paint;
import android.view.ViewGroup;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.ItemCustomUrlBinding;
import com.sellarel.subscribe.model.Message2;
import com.sellarel.subscribe.model.SubscribeInfo;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CustomUrlAdapter extends ListBindingAdapter<SubscribeInfo.SubscribeItem, ItemCustomUrlBinding> {

    public CustomUrlAdapter() {
        super(R.layout.item_custom_url);
    }

    public void setUrlList(List<Message2.ShareItem> list) {
        // A null or empty list returns before setItems, so the rows already shown stay as they
        // were instead of being cleared.
        if (null == list || list.isEmpty()) {
            return;
        }
        List<SubscribeInfo.SubscribeItem> items = new ArrayList<>();

        for (Message2.ShareItem item : list) {
            // Only the title, image, url and subtype are carried over; any other field of the new
            // item keeps its default value.
            SubscribeInfo.SubscribeItem subscribeItem = new SubscribeInfo.SubscribeItem();
            subscribeItem.setTitle(item.title);
            subscribeItem.setImg(item.img);
            subscribeItem.setUrl(item.url);
            subscribeItem.setSubtype(item.subtype);
            items.add(subscribeItem);
        }
        setItems(items);
    }

    @Override
    public int[] getClickIds() {
        return new int[]{R.id.ll_url};
    }

    @Override
    public void convert(DataBindingViewHolder<ItemCustomUrlBinding> helper, ItemCustomUrlBinding binding, SubscribeInfo.SubscribeItem item) {
        binding.setItem(item);
    }

    @Override
    public DataBindingViewHolder<ItemCustomUrlBinding> newViewHolder(ViewGroup parent, int viewType) {
        DataBindingViewHolder<ItemCustomUrlBinding> viewHolder = super.newViewHolder(parent, viewType);
        // Set once when the holder is created, so every row that reuses it is underlined. The
        // underline flag is added to the paint's other flags rather than replacing them.
        Paint paint = viewHolder.getBinding().tvLink.getPaint();
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return viewHolder;
    }
}
