/*
 * Bindable message model that Gson fills from JSON and data-binding layouts read through derived
 * getters. "Y"/"N" flag strings back the boolean accessors, and the numeric state and msgType
 * codes select drawables, colors and string resources. The untyped data field changes shape with
 * msgType: a String, a map or a list of maps. The display getters cast it to match, and msgType 17
 * payloads are re-parsed through QuestionnaireItem on each call. resolvedIcon is filled by
 * resolveIcon, which needs a Context.
 */
package com.sellarel.subscribe.model;

import android.content.Context;
import android.databinding.BaseObservable;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.util.IconUtils;
import com.sellarel.questionnaire.model.NamedValue;
import com.sellarel.questionnaire.model.QuestionInfo;
import com.sellarel.subscribe.BR;
import com.sellarel.subscribe.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bindable message model. Setters notify the matching BR ids so bound views refresh.
 */
public class Message2 extends BaseObservable implements Keyed<Message2>, java.io.Serializable {
    /**
     * Static, so neither Gson nor Java serialization writes it. It is one label shared by every
     * instance.
     */
    public static String TYPE = "Message";
    @SerializedName("messageid")
    private int messageId;
    @SerializedName("msgtype")
    private int msgType;
    @SerializedName("typename")
    private String typeName;
    @SerializedName("username")
    private String username;
    /**
     * Holds the raw "Y"/"N" text, as do treated, commented and read. The boolean getters treat
     * anything other than exactly "Y", including null or "y", as false.
     */
    @SerializedName("isclosed")
    private String closed;
    @SerializedName("istreated")
    private String treated;
    @SerializedName("iscommented")
    private String commented;
    @SerializedName("state")
    private int state;
    /**
     * Boxed so an absent "lefttime" key stays null. getLeftTime maps null to 0.
     */
    @SerializedName("lefttime")
    private Integer leftTime;
    @SerializedName("icon")
    private String icon;
    @SerializedName("title")
    private String title;
    @SerializedName("createtime")
    private String createTime;
    @SerializedName("content")
    public String content;
    /**
     * Untyped so Gson keeps whatever JSON shape arrives: a String, a LinkedTreeMap for an object,
     * an ArrayList of maps for an array, or a Double for a number. Each getter below casts it
     * according to msgType.
     */
    @SerializedName("data")
    private Object data;
    /**
     * Optional HTML alternative to data. getDisplayContent prefers it for the plain-text message
     * types when it is non-empty.
     */
    @SerializedName("html_data")
    private Object htmlData;
    @SerializedName("url")
    private String url;

    @SerializedName("share_data")
    public ArrayList<ShareItem> shareData;

    @SerializedName("subtype")
    private Integer subType;

    @SerializedName("headtitle")
    private String headTitle;

    @SerializedName("replytime")
    private String replyTime;

    @SerializedName("attach_name")
    private String attachName;

    @SerializedName("attach_url")
    private String attachUrl;

    @SerializedName("isread")
    private String read;

    @SerializedName("images")
    private String images;

    @SerializedName("image")
    private String image;

    @SerializedName("reply")
    private ArrayList<MessageContent> reply;

    @SerializedName("voice")
    private List<VoiceMessage> voice;

    @SerializedName("tip")
    private String tip;

    @SerializedName("uptime")
    private String upTime;

    public Message2() {
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
        notifyPropertyChanged(BR.messageId);
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
        notifyPropertyChanged(BR.msgType);
    }

