/*
 * Binds invite messages through data binding: convert loads the sender avatar into the icon view
 * and hands the message to the binding for its other fields. addItems appends a further page and
 * redraws the list. getClickIds names the reject and agree views for the base adapter.
 */
package com.sellarel.cloud.home.adapter;

import com.sellarel.cloud.home.bean.ArticleMessage;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.kidney.databinding.MessageItemBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

public class InviteMessageAdapter extends ListBindingAdapter<ArticleMessage, MessageItemBinding> {

    public InviteMessageAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public void convert(DataBindingViewHolder<MessageItemBinding> viewHolder, MessageItemBinding binding, ArticleMessage item) {
        ImageLoader.with(binding.getRoot().getContext()).load(item.getAvatar()).into(binding.iconImage);
        binding.setItem(item);
    }

    /** Appends a further page of messages. */
    public void addItems(java.util.List<ArticleMessage> items) {
        // Items are appended as given, with no check for duplicates, and the whole list is
        // redrawn.
        getItems().addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int[] getClickIds() {
        return new int[]{
                R.id.tv_msg_reject, R.id.tv_msg_agree
        };
    }

}
