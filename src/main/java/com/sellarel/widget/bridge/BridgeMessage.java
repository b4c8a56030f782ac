/*
 * Carries one message exchanged between Java and the page script across the web-view bridge, as
 * five optional string fields. toJson turns a message into a JSON object string for sending, and
 * parseMessages reads a JSON array of such objects back into instances. Each field is written and
 * read under the same key name, so a message survives the round trip. Any field may be null, and
 * nothing here checks which fields are set together.
 */
package com.sellarel.widget.bridge;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*local java 通过bride通讯的消息实体
* */
public class BridgeMessage {

    private String callbackId;

    private String data;

    private String handlerName;

    private String responseId;

    private String responseData;

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * Writes one key per field. Under Android's org.json, putting a null value removes the key, so
     * unset fields are simply absent from the text. Returns null instead of throwing if a put
     * fails.
     */
    public String toJson() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("callbackId", getCallbackId());
            jo.put("data", getData());
            jo.put("handlerName", getHandlerName());
            jo.put("responseData", getResponseData());
            jo.put("responseId", getResponseId());
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }

        return jo.toString();
    }

    /**
     * Expects a JSON array of objects, and a missing key leaves that field null. Parsing stops at
     * the first error and returns the list gathered up to that point. The result is therefore
     * never null, but it may be empty or partial; for example, input that is not an array gives an
     * empty list.
     */
    public static List<BridgeMessage> parseMessages(String messageJson) {
        List<BridgeMessage> bridgeMessages = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(messageJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                BridgeMessage bridgeMessage = new BridgeMessage();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                bridgeMessage.setHandlerName(jsonObject.has("handlerName") ? jsonObject.getString("handlerName") : null);
                bridgeMessage.setCallbackId(jsonObject.has("callbackId") ? jsonObject.getString("callbackId") : null);
                bridgeMessage.setResponseData(jsonObject.has("responseData") ? jsonObject.getString("responseData") : null);
                bridgeMessage.setResponseId(jsonObject.has("responseId") ? jsonObject.getString("responseId") : null);
                bridgeMessage.setData(jsonObject.has("data") ? jsonObject.getString("data") : null);

                bridgeMessages.add(bridgeMessage);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return bridgeMessages;
    }
}
