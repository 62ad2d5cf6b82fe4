/*
 * Holds one OkHttp WebSocket at a time to a fixed URL. connect() opens it, and OkHttp then calls
 * the listener methods on its own threads. onFailure schedules connect() on a main-thread Handler
 * after RETRY_DELAY_MS. The volatile closed flag is set only by close(). It blocks new connections
 * and further retries, and close() also removes a retry already waiting.
 */
package com.branozo.joytogetherchecker.service;

import android.os.Handler;
import android.os.Looper;

import com.branozo.joytogetherchecker.bean.MessageEvent;

import de.greenrobot.event.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A WebSocket that posts each text frame on EventBus and, after a failure, posts a
 * "failed to connect" notice and connects again until close() is called. A normal close by the
 * server ends it for good.
 */
public class StableWebSocket extends WebSocketListener {

    /**
     * Package-visible so tests can advance the looper by exactly one retry delay.
     */
    static final long RETRY_DELAY_MS = 5000;
    private static final int NORMAL_CLOSURE = 1000;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable instance, so removeCallbacks in close() can find the pending retry.
     */
    private final Runnable reconnect = this::connect;
    private final String url;
    private WebSocket webSocket;
    private volatile boolean closed;

    public StableWebSocket(String url) {
        this.url = url;
    }

    /**
     * Synchronized with close(): once close() has run, a later or queued connect() sees closed and
     * opens nothing.
     */
    public synchronized void connect() {
        if (!closed) {
            webSocket = client.newWebSocket(new Request.Builder().url(url).build(), this);
        }
    }

    public synchronized void close() {
        closed = true;
        handler.removeCallbacks(reconnect);
        if (webSocket != null) {
            webSocket.close(NORMAL_CLOSURE, null);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        EventBus.getDefault().post(new MessageEvent(text));
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(NORMAL_CLOSURE, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // After close(), failures are neither reported nor turned into another retry.
        if (closed) {
            return;
        }
        EventBus.getDefault().post(new MessageEvent("failed to connect: " + t));
        // One retry per failure; if that attempt fails, onFailure runs again, so attempts repeat
        // every 5 s for as long as the server is unreachable.
        handler.postDelayed(reconnect, RETRY_DELAY_MS);
    }
}
