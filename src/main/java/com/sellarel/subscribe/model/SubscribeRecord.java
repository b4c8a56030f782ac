/*
 * Gson model of one subscription record. Its numeric state is turned into a badge drawable and a
 * status string for display, while date and price stay as the text from the JSON.
 */
package com.sellarel.subscribe.model;

import com.google.gson.annotations.SerializedName;
import com.sellarel.subscribe.R;

public class SubscribeRecord implements java.io.Serializable{
    @SerializedName("date")
    private String date;
    @SerializedName("price")
    private String price;
    @SerializedName("content")
    private String content;
    @SerializedName("state")
    private int state;

    public String getDate() {
        return date;
    }
    public String getPrice() {
        return price;
    }
    public String getContent() {
        return content;
    }


    /**
     * States 0 and 2 map to blue, 1, 4 and 5 to gray, and 3 to yellow. Any other state keeps the
     * blue default.
     */
    public int getStateIcon() {
        int stateIcon = R.drawable.rect_round_blue;
        switch (state) {
            case 0:
            case 2:
                stateIcon = R.drawable.rect_round_blue;
                break;
            case 1:
            case 4:
            case 5:
                stateIcon = R.drawable.rect_round_gray;
                break;

            case 3:
                stateIcon = R.drawable.rect_round_yellow;
                break;
        }
        return stateIcon;
    }

    /**
     * Unlike Message2.getStateText, the text depends on state alone, so 4 always reads as failed
     * and 5 as overdue. Unlisted states give msg_unknow.
     */
    public int getStateText() {
        int text = R.string.msg_unknow;
        switch (state) {
            case 0:
                text = R.string.msg_processing;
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
                text = R.string.msg_subscribe_fail;
                break;
            case 5:
                text = R.string.msg_overdue;
                break;
        }
        return text;
    }
}
