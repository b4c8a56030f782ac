/*
 * Drives a small attachment grid in two modes held in menuMode, which is also the view type. Mode
 * 2, the default, shows the menu entries built in the constructor: tapping the first entry
 * switches to mode 1, and tapping the second calls the menu listener. Mode 1 shows the picked
 * images, plus a trailing add slot while there are fewer than three. Taps there go to the item
 * click listener with the image set as the view tag.
 */
package com.sellarel.subscribe.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenliu.badgeview.BadgeView;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.widget.SendMenuBar2;

import java.util.ArrayList;
import java.util.List;

public class SendImageAdapter extends RecyclerView.Adapter {

    /**
     * Picked images, kept unique by URL through addImage. The field is public and getImages
     * returns the same list, so outside changes skip notifyDataSetChanged.
     */
    public List<ConsultSettings> images = new ArrayList<>();
    private List<MenuItem> menuItems = new ArrayList<>();

    public void removeMenuItem(int position) {
        // An index equal to the list size is ignored; any other index goes straight to
        // List.remove.
        if (position == menuItems.size()) {
            return;
        }

        menuItems.remove(position);
        notifyDataSetChanged();
    }

    private static class MenuItem {
        private int stringRes;
        private int iconRes;

        public MenuItem(int stringRes, int iconRes) {
            this.stringRes = stringRes;
            this.iconRes = iconRes;
        }

        public int getStringRes() {
            return stringRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }

    private View.OnClickListener itemClickListener;

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    private SendMenuBar2.MenuListener menuListener;

    public void setMenuListener(SendMenuBar2.MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    private int menuMode = 2;

    /**
     * Any value other than 2 selects the image grid; the redraw makes RecyclerView request holders
     * of the new view type.
     */
    public void setMode(int type) {
        this.menuMode = type;
        notifyDataSetChanged();
    }

    public SendImageAdapter() {
        super();
        // Order matters here: ImageCountViewHolder treats position 0 as the photo entry that opens
        // the image grid, and position 1 as the entry that calls the menu listener.
        menuItems.add(new MenuItem(R.string.photo, R.drawable.service_consult_ic_camera));
        menuItems.add(new MenuItem(R.string.consult_flower_present, R.drawable.service_common_ic_flower));


    }

    public SendImageAdapter(boolean showFlower) {
        super();

       // Without the flower entry only the photo entry exists, so no tap ever reaches the menu
       // listener.
       if(showFlower) {
           menuItems.add(new MenuItem(R.string.photo, R.drawable.service_common_ic_pic));
           menuItems.add(new MenuItem(R.string.consult_flower_present, R.drawable.service_common_ic_flower));
       }else{
           menuItems.add(new MenuItem(R.string.photo, R.drawable.service_common_ic_pic));
       }
    }

    public void addImage(ConsultSettings settings) {
        if (settings == null) {
            return;
        }
        // Images with no URL are rejected and a URL already in the list is ignored, so adding the
        // same picture twice leaves one entry.
        String url = settings.getUrl();
        if (!TextUtils.isEmpty(url)) {
            for (ConsultSettings image : images) {
                if (TextUtils.equals(url, image.getUrl())) {
                    return;
                }
            }

            images.add(settings);
            notifyDataSetChanged();
        }
    }

    public void removeImage(ConsultSettings settings) {
        if (settings == null) {
            return;
        }
        String url = settings.getUrl();
        if (!TextUtils.isEmpty(url)) {
            // Only the first image with a matching URL is removed. Returning right after remove
            // also stops the loop from iterating the modified list.
            int position = 0;
            for (ConsultSettings image : images) {
                if (TextUtils.equals(url, image.getUrl())) {
                    images.remove(position);
                    notifyDataSetChanged();
                    return;
                }
                position += 1;
            }
        }
    }

    public List<ConsultSettings> getImages() {
        return images;
    }

    public void clearImages() {
        images.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder h;
        if (viewType == 2) {
            h = new ImageCountViewHolder(inflater.inflate(R.layout.item_send_img_count,
                    viewGroup, false));
        } else {
            h = new ImageViewHolder(inflater.inflate(R.layout.item_send_img, viewGroup, false));
        }

        return h;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // In menu mode every position has a menu entry. In image mode, positions past the last
        // image are the add slot and are bound with null.
        if (menuMode == 2) {
            ImageCountViewHolder cvh = (ImageCountViewHolder) viewHolder;
            cvh.setMenuListener(menuListener);
            cvh.bind(images.size(), menuItems.get(i), i);
        } else {
            if (i >= images.size()) {
                ImageViewHolder ivh = (ImageViewHolder) viewHolder;
                ivh.bind(null);
            } else {
                ImageViewHolder ivh = (ImageViewHolder) viewHolder;
                ivh.bind(images.get(i));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (menuMode == 2) {
            return menuItems.size();
        }
        // 不足3张图片时末尾多一个添加按钮
        return images.size() >= 3 ? images.size() : (images.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row in a mode shares one type, so onCreateViewHolder builds only
        // ImageCountViewHolder in mode 2 and only ImageViewHolder otherwise.
        return menuMode;
    }

    public class ImageCountViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set to the bound position on each bind, so the click handler knows which menu entry was
         * tapped.
         */
        private int selectedType;
        private SendMenuBar2.MenuListener menuListener;

        private TextView countText;
        private ImageView imageView;

        private BadgeView badgeView;

        public ImageCountViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tv_imgs_count);
            imageView = (ImageView) itemView.findViewById(R.id.iv_isic_img);
            // The badge is attached to the label and starts hidden; bind shows it with the image
            // count.
            badgeView = com.allenliu.badgeview.BadgeFactory.createDot(itemView.getContext())
                    .setTextColor(Color.WHITE)
                    .setWidthAndHeight(15, 15)
                    .setBadgeBackground(Color.RED)
                    .setTextSize(8)
                    .setBadgeGravity(Gravity.TOP | Gravity.RIGHT)
                    .setBadgeCount(3).setShape(BadgeView.SHAPE_CIRCLE)
                    .bind(countText);
            badgeView.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions beyond 1 do nothing on tap.
                    if (selectedType == 0) {
                        setMode(1);
                    } else if (selectedType == 1) {
                        menuListener.onMenuClick();
                    }
                }
            });
        }


