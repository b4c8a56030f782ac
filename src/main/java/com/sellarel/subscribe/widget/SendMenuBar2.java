/*
 * Inflates its layout into itself and wires the "more", voice and send buttons plus the adapter's
 * menu callback. Each of these forwards to an optional listener, and a null listener turns the tap
 * into a no-op. The adapter holds both the menu entries and the attached pictures. Send hands the
 * text and a copy of the picture list to the ReplyListener. The caller is expected to call
 * clearImages afterwards to reset the bar.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.SendImageAdapter;
import com.sellarel.subscribe.model.ConsultSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply bar under a consult thread: a text field with send, a voice button, and a panel
 * (opened by the "more" button) with the picture and flower entries, which turns into the strip of
 * attached pictures once "photo" is chosen.
 */
public class SendMenuBar2 extends LinearLayout {

    public interface ReplyListener {
        void sendReply(String content, List<ConsultSettings> images);
    }

    public interface RecordListener {
        void onRecordRequested();
    }

    public interface FlowerListener {
        void openPresentFlower();
    }

    public interface MenuListener {
        void onMenuClick();
    }

    private final EditText inputEdit;
    private final RecyclerView menuList;
    private final SendImageAdapter adapter = new SendImageAdapter(true);
    private ReplyListener replyListener;
    private RecordListener recordListener;
    private FlowerListener flowerListener;

    public SendMenuBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the inflated children stack one above another.
        setOrientation(VERTICAL);
        // With attachToRoot set to true, the layout's views become children of this bar, which is
        // why findViewById on this works below.
        LayoutInflater.from(context).inflate(R.layout.subscribe_send_menu_bar, this, true);
        inputEdit = (EditText) findViewById(R.id.et_smb_input);
        menuList = (RecyclerView) findViewById(R.id.rv_smb_menu);
        // Four entries per row in the panel.
        menuList.setLayoutManager(new GridLayoutManager(context, 4));
        menuList.setAdapter(adapter);
        // The adapter's menu entry is forwarded to the flower listener. If none is set, a tap does
        // nothing.
        adapter.setMenuListener(new MenuListener() {
            @Override
            public void onMenuClick() {
                if (flowerListener != null) {
                    flowerListener.openPresentFlower();
                }
            }
        });
        findViewById(R.id.iv_smb_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // "more" toggles the panel: a visible panel becomes GONE, anything else becomes
                // VISIBLE.
                menuList.setVisibility(menuList.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        findViewById(R.id.iv_smb_voice).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordListener != null) {
                    recordListener.onRecordRequested();
                }
            }
        });
        findViewById(R.id.tv_smb_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    // Hands over a copy, so a later clearImages does not empty the list the
                    // receiver holds. The text is passed as typed and may be empty.
                    replyListener.sendReply(inputEdit.getText().toString(), new ArrayList<>(adapter.getImages()));
                }
            }
        });
    }

    /**
     * Only the input and the send button change. The voice and "more" buttons stay usable.
     */
    public void setSendEnabled(boolean enabled) {
        inputEdit.setEnabled(enabled);
        findViewById(R.id.tv_smb_send).setEnabled(enabled);
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setFlowerListener(FlowerListener flowerListener) {
        this.flowerListener = flowerListener;
    }

    public void setImageClickListener(OnClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    public void addImage(ConsultSettings image) {
        adapter.addImage(image);
    }

    /**
     * Reads the adapter's current list, so it reflects every addImage and clearImages call.
     */
    public int getImageCount() {
        return adapter.getImages().size();
    }

    /**
     * Returns the URLs of the attached pictures, in the order they were added.
     */
    public ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (ConsultSettings image : adapter.getImages()) {
            paths.add(image.getUrl());
        }
        return paths;
    }

    /**
     * After a reply was sent: the text and the pictures are cleared and the panel closes.
     */
    public void clearImages() {
        adapter.clearImages();
        adapter.setMode(2);
        inputEdit.setText("");
        // The panel is hidden, so the next tap on "more" opens it again.
        menuList.setVisibility(GONE);
    }
}
