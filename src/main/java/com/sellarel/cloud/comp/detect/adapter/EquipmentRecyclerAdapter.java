/*
 * Shows module controllers as `RecyclerView` rows with a name and an icon. A tap hands the row's
 * controller to `startMeasure`, which picks a `MeasureActivity` launch variant from the
 * controller's device type. `setModules` replaces the list and redraws every row, and a null list
 * counts as empty.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.ModuleController;
import com.sellarel.cloud.base.controller.module.device.DeviceType2;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFactory;
import com.sellarel.cloud.base.controller.module.proxy.MeasureProxy;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.databinding.ModuleItemBinding;
import com.sellarel.mcloud.rafy.R;

import java.util.List;

public class EquipmentRecyclerAdapter extends RecyclerView.Adapter {

    private List<ModuleController<?>> modules;
    private ContactPerson person;

    public EquipmentRecyclerAdapter(ContactPerson person) {
        this.person = person;
    }

    public void setModules(List<ModuleController<?>> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `attachToRoot` is false because the `RecyclerView` attaches the row itself; the parent
        // is passed only so the layout params resolve.
        return new EquipmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_centre_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EquipmentViewHolder h = (EquipmentViewHolder) holder;
        h.bind(modules.get(position));
    }

    @Override
    public int getItemCount() {
        return modules == null ? 0 : modules.size();
    }


    private class EquipmentViewHolder extends RecyclerView.ViewHolder {

        /**
         * The click listener is created once per holder in the constructor, so it reads this
         * field; `bind` must update it so a recycled row launches the module it currently shows.
         */
        ModuleController<?> module;
        ModuleItemBinding binding;

        public EquipmentViewHolder(View view) {
            super(view);

            binding = DataBindingUtil.bind(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startMeasure(module, v.getContext());
                }
            });
        }

        public void bind(ModuleController<?> mod) {
            module = mod;
            binding.moduleName.setText(module.getName());
            // Ear temperature modules get a fixed record icon in place of their own
            // `getDrawable()` value.
            if (module instanceof EarTemperatureModule)
                binding.moduleIcon.setImageResource(R.drawable.record_ic_eartemperature);
            else
                binding.moduleIcon.setImageResource(module.getDrawable());
        }

        /**
         * The contact is selected on the controller's proxy before launching. The device type then
         * picks one of four launch paths.
         */
        private void startMeasure(ModuleController<?> c, Context context) {

            MeasureProxy<?> proxy = c.getMeasureFragmentProxy();
            if (person != null) proxy.selectContact(person);

            // Urine, OXYL, ECG, FH, FM and DCG1 devices use the plain launch without extra flags.
            if (c.getDevice() == DeviceType2.URINE
                    || c.getDevice() == DeviceType2.OXYL
                    || c.getDevice() == DeviceType2.ECG
                    || c.getDevice() == DeviceType2.FH
                    || c.getDevice() == DeviceType2.FM
                    || c.getDevice() == DeviceType2.DCG1) {

                MeasureActivity.launch(context, proxy);

            } else if (c.getDevice() == DeviceType2.ET || c.getDevice() == DeviceType2.BBT) {
                // 耳温枪 || 基础体温
                MeasureActivity.launchWithFlags(context, proxy, false, true, true);

            } else if (c.getDevice() == DeviceType2.UP) {
                // The UP device launches with the proxy of the module that `MeasureFactory`
                // returns for UP, not with `proxy`. The contact selected above reaches it only if
                // both resolve to the same proxy.
                MeasureActivity.launch(context, MeasureFactory.getModuleByType(DeviceType2.UP).getMeasureFragmentProxy());

            } else {
                // Every other device uses the same flags as the ET/BBT branch, except that the
                // last flag is false instead of true.
                MeasureActivity.launchWithFlags(context, proxy, false, true, false);
            }

        }

    }

}
