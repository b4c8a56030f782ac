/*
 * Shows a ServiceInfo in a row that can be collapsed. When collapsed, bind zeroes the item's
 * unread count and hides countText. A tap passes the item to the inherited listener.
 */
package com.sellarel.subscribe.viewholder;

import android.view.View;

import com.sellarel.subscribe.databinding.UserInfoBinding;
import com.sellarel.subscribe.model.ServiceInfo;

public class ReminderToggleViewHolder extends DataBindingViewHolder<ServiceInfo, UserInfoBinding> {

    /**
     * True by default, so output changes only if setExpanded(false) is called before bind.
     */
    private boolean expanded = true;

    public ReminderToggleViewHolder(View itemView) {
        super(itemView);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void bind(final ServiceInfo item) {
        if (item == null) {
            return;
        }
        // Runs before setItem so the binding sees the zeroed count; it changes the ServiceInfo
        // itself, not only the view.
        if (!expanded) {
            item.setUnread(0);
        }

        getBinding().setItem(item);
        if (!expanded) {
            getBinding().countText.setVisibility(View.GONE);
        }
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

}
