/*
 * Keeps an ordered list of image paths and shows each as a thumbnail, followed by an add cell
 * while fewer than three paths are held. Every holder shares the adapter's click listener. Before
 * calling it, the holder puts its bound path in the clicked view's tag, so the listener can tell a
 * thumbnail tap from an add-cell tap, whose tag is the empty string.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.ImageLoader;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class AddPathologyAdapter extends RecyclerView.Adapter {

    /**
     * Copied into each holder when the holder is created, so set it before the list creates its
     * first cells; later calls do not reach holders that already exist.
     */
    View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    ArrayList<String> items = new ArrayList<>();

    public void addItem(String path) {
        // Paths are compared with equals, so adding one already present changes nothing and sends
        // no refresh.
        if (!items.contains(path)) {
            items.add(path);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so edits made through it skip notifyDataSetChanged.
     */
    public List<String> getItems() {
        return items;
    }

    /**
     * Only the first equal path is removed, and the refresh is sent even when no path matched.
     */
    public void removeItem(String path) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i), path)) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PathologyAddViewHolder viewHolder = new PathologyAddViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_pathology, parent, false));
        viewHolder.setClickListener(clickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions past the last path belong to the add cell: with two paths the count is three,
        // and position 2 binds "", which shows the add icon.
        if (position < items.size()) {
            ((PathologyAddViewHolder) holder).bindPath(items.get(position));
        } else {
            ((PathologyAddViewHolder) holder).bindPath("");
        }
    }

    @Override
    public int getItemCount() {
        if (items.size() >= 3)
            return items.size();
        else return items.size() + 1;
    }

    public ArrayList<String> getItemList() {
        return items;
    }


    public class PathologyAddViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        String path;

        View.OnClickListener clickListener;

        public PathologyAddViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_path);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(path);
                    if (clickListener != null)
                        clickListener.onClick(v);
                }
            });
        }

        public void bindPath(String path) {
            this.path = path;
            if (!TextUtils.isEmpty(path)) {
                ImageLoader.load(path, imageView);
            } else {
                imageView.setImageResource(R.drawable.checklist_binglidan_ic_add);
            }
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

}
