/*
 * Builds the cell list for a grid of module tiles. `rebuildItems` keeps only the controllers whose
 * status is DISPLAY, then adds an add tile if the contact is the current account, then pads with
 * placeholder tiles. `setModules` rebuilds that list before it notifies the view. `getView`
 * inflates each cell once and tags it with an `EquipmentHolder` that carries the contact and binds
 * every later item.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.comp.detect.holder.EquipmentHolder;
import com.sellarel.framework.data.controller.module.ModuleSpecificationType;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class EquipmentGridAdapter extends BaseAdapter {

    private Context context;
    private List<ModuleController<?>> modules;
    private List<ModuleController<?>> visibleItems = new ArrayList<>();
    private ContactPerson person;

    public EquipmentGridAdapter(Context context, ContactPerson person) {
        this.context = context;
        this.person = person;
    }

    public void setModules(List<ModuleController<?>> modules) {
        this.modules = modules;
        rebuildItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow a controller when the list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createItemView();
        }

        bindView(convertView, getItem(position));
        return convertView;
    }

    private View createItemView() {

        View convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_equipment, null);
        // The holder is kept as the view tag so that `bindView` can find it again when a recycled
        // cell is reused.
        convertView.setTag(new EquipmentHolder(convertView, person));
        return convertView;
    }

    private void bindView(View view, Object item) {
        EquipmentHolder holder = (EquipmentHolder) view.getTag();
        holder.fillFromItem(item);
    }

    /**
     * Rebuilds `visibleItems` from scratch on every call; when `modules` is null, only the add
     * tile (if any) and the padding remain. `person` is dereferenced below, so it must not be
     * null.
     */
    private void rebuildItems() {
        visibleItems.clear();
        if (modules != null) {
            for (ModuleController<?> ctr : modules) {
                if (ctr.getModuleStatus() == ModuleSpecificationType.DISPLAY) {
                    visibleItems.add(ctr);
                }
            }
        }

        // 仅本人显示添加按钮
        if (person.isContactSelf(AccountProxy.getInstance().getCurrentAccount())) {
            visibleItems.add(createAddButton());
        }

        // 为了占位使用
        if (visibleItems.size() % 3 == 1) {
            // Pads the total up to a multiple of three: 4 items have remainder 1 and get two
            // placeholders to make 6, while 5 items have remainder 2 and get one.
            visibleItems.add(createPlaceholder());
            visibleItems.add(createPlaceholder());
        } else if (visibleItems.size() % 3 == 2) {
            visibleItems.add(createPlaceholder());
        }
    }

    /**
     * `EquipmentHolder` recognises this tile only by its `action_add` name, and opens device
     * settings for it instead of a measurement.
     */
    public ModuleController<?> createAddButton() {
        ModuleController c = ModuleController.obtainHolderIntance();
        c.init(context, null, null);
        c.setDrawable(R.drawable.monitor_ic_add);
        c.setName(R.string.action_add);
        return c;
    }

    /**
     * Drawable 0 and the `place_holder` name mark a filler tile; `EquipmentHolder` matches that
     * name and finishes the activity on click.
     */
    public ModuleController<?> createPlaceholder() {
        ModuleController c = ModuleController.obtainHolderIntance();
        c.init(context, null, null);
        c.setDrawable(0);
        c.setName(R.string.place_holder);
        return c;
    }

}
