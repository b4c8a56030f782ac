/*
 * Binds a chat message carrying a shared link to a card showing the post time, the link title and
 * a small profile built from the link's JSON parameters: nickname, age, gender and an image. The
 * sender name and avatar come from the ChatMessageHolder base, whose fillFromItem runs first. A
 * tap on the card opens the link's URL in ActivityWebViewContainer, with the URL and title passed
 * through TemporaryData.
 */
package com.sellarel.cloud.comp.chatroom.holder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.ImageLoader;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.mcloud.data.bean.dbtable.Message;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.widget.RoundedImageView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLinkHolder extends ChatMessageHolder {

    private TextView        timeText;
    private TextView        titleText;
    private RelativeLayout  contentLayout;
    private RoundedImageView resultIcon;
    private TextView nicknameText;
    private TextView genderText;
    private TextView ageText;

    public ChatLinkHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void init(View itemView) {
        // Calls super.init so the base class's avatar and name views are bound as well as the card
        // views below.
        super.init(itemView);
        timeText = (TextView) itemView.findViewById(R.id.chatting_time_tv);
        // The title view is looked up with the mchat module's R id, while the other views here use
        // the rafy R ids.
        titleText = (TextView) itemView.findViewById(com.sellarel.mchat.R.id.tv_title);
        contentLayout = (RelativeLayout) itemView.findViewById(R.id.ll_chatting_content);
        resultIcon = (RoundedImageView ) itemView.findViewById(R.id.iv_result_icon);
        nicknameText = (TextView) itemView.findViewById(R.id.tv_userName);
        genderText = (TextView) itemView.findViewById(R.id.tv_userSex);
        ageText = (TextView) itemView.findViewById(R.id.tv_userAge);
    }

    /**
     * 填充昵称，年龄，性别，图片信息
     */
    private void fillLinkInfo(Message message){
        // Each key is read in its own try block, so a malformed value blanks only its own view. A
        // key that is absent or JSON null is skipped.
        JSONObject paramsJson = null;
        String personName = null;
        int age;
        String gender=null;
        String imageFile=null;

        // The card views are cleared first, so a null or invalid linkParams leaves them empty.
        nicknameText.setText("");
        ageText.setText("");
        genderText.setText("");
        resultIcon.setImageDrawable(null);
        if(message.parseChatLink().linkParams != null){
            try {
                paramsJson = new JSONObject(message.parseChatLink().linkParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(paramsJson!=null){

            //昵称
            if(paramsJson.has("nickname")&& !paramsJson.isNull("nickname")){
                try {
                    personName = paramsJson.getString("nickname");
                    nicknameText.setText(personName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //年龄
            if(paramsJson.has("age")&& !paramsJson.isNull("age")){
                try {
                    // A value that cannot be read as an int throws, and the age text is left
                    // empty.
                    age = paramsJson.getInt("age");
                    String temp = context.getResources().getString(R.string.sc_age);
                    // Example: with age 35 the text is the sc_age string, then 35, then the
                    // sc_age_unit string, joined with no spaces added.
                    ageText.setText(temp+ age+context.getResources().getString(R.string.sc_age_unit));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //性别
            if(paramsJson.has("gender")&& !paramsJson.isNull("gender")){
                try {
                    gender = paramsJson.getString("gender");
                    String temp = context.getResources().getString(R.string.sc_gender);
                    // The gender value is shown as received, after the sc_gender prefix, with no
                    // mapping.
                    genderText.setText(temp+ gender);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //图片
            if(paramsJson.has("imagefile")&& !paramsJson.isNull("imagefile")){
                try {
                    imageFile = paramsJson.getString("imagefile");
                    // The imagefile value is passed to ImageLoader as the image address for the
                    // rounded icon.
                    ImageLoader.getInstance().displayImage(imageFile,resultIcon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void fillFromItem(Object item) {
        super.fillFromItem(item);
        final Message message = (Message) item;
        // getPostTime is wrapped in a Date only for formatTime, which hands its millisecond value
        // to DateUtils.formatChatTime.
        timeText.setText(formatTime(new Date(message.getPostTime())));
        titleText.setText(message.parseChatLink().linkTitle);
        fillLinkInfo(message);
        // A new listener is attached on each bind, so a tap acts on the message currently shown,
        // captured here as the final local.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatLinkHolder.this.onContentClick(message);
            }
        });
    }

    @Override
    protected void onContentClick(Message message) {
        // Only a non-empty linkURL opens the page. The Intent carries no extras, so the URL and
        // title are handed over only as the TemporaryData entries saved just before it.
        String url = message.parseChatLink().linkURL;
        if (!TextUtils.isEmpty(url)) {
            TemporaryData.save("webview_url", url);
            TemporaryData.save("webview_title", message.parseChatLink().linkTitle);
            Intent i = new Intent(context, ActivityWebViewContainer.class);
            context.startActivity(i);
        }
    }
}
