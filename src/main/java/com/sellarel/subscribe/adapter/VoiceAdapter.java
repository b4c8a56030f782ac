/*
 * Shows a list of voice clips in a RecyclerView, each row a bubble whose width and label follow
 * the clip length. One VoicePlayHandler is shared by all rows, either passed in or built here.
 * During binding it reports whether a clip's URL is downloaded, which hides the dot, and whether
 * it is current, which highlights the bubble and icon. A tap hands it every URL from the tapped
 * clip to the end of the list. When deletion is enabled, a long press opens a confirmation dialog
 * that removes the item, and each list change is followed by notifyDataSetChanged.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sellarel.ImageLoader;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.DensityUtil;
import com.sellarel.mcloud.util.VoiceLengthUtil;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.databinding.VoiceDetailBinding;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.widget.VoicePlayHandler;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> {

    /**
     * Backing list owned by the adapter. setVoices copies into it rather than keeping the caller's
     * list, and getVoices exposes it directly.
     */
    private List<VoiceMessage> voices = new ArrayList<>();
    private Context context;
    private Account account;
    private boolean deletable = false;
    /**
     * Can be null when a caller passes null to a constructor that takes a player, so every use
     * below checks for it.
     */
    private VoicePlayHandler player;

    /**
     * Releases the player's resources, and does nothing when there is no player.
     */
    public void stop() {
        if (player != null) {
            player.release();
        }
    }

    public VoiceAdapter(Context context, Account account, VoicePlayHandler player, boolean deletable) {
        this.context = context;
        this.deletable = deletable;
        this.player = player;
        this.account = account;
    }

    public VoiceAdapter(final Context context, Account account, boolean deletable) {
        this.context = context;
        this.deletable = deletable;
        this.account = account;
        // The callback refreshes all rows when a clip starts, so the highlight moves to the clip
        // the handler now reports as current.
        this.player = new VoicePlayHandler(context, account, new VoicePlayHandler.PlayCallback() {
            @Override
            public void onPlayStarted(String url) {
                notifyDataSetChanged();
            }
        });
    }

    public VoiceAdapter(Context context, Account account, VoicePlayHandler player) {
        this(context, account, player, false);
    }


    public VoiceAdapter(Context context, Account account) {
        this(context, account, false);
    }

    public List<VoiceMessage> getVoices() {
        return voices;
    }

    /**
     * A null voice is skipped, but the list is still refreshed.
     */
    public void addVoice(VoiceMessage voice) {
        if (voice != null)
            voices.add(voice);
        notifyDataSetChanged();
    }

    public void setVoices(List<VoiceMessage> newVoices){
        // Clearing first means a null argument leaves the list empty.
        voices.clear();
        if(newVoices != null){
            voices.addAll(newVoices);
        }
        notifyDataSetChanged();
    }

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public VoiceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice, parent, false);
        return new VoiceViewHolder(view);
    }


    @Override
    public void onBindViewHolder(VoiceViewHolder holder, int position) {
        bindVoice(holder, position);
    }

    /**
     * Fills one row from the clip at position and wires its tap and long-press listeners.
     * onBindViewHolder delegates here.
     */
    public void bindVoice(final VoiceViewHolder holder, int position) {
        final VoiceMessage voice = voices.get(position);
        // Without a player the dot is always visible. With one, it stays visible until the clip's
        // URL is downloaded.
        boolean showDot = player != null ? !player.isDownloaded(voice.getUrl()) : true;
        holder.binding.dotImage.setVisibility(
                showDot ? View.VISIBLE : View.GONE);

        // The current clip gets a different bubble background and icon, decided by two separate
        // checks.
        if (player != null && player.isCurrent(voice.getUrl())) {
            holder.binding.voiceDetailLayout.setBackgroundResource(R.drawable.shape_rectangle_voice_preparing);
        } else {
            holder.binding.voiceDetailLayout.setBackgroundResource(R.drawable.shape_rectangle_voice);
        }

        if(player != null && player.isCurrent(voice.getUrl())){
            ImageLoader.displayResource(R.drawable.patient_voice, holder.binding.voiceIcon);
        } else {
            ImageLoader.displayResource(R.drawable.patient_voice3, holder.binding.voiceIcon);
        }

        // Integer division by 1000 truncates, so a length of 15300 shows as 15".
        holder.binding.voiceLengthText.setText(voice.getLength() / 1000 + "\"");
        int dpwidth = VoiceLengthUtil.getWidth(voice.getLength());
        // The width in dp comes from VoiceLengthUtil for this length and the height is fixed at 38
        // dp. Both are converted to pixels.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DensityUtil.dpToPxInt(context, dpwidth), DensityUtil.dpToPxInt(context, 38));
        holder.binding.voiceDetailLayout.setLayoutParams(param);

        holder.binding.voiceDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    // Queueing from the tapped clip onward lets playback continue through the
                    // later clips, and playNext then starts the first of them.
                    ArrayList<String> urls = getUrlsFrom(voice);
                    player.play(urls);
                    player.playNext();
                }
            }
        });

        holder.binding.voiceDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // NO_POSITION means the row is no longer bound to an item, so no dialog is shown
                // for it.
                if (deletable && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    confirmDelete(holder.getAdapterPosition());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    static class VoiceViewHolder extends RecyclerView.ViewHolder {
        VoiceDetailBinding binding;

        public VoiceViewHolder(View itemView) {
            super(itemView);
            // The item_voice layout must be a data-binding layout whose generated class is
            // VoiceDetailBinding, otherwise this cast fails.
            binding = (VoiceDetailBinding) android.databinding.DataBindingUtil.bind(itemView);
        }
    }

    /**
     * The position is captured when the dialog opens. Confirming removes that index from the
     * backing list and refreshes all rows.
     */
    private void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("删除语音")
                .setMessage("确定要删除这条语音吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // 删除这条消息
                        getVoices().remove(position);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Collects URLs from the clip's index to the end of the list. With four clips and the second
     * one tapped, the result holds the URLs at indices 1, 2 and 3. indexOf uses equals, which
     * VoiceMessage does not override, so the match is by identity.
     */
    private ArrayList<String> getUrlsFrom(VoiceMessage voice) {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = voices.indexOf(voice); i < voices.size(); i++) {
            urls.add(voices.get(i).getUrl());
        }
        return urls;
    }
}
