package com.sellarel.widget.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The message rules of the web pages' JS bridge (job 39): what the app sends comes back intact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BridgeMessageTest {

    @Test
    public void pageQueueReturnedThroughUrlKeepsEveryMessage() {
        BridgeMessage call = new BridgeMessage();
        call.setHandlerName("getShareInfo");
        call.setCallbackId("JAVA_CB_1_5");
        call.setData("{\"url\":\"http://host/a/b\"}");
        BridgeMessage answer = new BridgeMessage();
        answer.setResponseId("JAVA_CB_1_5");
        answer.setResponseData("ok");
        String queue = "[" + call.toJson() + "," + answer.toJson() + "]";

        String url = "mc20150906://return/_fetchQueue/" + queue;
        assertEquals("_fetchQueue", BridgeUtil.extractHandlerName(url));
        List<BridgeMessage> messages = BridgeMessage.parseMessages(BridgeUtil.extractPayload(url));

        assertEquals(2, messages.size());
        assertEquals("getShareInfo", messages.get(0).getHandlerName());
        assertEquals("JAVA_CB_1_5", messages.get(0).getCallbackId());
        assertEquals("{\"url\":\"http://host/a/b\"}", messages.get(0).getData());
        assertNull(messages.get(0).getResponseId());
        assertEquals("JAVA_CB_1_5", messages.get(1).getResponseId());
        assertEquals("ok", messages.get(1).getResponseData());
    }
}
