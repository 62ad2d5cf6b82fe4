package com.branozo.joytogetherchecker.bean;

/**
 * One message for MainActivity.onEvent: a text frame from the server, or a connection notice.
 */
public class MessageEvent {
    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
