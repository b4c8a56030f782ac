/*
 * Paints one row of seven time slots for a single period and turns taps on usable slots into
 * callbacks with the slot index and a zero-based period. The constructor lines up three lists so
 * that index i names the same slot's block, label and marker, and it makes this holder the click
 * listener of every block. updateStates keeps the caller's arrays and repaints each slot, and
 * onClick reads those arrays to decide whether a tap counts. So updateStates must run before any
 * block is tapped.
 */
package com.sellarel.subscribe.viewholder;

import android.databinding.DataBindingUtil;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.TimeSlotBinding;

import java.util.ArrayList;
import java.util.List;

public class TimeSlotViewHolder extends SelectableViewHolder implements View.OnClickListener {

    /**
     * The period given to updateStates, 1 to 3 in its switch; onClick reports it minus one.
     */
    int period;
    private TimeSlotBinding binding;
    private List<LinearLayout> blocks = new ArrayList<>();
    private List<TextView> labels = new ArrayList<>();
    private List<ImageView> markers = new ArrayList<>();
    /**
     * These arrays are kept by reference from the caller, so later changes to them affect which
     * taps onClick accepts; they are null until updateStates runs.
     */
    private boolean[] selected;
    private boolean[] available;
    private boolean[] active;

    public TimeSlotViewHolder(View itemView, ItemClickListener listener) {
        super(itemView, listener);

        binding = DataBindingUtil.bind(itemView);

        // Added in slot order 1 to 7; the three lists must keep the same order so one index
        // addresses one slot.
        blocks.add(binding.block1);
        blocks.add(binding.block2);
        blocks.add(binding.block3);
        blocks.add(binding.block4);
        blocks.add(binding.block5);
        blocks.add(binding.block6);
        blocks.add(binding.block7);

        labels.add(binding.label1);
        labels.add(binding.label2);
        labels.add(binding.label3);
        labels.add(binding.label4);
        labels.add(binding.label5);
        labels.add(binding.label6);
        labels.add(binding.label7);

        markers.add(binding.marker1);
        markers.add(binding.marker2);
        markers.add(binding.marker3);
        markers.add(binding.marker4);
        markers.add(binding.marker5);
        markers.add(binding.marker6);
        markers.add(binding.marker7);

        binding.block1.setOnClickListener(this);
        binding.block2.setOnClickListener(this);
        binding.block3.setOnClickListener(this);
        binding.block4.setOnClickListener(this);
        binding.block5.setOnClickListener(this);
        binding.block6.setOnClickListener(this);
        binding.block7.setOnClickListener(this);
    }

    @Override
    public void updateStates(boolean[] available, boolean[] selected, boolean[] active, int period) {
        this.selected = selected;
        this.available = available;
        this.active = active;
        this.period = period;

        // available drives the loop and indexes all three lists, so it may hold at most seven
        // entries, and active must be at least as long.
        for (int i = 0; i < available.length; i++) {
            // Available and active gives a clickable background and the enable label; available
            // but inactive gives the full background and the not-active label; unavailable gives a
            // plain background with the label hidden.
            if (available[i]) {
                if (active[i]) {
                    blocks.get(i).setBackgroundResource(R.drawable.face_time_content_can_click_shape);
                    labels.get(i).setVisibility(View.VISIBLE);
                    labels.get(i).setText(R.string.face_time_enable);
                } else {
                    blocks.get(i).setBackgroundResource(R.drawable.face_time_content_full);
                    labels.get(i).setVisibility(View.VISIBLE);
                    labels.get(i).setText(R.string.face_time_not_active);
                }
            } else {
                blocks.get(i).setBackgroundResource(R.drawable.face_time_content_shape);
                labels.get(i).setVisibility(View.GONE);
            }
            // Every marker is hidden first, so markers from an earlier state are cleared before
            // the selection pass.
            markers.get(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < selected.length; i++) {
            // The size check lets selected be longer than seven; a selected slot shows its marker
            // instead of its label, whatever its availability.
            if (i < markers.size() && selected[i]) {
                labels.get(i).setVisibility(View.GONE);
                markers.get(i).setVisibility(View.VISIBLE);
            }
        }
        // Periods 1, 2 and 3 each set a fixed two-line label; any other value leaves periodText
        // unchanged.
        switch (period) {
            case 1:
                binding.periodText.setText("上\n午");
                break;
            case 2:
                binding.periodText.setText("下\n午");
                break;
            case 3:
                binding.periodText.setText("晚\n上");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Example: a tap on block3 with available[2] and active[2] true and period 2 calls
            // onItemClick(2, 1); a tap on an unavailable or inactive slot does nothing.
            if (v == binding.block1 && available[0] && active[0]) {
                listener.onItemClick(0, period - 1);
            } else if (v == binding.block2 && available[1] && active[1]) {
                listener.onItemClick(1, period - 1);
            } else if (v == binding.block3 && available[2] && active[2]) {
                listener.onItemClick(2, period - 1);
            } else if (v == binding.block4 && available[3] && active[3]) {
                listener.onItemClick(3, period - 1);
            } else if (v == binding.block5 && available[4] && active[4]) {
                listener.onItemClick(4, period - 1);
            } else if (v == binding.block6 && available[5] && active[5]) {
                listener.onItemClick(5, period - 1);
            } else if (v == binding.block7 && available[6] && active[6]) {
                listener.onItemClick(6, period - 1);
            }
        }
    }
}
