/*
 * Binds consult services to rows whose layout id the caller chooses, styling the prices and
 * rewrapping the title. convert sets the bound product and picks one of three price styles. Once
 * the title view has been laid out, it measures the name and may move the last two characters onto
 * a second line. setItemsTopFirst moves services of type 0 to the front before handing the list to
 * the base adapter.
 */
package com.sellarel.subscribe.adapter;

import android.graphics.Paint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sellarel.subscribe.databinding.IspItemBinding;
import com.sellarel.subscribe.model.ConsultService;
import com.sellarel.widget.recyclerview.ListBindingAdapter;
import com.sellarel.widget.recyclerview.holder.DataBindingViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DepartmentAdapter2 extends ListBindingAdapter<ConsultService, IspItemBinding> {

    public DepartmentAdapter2(int layoutId) {
        super(layoutId);
    }

    @Override
    public void convert(DataBindingViewHolder<IspItemBinding> helper, IspItemBinding binding, final ConsultService item) {
        binding.setProduct(item);
        // Rows are recycled, so every branch sets the strike-through on both price views. The
        // first two branches turn it on, and the last turns it off again, so a plain-price row
        // never keeps an earlier row's strike-through. Only the first branch shows customPrice and
        // a hint.
        if (item.hasTipCustomService()) {
            binding.priceHideText.setText("" + item.getExtension().customPrice);
            binding.priceIntegerHideText.getPaint().setStrikeThruText(true);
            binding.priceIntegerHideText.getPaint().setAntiAlias(true);
            binding.priceHideText.getPaint().setStrikeThruText(true);
            binding.priceHideText.getPaint().setAntiAlias(true);
            binding.priceHintText.setText(item.tipCustomService);
        } else if (item.getExtension().discount > 0) {
            binding.priceHideText.setText("" + item.getExtension().price);
            binding.priceIntegerHideText.getPaint().setStrikeThruText(true);
            binding.priceIntegerHideText.getPaint().setAntiAlias(true);
            binding.priceHideText.getPaint().setStrikeThruText(true);
            binding.priceHideText.getPaint().setAntiAlias(true);
        } else {
            binding.priceHideText.setText("" + item.getExtension().price);
            binding.priceIntegerHideText.getPaint().setStrikeThruText(false);
            binding.priceIntegerHideText.getPaint().setAntiAlias(false);
            binding.priceHideText.getPaint().setStrikeThruText(false);
            binding.priceHideText.getPaint().setAntiAlias(false);
        }
        binding.titleText.setText(item.getName());
        // The title's width is zero until layout has run, so wrapping waits for the next global
        // layout pass. The listener removes itself first, so each bind wraps only once.
        binding.titleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    binding.titleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    binding.titleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                setWrappedText(item.getName(), binding.titleText);
            }
        });
    }

    // When the text only slightly overflows, the last two characters go to a new line
    private void setWrappedText(String content, TextView textView) {
        int contentWidth = textView.getWidth();
        int textWidth = measureTextWidth(textView.getPaint(), content) + textView.getPaddingLeft() + textView.getPaddingRight();
        if (textWidth > contentWidth && contentWidth > 0) {
            // The average character width sets the line capacity. For example, a view width of 300
            // and a measured width of 330 for an 11-character name give 30 px per character, and
            // 300 / 30 - 1 = 9 characters per line. Since 11 - 9 = 2 is under 3, del is 9 and the
            // break goes before the last two characters.
            int charsPerLine = contentWidth / (textWidth / content.length()) - 1;
            if (content.length() - charsPerLine < 3) {
                int del = content.length() - 2;
                if (del > 0) {
                    content = content.substring(0, del) + "\n" + content.substring(del, content.length());
                }
            }
        }
        textView.setText(content);
    }

    private int measureTextWidth(Paint paint, String content) {
        int length = 0;
        if (content != null && content.length() > 0) {
            int contentLength = content.length();
            float[] widths = new float[contentLength];
            paint.getTextWidths(content, widths);
            for (int i = 0; i < contentLength; i++) {
                // Each glyph width is rounded up before summing, so fractional widths never make
                // the measured text look shorter than it draws.
                length += (int) Math.ceil(widths[i]);
            }
        }
        return length;
    }

    public void setItemsTopFirst(List<ConsultService> items) {
        setItems(moveTopItemsFirst(items));
    }

    private List<ConsultService> moveTopItemsFirst(List<ConsultService> items) {
        List<ConsultService> result = new ArrayList<ConsultService>();
        int s = items.size();
        int topCount = 0;
        for (int i = 0; i < s; i++) {
            ConsultService item = items.get(i);
            // Each type 0 item is inserted at topCount, so these items keep their order ahead of
            // all others. For example, types 1, 0a, 2, 0b come out as 0a, 0b, 1, 2.
            if (item.getServiceType() == 0) {
                result.add(topCount, item);
                topCount += 1;
            } else {
                result.add(item);
            }
        }
        return result;
    }

}
