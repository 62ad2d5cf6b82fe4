/*
 * Immutable pair of an alarm's label and position, set once by the constructor and only read
 * through the two getters.
 */
package com.branozo.joytogetherchecker.bean;

/**
 * One alarm entry of the server's {"data":[{"label":..,"position":..}]} list.
 */
public class SocketBean {
    private final String label;
    private final String position;

    public SocketBean(String label, String position) {
        this.label = label;
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public String getPosition() {
        return position;
    }
}