    public Integer getSubType() {
        return subType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtype(Integer subType) {
        this.subType = subType;
    }

    public String getImage() {
        return image;
    }

    public String getTypeName() {
        return typeName;

    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
        notifyPropertyChanged(BR.typeName);
    }

    public boolean isClosed() {
        return TextUtils.equals("Y", closed);
    }

    public int getState() {
        return state;
    }

    /**
     * Writes the flag back as "Y" or "N" text, so the JSON form is kept, then notifies BR.closed
     * so bound views update.
     */
    public void setClosed(boolean isClosed) {
        if (isClosed)
            closed = "Y";
        else
            closed = "N";
        notifyPropertyChanged(BR.closed);
    }

    public boolean isCommented() {
        return TextUtils.equals("Y", commented);
    }

    public void setCommented(boolean isClosed) {
        if (isClosed)
            commented = "Y";
        else
            commented = "N";
        notifyPropertyChanged(BR.commented);
    }

    public boolean isTreated() {
        return TextUtils.equals("Y", treated);
    }

    /**
     * States 0 and 2 map to the in-progress rectangle, 1, 4 and 5 to the closed one, and 3 to the
     * success one. Any other state, such as 6, keeps the in-progress default.
     */
    public int getStateIcon() {
        int stateIcon = R.drawable.rect_msg_state_ing;
        switch (state) {
            case 0:
            case 2:
                stateIcon = R.drawable.rect_msg_state_ing;
                break;
            case 1:
            case 4:
            case 5:
                stateIcon = R.drawable.rect_msg_state_close;
                break;

            case 3:
                stateIcon = R.drawable.rect_msg_state_ok;
                break;
        }
        return stateIcon;
    }

    /**
     * Also notifies stateIcon and stateText, because both are computed from state and have no
     * backing field that could signal a change of their own.
     */
    public void setState(int state) {
        this.state = state;
        notifyPropertyChanged(BR.state);
        notifyPropertyChanged(BR.stateIcon);
        notifyPropertyChanged(BR.stateText);
    }

    /**
     * The first parsed color is the default, used for state 3 and any state not listed. States 0,
     * 2 and 6 take the second color and 1, 4 and 5 the third. The colors are parsed again on each
     * call.
     */
    public int getStateColor() {
        int color = Color.parseColor("#FE8721");
        int color1 = Color.parseColor("#12B1B3");
        int color2 = Color.parseColor("#777777");

        switch (state) {
            case 0:
            case 2:
            case 6:
                color = color1;
                break;
            case 1:
            case 4:
            case 5:
                color = color2;
                break;
        }
        return color;
    }

    /**
     * Picks a string resource from state, refined by msgType for states 0, 4 and 5. Unlisted
     * states fall back to msg_unknow.
     */
    public int getStateText() {
        int text = R.string.msg_unknow;
        switch (state) {
            case 0:
                // msgType 13 gets the calling text in place of the generic processing text.
                if (msgType != 13)
                    text = R.string.msg_processing;
                else
                    text = R.string.msg_call_ing;
                break;
            case 1:
                text = R.string.msg_finish;
                break;
            case 2:
                text = R.string.msg_subscribing;
                break;
            case 3:
                text = R.string.msg_subscribe_ok;
                break;
            case 4:
                // Example: state 4 with msgType 13 gives msg_tel_refuse, with 9, 22 or 23 gives
                // msg_subscribe_fail, and with msgType 2 gives msg_finish.
                if (msgType == 13)
                    text = R.string.msg_tel_refuse;
                else if (msgType == 9 || msgType == 22 || msgType == 23) {
                    text = R.string.msg_subscribe_fail;
                } else {
                    text = R.string.msg_finish;
                }
                break;
            case 5:
                // Only these four types can show the overdue text. State 5 on any other type reads
                // as finished.
                if (msgType == 9 || msgType == 13 || msgType == 22 || msgType == 23)
                    text = R.string.msg_overdue;
                else
                    text = R.string.msg_finish;
                break;
        }
        return text;
    }

    /**
     * Returns this so calls can be chained. It also notifies BR.leftTimeText, so a binding on that
     * id refreshes together with leftTime.
     */
    public Message2 setLeftTime(int lefttime) {
        this.leftTime = lefttime;
        notifyPropertyChanged(BR.leftTime);
        notifyPropertyChanged(BR.leftTimeText);
        return this;
    }

    /**
     * A missing value reads as 0, so callers cannot tell an absent value from a real zero.
     */
    public int getLeftTime() {
        if (leftTime == null) {
            return 0;
        } else
            return leftTime;
    }

    public Spanned getContentSpanned() {
        String text;
        if (content == null)
            text = "";
        else
            text = content;
        // For msgType 9, newlines become <br/> first, because Html.fromHtml folds raw line breaks
        // into spaces. Other types pass content through unchanged, and null content renders as
        // empty.
        return Html.fromHtml(msgType == 9 ? text.replace("\n", "<br/>") : text);
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyTime() {
        return replyTime;
    }

    /**
     * Returns data only when Gson stored it as a String. A map or list payload yields an empty
     * string, not its toString.
     */
    public String getDataText() {
        if(data instanceof String){
            return (String)data;
        }
        return "";
    }
    public Object getData() {
        return data;
    }

    public String getImages() {
        return images;
    }

    public String getUsername() {
        return username;
    }

    public List<VoiceMessage> getVoice() {
        return voice;
    }

    public ArrayList<MessageContent> getReply() {
        return reply;
    }

    /**
     * Computed icon path, kept apart from the server's icon field. It stays null until resolveIcon
     * or setResolvedIcon runs.
     */
    private String resolvedIcon;

    public String getResolvedIcon() {
        return resolvedIcon;
    }

    /**
     * Picks a bundled drawable by msgType and stores its IconUtils path string through
     * setResolvedIcon, which notifies bindings. Types 6 and 17 share the dialogue drawable. Types
     * without a case, such as 5 or 14, fall to the system drawable.
     */
    public void resolveIcon(Context context) {
        switch (getMsgType()) {
            case 1:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_question).toString());//问卷评测
                break;
            case 2:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_weekly).toString());//周报
                break;
            case 3:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_yujing).toString());//预警
                break;
            case 4:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_tieshi).toString());
                break;
            case 6:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_dialogue).toString());//会话
                break;
            case 7:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_broadcast).toString());//广播
                break;
            case 8:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_consult).toString());//咨询
                break;
            case 9:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.message_ic_facialservice).toString());//面诊
                break;
            case 10:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_monthly).toString());//月报
                break;

            case 11:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_recipes).toString());//健康处方
                break;

            case 12:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.message_ic_huifang).toString());
                break;
            case 13:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.fw_dhzx).toString());//电话咨询
                break;
            case 17:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_dialogue).toString());//问卷结果
                break;
            case 19:
                // Type 19 prefers the icon sent by the server. Only a null icon falls back to the
                // bundled system drawable; an empty string is kept as it is.
                if (icon != null) {
                    resolvedIcon = icon;
                } else {
                    resolvedIcon = IconUtils.getIconPath(context, R.drawable.home_message_ic_system).toString();//系统消息
                }
                break;
            case 20:
                // Type 20 uses the same server-first rule, with a different bundled drawable as
                // the fallback.
                if (icon != null) {
                    resolvedIcon = icon;
                } else {
                    setResolvedIcon(IconUtils.getIconPath(context, R.drawable.service_suifang_inside).toString());//随访
                }
                break;
            case 21:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.fuwu_xindian).toString());
                break;
            case 22:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.ic_bed_open_symbol).toString());
                break;
            case 23:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.check_icon).toString());//检查
                break;
            default:
                setResolvedIcon(IconUtils.getIconPath(context, R.drawable.home_message_ic_system).toString());

                break;

        }
    }

    public void setResolvedIcon(String resolvedIcon) {
        this.resolvedIcon = resolvedIcon;
        notifyPropertyChanged(BR.resolvedIcon);
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
        notifyPropertyChanged(BR.upTime);
    }

    public String getUrl() {
        return url;
    }

    public boolean isRead() {
        return TextUtils.equals("Y", read);
    }

    public void setRead(boolean isRead) {
        if (isRead)
            this.read = "Y";
        else
            this.read = "N";
        notifyPropertyChanged(BR.read);
    }

    /**
     * Shows attachName when it is non-empty, else attachUrl, else an empty string, wrapped in <u>
     * so it renders underlined. Example: an empty name with url "a.pdf" gives an underlined a.pdf.
     */
    public Spanned getAttachLink() {
        String link = "";
        if (TextUtils.isEmpty(attachName)) {
            link = TextUtils.isEmpty(attachUrl) ? "" : attachUrl;
        } else {
            link = attachName;
        }
        String html = "<u>" + link + "</u>";
        return Html.fromHtml(html);
    }

    /**
     * Only type 19 carries this tip, read from the "tip" key of the map that data holds for that
     * type. Tips shorter than four characters, such as "abc", come back as an empty string.
     */
    public CharSequence getTipText() {
        if (msgType != 19) {
            return "";
        } else {
            Map<String, String> contentMap = (Map<String, String>) this.data;
            String tip = contentMap.get("tip");
            if (tip == null || tip.length() < 4)
                return "";
            else
                return tip;
        }
    }

    /**
     * Returns the top-level "tip" JSON field, which is separate from the map entry that getTipText
     * reads.
     */
    public String getTip() {
        return tip;
    }

    /**
     * Chooses how to render data by msgType. Type 17 shows nothing and type 19 shows its map's
     * "content" entry. Types 1, 6, 8, 9, 12, 13, 22 and 23 take the final branch, and every other
     * type goes through the middle branch.
     */
    public CharSequence getDisplayContent() {
        if (msgType == 17) {
            return "";
        } else if (msgType == 19) {
            Map<String, String> contentMap = (Map<String, String>) data;
            return contentMap.get("content");
        } else if (msgType != 1
                && msgType != 8
                && msgType != 22
                && msgType != 23
                && msgType != 12
                && msgType != 9
                && msgType != 13
                && msgType != 6
                && (msgType != 17 || subType != 3)) {
            // A String payload renders directly, with newlines turned into <br/>. Types 2, 3 and
            // 10, and any non-String payload, are built from a list of item maps instead.
            if (data instanceof String
                    && msgType != 3
                    && msgType != 2
                    && msgType != 10) {
                return Html.fromHtml(this.data == null
                        ? "" : ((String) this.data).replace("\n", "<br/>"));
            }
            return buildHtmlContent();
        } else {
            // These types expect data to be text. A non-empty htmlData replaces it before newlines
            // become <br/> line breaks.
            String content = (String) this.data;
            String htmlContent = (String) htmlData;
            if (!StringUtil.isEmpty(htmlContent)) {
                content = htmlContent;
            }
            return Html.fromHtml(content.replace("\n", "<br/>"));
        }
    }

    /**
     * Only msgType 17 has an ask title. For subType 2 the item's content is returned in place of
     * asktitle; other subtypes parse data and read asktitle.
     */
    public String getAskTitle() {
        if (msgType != 17) {
            return "";
        }

        if (subType == 2) {
            return getQuestionContent();
        }

        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));
        return item.askTitle;
    }

    /**
     * The type 17 map is parsed again on each call, with nothing cached, so every binding read
     * repeats the full parse.
     */
    public String getQuestionContent() {
        if (msgType != 17) {
            return "";
        }
        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));

        return item.content;
    }

    public String getAskType() {
        if (msgType != 17) {
            return "";
        }
        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));
        return item.askType;
    }

    /**
     * Returns the converted "tip" list. It is null for non-17 messages and when the map has no tip
     * key.
     */
    public List<QuestionInfo> getTipList() {
        if (msgType != 17) {
            return null;
        }

        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));

        return item.tips;
    }

    /**
     * Only subtype 4 exposes the map's "data" list; every other case returns null.
     */
    public List<NamedValue> getDataList() {
        if (msgType != 17) {
            return null;
        }

        if (subType != 4) {
            return null;
        }
        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));
        return item.dataList;
    }

    /**
     * Subtype 5 counterpart of getDataList, reading the map's "core_data" list.
     */
    public List<NamedValue> getCoreDataList() {
        if (msgType != 17) {
            return null;
        }

        if (subType != 5) {
            return null;
        }
        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));
        return item.coreData;
    }

    /**
     * Available only for subtypes 4 and 5, the two that carry data lists. The id comes from the
     * map's "messageid" number, converted to int by the parser.
     */
    public Integer getLinkedMessageId() {
        if (msgType != 17) {
            return null;
        }
        if (subType != 5 && subType != 4) {
            return null;
        }

        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));
        return item.messageId;
    }

    /**
     * Only subtype 2 messages yield a link, read from the map's "url" key.
     */
    public String getLinkUrl() {
        if (msgType != 17) {
            return null;
        }
        if (subType != 2) {
            return null;
        }

        QuestionnaireItem item = QuestionnaireItem
                .parse((LinkedTreeMap) (this.data));
        return item.url;
    }

    /**
     * Renders a list payload as HTML: a bold heading, then one line per item with subname, a
     * highlighted value, unit and suggest. Each part is skipped when blank, and the parts are
     * separated by two non-breaking spaces.
     */
    private Spanned buildHtmlContent() {
        StringBuilder sb = new StringBuilder();// 生成HTML内容
        sb.append("<html>");
        // Casts data to a list of maps. parseList returns an empty list rather than null when
        // parsing fails, and the size check below handles that case.
        List<QuestionnaireItem> items = QuestionnaireItem
                .parseList((ArrayList<LinkedTreeMap>) (this.data)); // 解析

        if (items != null && items.size() != 0) {
            sb.append("<big><bold>");
            // Only the first item's typename heads the block; the typenames of later items are not
            // shown.
            sb.append(items.get(0).typeName);
            sb.append("</bold></big>");
            sb.append("<br/>");
            for (int i = 0; i < items.size(); i++) {
                QuestionnaireItem item = items.get(i);
                if (!StringUtil.isBlank(item.subName)) {
                    sb.append(item.subName);
                    sb.append("&nbsp;");
                    sb.append("&nbsp;");
                }

                if (!StringUtil.isBlank(item.value)) {
                    sb.append("<font color=\"#0D9DF0\"><big>");
                    sb.append(item.value);
                    sb.append("</big></font>");
                    sb.append("&nbsp;");
                    sb.append("&nbsp;");
                }

                if (!StringUtil.isBlank(item.unit)) {
                    sb.append(item.unit);

                    sb.append("&nbsp;");
                    sb.append("&nbsp;");
                }

                if (!StringUtil.isBlank(item.suggest)) {
                    sb.append(item.suggest);

                }
                // Each item ends its own line, even when every part was blank, which leaves an
                // empty line.
                sb.append("<br/>");
            }
        }
        sb.append("</html>");

        return Html.fromHtml(sb.toString());
    }

    /**
     * Formats seconds as MM:SS below one hour and as HH:MM:SS from one hour on. Zero or negative
     * input gives 00:00. Examples: 125 gives 02:05, 3599 gives 59:59, and 3725 gives 60-minute
     * branch hour 1, min 62 % 60 = 2, second 5, so 01:02:05.
     */
    public static String formatDuration(int duration) {
        if (duration <= 0) {
            return "00" + ":" + "00";
        } else {
            StringBuilder sb = new StringBuilder();
            if (duration / 60 < 60) {
                int min = duration / 60;
                int second = duration % 60;
                sb.append(padTwoDigits(min));
                sb.append(":");
                sb.append(padTwoDigits(second));
            } else {
                int hour = duration / 60 / 60;

                // Caps the output at 99:59:59 once hours exceed 99, which is from 360000 seconds
                // on, so the hour part never needs three digits.
                if (hour > 99) {
                    return "99:59:59";
                }
                int min = duration / 60 % 60;
                // The seconds left after removing whole hours and minutes, which equals duration %
                // 60.
                int second = duration - (hour * 60 * 60) - (min * 60);
                sb.append(padTwoDigits(hour));
                sb.append(":");

                sb.append(padTwoDigits(min));
                sb.append(":");

                sb.append(padTwoDigits(second));
            }
            return sb.toString();
        }
    }

    /**
     * Pads 0 to 9 with a leading zero. Negative and larger values print unchanged: 7 gives 07, 12
     * gives 12 and -3 gives -3.
     */
    public static String padTwoDigits(int i) {
        return i >= 0 && i < 10 ? "0" + Integer.toString(i) : i + "";
    }

    /**
     * One entry of the "share_data" array, with its subtype kept as text.
     */
    public class ShareItem implements java.io.Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("url")
        public String url;
        @SerializedName("subtype")
        public String subtype;
        @SerializedName("img")
        public String img;
    }
}
