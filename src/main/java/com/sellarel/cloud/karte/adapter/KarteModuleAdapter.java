/*
 * Lists KarteModule names in a RecyclerView and reports taps through one shared click listener,
 * passing the tapped module as the clicked view's tag. setModules swaps the list and refreshes the
 * view, and a null list yields no rows.
 */
package com.sellarel.cloud.karte.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.karte.bean.KarteModule;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class KarteModuleAdapter extends RecyclerView.Adapter {
    private List<KarteModule> modules;

    public void setModules(List<KarteModule> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    private View.OnClickListener listener;

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_karte_module, parent,
                        false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ModuleViewHolder) holder).bind(modules.get(position));
    }

    @Override
    public int getItemCount() {
        return null == modules ? 0 : modules.size();
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind, so the tag handed to the listener is the module shown now, even after
         * the holder has been recycled.
         */
        private KarteModule module;
        TextView nameView;

        public ModuleViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener field is read at tap time, so a listener set after the rows
                    // were created still applies. With none set, taps do nothing.
                    if (null != listener) {
                        view.setTag(module);
                        listener.onClick(view);
                    }
                }
            });
        }

        public void bind(KarteModule module) {
            this.module = module;
            nameView.setText(module.name);
        }
    }
}
