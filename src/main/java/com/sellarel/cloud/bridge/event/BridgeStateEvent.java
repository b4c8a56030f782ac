package com.sellarel.cloud.bridge.event;

/**
 * A measured value going back to the third-party app that asked for the measurement, with the id
 * of its request.
 */
public class BridgeStateEvent extends BridgeResultEvent {

    private BridgeStateEvent(String requestId) {
        super(0);
        put("request_id", requestId);
    }

    /** Blood oxygen: saturation and pulse rate. */
    public BridgeStateEvent(int oxygen, int rate, String requestId) {
        this(requestId);
        put("oxygen", String.valueOf(oxygen));
        put("rate", String.valueOf(rate));
    }

    /** Blood pressure: systolic, diastolic and pulse rate. */
    public BridgeStateEvent(float high, float low, int rate, String requestId) {
        this(requestId);
        put("high", String.valueOf(high));
        put("low", String.valueOf(low));
        put("rate", String.valueOf(rate));
    }

    /** Blood sugar. */
    public BridgeStateEvent(float sugar, String requestId) {
        this(requestId);
        put("sugar", String.valueOf(sugar));
    }

    /** Ear temperature, as displayed. */
    public BridgeStateEvent(String temperature, String requestId) {
        this(requestId);
        put("temperature", temperature);
    }
}
