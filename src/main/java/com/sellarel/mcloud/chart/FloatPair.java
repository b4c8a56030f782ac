/*
 * Mutable serializable pair of floats: the no-argument constructor leaves both at 0, and each
 * value can be read or replaced on its own.
 */
package com.sellarel.mcloud.chart;

import java.io.Serializable;

public final class FloatPair implements Serializable {

    private float first;
    private float second;

    public FloatPair() {
    }

    public FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }


    public float getFirst() {
        return first;
    }

    public float getSecond() {
        return second;
    }

    public void setFirst(float first) {
        this.first = first;
    }

    public void setSecond(float second) {
        this.second = second;
    }
}
