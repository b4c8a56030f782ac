/*
 * Shows voice messages in an EasyRecyclerView array adapter, one VoiceViewHolder per message, all
 * from a single layout. Each bind draws a fixed icon and the length followed by a quote mark, and
 * sizes the bubble with a width taken from VoiceLengthUtil.
 */
package com.sellarel.subscribe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.ImageLoader;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.mcloud.util.VoiceLengthUtil;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.VoiceDetailBinding;
import com.sellarel.subscribe.model.VoiceMessage;

import java.util.List;

public class SimpleVoiceAdapter extends RecyclerArrayAdapter<VoiceMessage> {
  public SimpleVoiceAdapter(Context context) {
    super(context);
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    return new VoiceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_voice,
        parent, false));
  }

  private static class VoiceViewHolder extends BaseViewHolder<VoiceMessage> {

    private VoiceDetailBinding binding;

    public VoiceViewHolder(View itemView) {
      super(itemView);
      binding = DataBindingUtil.bind(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override public void setData(VoiceMessage data) {
      ImageLoader.load(R.drawable.patient_voice3, binding.voiceIcon);
      // Integer division truncates, so a length of 4500 shows 4" and anything below 1000 shows 0".
      binding.voiceLengthText.setText(data.getLength() / 1000L + "\"");
      int width = VoiceLengthUtil.getWidth(data.getLength());
      // Uses a width in dp from the length and a fixed 38 dp height, both converted to pixels. The
      // new params replace any rules or margins set in the layout.
      binding.voiceDetailLayout.setLayoutParams(
          new RelativeLayout.LayoutParams(DensityUtil.dpToPxInt(getContext(), width),
              DensityUtil.dpToPxInt(getContext(), 38.0F)));
    }
  }

  public void setVoices(List<VoiceMessage> datas) {
    // Clears first, so the list ends up holding exactly the given messages.
    clear();
    addAll(datas);
  }
}
