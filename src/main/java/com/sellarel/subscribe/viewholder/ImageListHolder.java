/*
 * Shows one message content entry with a file attachment, an image gallery and voice clips. The
 * voice adapter is made once per holder and reused, so each bind replaces its list. Taps go three
 * ways: the whole row reports to the inherited item listener, the attachment area posts a FileInfo
 * event on the default EventBus, and a gallery image opens ServiceImgActivity with that image's
 * URL.
 */
package com.sellarel.subscribe.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.ServiceImgActivity;
import com.sellarel.subscribe.adapter.VoiceAdapter;
import com.sellarel.subscribe.model.ConsultSettings;
import com.sellarel.subscribe.model.MessageContent;
import com.sellarel.subscribe.model.VoiceMessage;
import com.sellarel.subscribe.databinding.VoiceDetailBinding2;
import com.sellarel.subscribe.widget.FileDownloader.FileInfo;
import com.sellarel.subscribe.widget.VoicePlayHandler;
import com.sellarel.widget.ImageGallery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageListHolder extends DataBindingViewHolder<MessageContent, VoiceDetailBinding2> {


    private VoiceAdapter adapter;

    public ImageListHolder(View itemView, Account account, VoicePlayHandler handler) {
        super(itemView);
        // One adapter per holder; it gets the account and the playback handler so that clips in
        // this row can be played.
        adapter = new VoiceAdapter(itemView.getContext(), account, handler);

    }

    @Override
    public void bind(final MessageContent content) {
        if (content == null) {
            return;
        }
        getBinding().setModel(content);
        // Listeners are set again on every bind so they capture the content shown now, not the
        // content of an earlier recycled position.
        getBinding().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(content);
                }
            }
        });

        getBinding().infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This holder only announces the attachment name and URL; what happens next is up
                // to whichever subscriber handles FileInfo.
                EventBus.getDefault().post(new FileInfo(content.getAttachName(), content.getAttachUrl()));
            }
        });
        getBinding().gallery.setOnImageClickListener(new ImageGallery.OnImageClickListener() {
            @Override
            public void onImageClick(ViewGroup parent, ImageView image, String url) {
                ConsultSettings settings = new ConsultSettings();
                settings.setUrl(url);
                ServiceImgActivity.start(image.getContext(), settings);
            }
        });
        getBinding().voiceList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        getBinding().voiceList.setAdapter(adapter);

        // The voices are copied into a fresh list, so the adapter gets its own list rather than
        // the model's; a null voice list clears the adapter instead.
        if (content.getVoices() != null) {
            List<VoiceMessage> items = new ArrayList<>();
            items.addAll(content.getVoices());
            adapter.setVoices(items);
        } else {
            adapter.setVoices((List<VoiceMessage>) null);
        }
    }
}