        public void bind(int count, MenuItem item, int position) {
            this.selectedType = position;
            // When count > 0 the first entry also shows the count on its badge.
            if (position == 0) {
                // Example: with 2 picked images the photo entry shows a badge reading 2; with
                // none, the badge is hidden.
                if (count <= 0) {
                    countText.setText(item.getStringRes());
                    imageView.setImageResource(item.getIconRes());
                    badgeView.setVisibility(View.GONE);
                } else {
                    countText.setText(item.getStringRes());
                    imageView.setImageResource(item.getIconRes());
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setBadgeCount(count);
                }
            } else {
                countText.setText(item.getStringRes());
                imageView.setImageResource(item.getIconRes());
                badgeView.setVisibility(View.GONE);
            }

        }

        public void setMenuListener(SendMenuBar2.MenuListener ml) {
            this.menuListener = ml;
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ConsultSettings image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bound image, or null for the add slot, is put on the tapped view so the
                    // shared listener can tell which one was tapped.
                    v.setTag(image);
                    if (itemClickListener != null) {
                        itemClickListener.onClick(v);
                    }
                }
            });
        }

        public void bind(ConsultSettings image) {
            this.image = image;
            if (image == null) {
                // A null image marks the add slot, which shows the add icon instead of a picture.
                com.sellarel.ImageLoader.with(imageView.getContext())
                        .load(R.drawable.consult_icon_add)
                        .into(imageView);
            } else {
                com.sellarel.ImageLoader.displayImage(image.getUrl(), imageView);
            }
        }
    }

}
