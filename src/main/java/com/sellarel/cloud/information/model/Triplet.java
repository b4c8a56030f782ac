/*
 * Immutable holder of three ints fixed by the constructor, with no accessors or other methods.
 */
package com.sellarel.cloud.information.model;

public class Triplet {
    private int first;
    private int second;
    private int third;

    public Triplet(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
