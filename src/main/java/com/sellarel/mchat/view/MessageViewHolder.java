/*
 * Binds one chat message to a row view, filling in the time and avatar. It then shows either a
 * text body or an image thumbnail, depending on the message type. The views are looked up once in
 * the constructor and reused on every bind. For that reason each branch sets visibility and
 * listeners again for the recycled row.
 */
package com.sellarel.mchat.view;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.ImageLoader;
import com.sellarel.mchat.R;
import com.sellarel.mcloud.data.bean.dbtable.MMessage;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

class MessageViewHolder extends RecyclerView.ViewHolder {

    private TextView userNameView;
    private ImageView avatarView;
    private TextView timeView;
    private ImageView messageImageView;
    private TextView messageTextView;


    public MessageViewHolder(View itemView) {
        super(itemView);
        userNameView = (TextView) itemView.findViewById(R.id.user);
        messageTextView = (TextView) itemView.findViewById(R.id.msg_text);
        timeView = (TextView) itemView.findViewById(R.id.msg_time);
        avatarView = (ImageView) itemView.findViewById(R.id.avstar);
        messageImageView = (ImageView) itemView.findViewById(R.id.msg_image);
    }

    public void bind(MMessage messageChat) {
        // postTime is taken as seconds and converted by formatTime.
        timeView.setText("" + formatTime(messageChat.getPostTime()));

        messageChat.getChatContent();

        // The avatar is only loaded when an icon URL exists. Otherwise this bind leaves the avatar
        // view untouched.
        if (messageChat.getSenderIconUrl() != null) {
            ImageLoader.displayImage(messageChat.getSenderIconUrl(), avatarView, true);
        }

        // TODO 非文字消息待扩展
        if (messageChat.getMessageType() == MMessage.TYPE_IMAGE) {
            messageTextView.setVisibility(View.GONE);
            messageImageView.setVisibility(View.VISIBLE);

            String imageUrl = messageChat.getChatImage().imageUrl;

            if (!TextUtils.isEmpty(imageUrl)) {

                // Loads the URL with the launcher icon as placeholder, scaled and center-cropped
                // to fill 100 by 160 pixels.
                Picasso.with(messageImageView.getContext())
                        .load(imageUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .resize(100, 160)
                        .centerCrop()
                        .into(messageImageView);

                messageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the activity registered for the show_pic action with the URL as
                        // the url extra, then shows a toast.
                        Intent intent = new Intent("com.sellarel.mcloud.show_pic");
                        intent.putExtra("url", imageUrl);
                        messageImageView.getContext().startActivity(intent);
                        Toast.makeText(messageImageView.getContext(), "Downloading File...", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Cancels any pending load and clears the image and click listener, so a recycled
                // row does not keep the previous message's picture.
                Picasso.with(messageImageView.getContext()).cancelRequest(messageImageView);
                messageImageView.setImageDrawable(null);
                messageImageView.setOnClickListener(null);
            }
        } else if (messageChat.getMessageType() == MMessage.TYPE_NORMAL) {

            messageTextView.setText(messageChat.getChatNormal().message);
            messageTextView.setVisibility(View.VISIBLE);
            messageImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Multiplies seconds by 1000 for Date, so t = 60 gives 60000 ms. The result is formatted in
     * the default time zone as month, day, hour and minute.
     */
    public String formatTime(long t) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        return sdf.format(new Date(t * 1000));
    }
}
