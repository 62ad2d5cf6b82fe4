/*
 * Runs a foreground service. onCreate first shows a low-importance ongoing notification. It then
 * builds a StableWebSocket from WEBSOCKET_URL plus the token saved by login as a query parameter,
 * and connects it. onDestroy closes that socket, which also cancels any pending reconnect. onBind
 * returns null, so the service can be started but not bound.
 */
package com.branozo.joytogetherchecker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.branozo.joytogetherchecker.ApiCompat;
import com.branozo.joytogetherchecker.R;
import com.branozo.joytogetherchecker.utils.URLUtils;

/**
 * Foreground service that keeps the link to the monitoring server open with the token that
 * LoginActivity saved.
 */
public class WebSocketService extends Service {

    private static final String CHANNEL_ID = "websocket_service";
    private static final int NOTIFICATION_ID = 1;
    private StableWebSocket webSocket;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // Notification channels exist from API 26; there the Builder needs a channel id, while
        // older versions use the single-argument Builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) ApiCompat.getSystemService(this, NotificationManager.class);
            // Creating a channel whose id already exists with the same settings does nothing, so
            // repeated service creation is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("报警监控运行中")
                .build());

        // Defaults to an empty string when nothing was saved, which leaves the URL ending in
        // "?token=".
        String token = getSharedPreferences(URLUtils.MYAPPTOKEN, MODE_PRIVATE).getString("token", "");
        webSocket = new StableWebSocket(URLUtils.WEBSOCKET_URL + "?token=" + token);
        webSocket.connect();
    }

    @Override
    public void onDestroy() {
        // Relies on onCreate having created the socket.
        webSocket.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
