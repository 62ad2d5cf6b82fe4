/*
 * On any broadcast it receives, asks ConnectivityManager for the active network and posts a fixed
 * "failed to connect" MessageEvent on the default EventBus when there is none or it is not
 * connected; a connected network posts nothing.
 */
package com.branozo.joytogetherchecker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branozo.joytogetherchecker.bean.MessageEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells MainActivity when the device has no connected network.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null NetworkInfo means no default network at all.
        if (info == null || !info.isConnected()) {
            EventBus.getDefault().post(new MessageEvent("failed to connect: 网络不可用"));
        }
    }
}
