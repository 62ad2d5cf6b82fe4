/*
 * Stops each running service that belongs to the calling app's own package. It lists running
 * services through the ActivityManager and sends a stop request for every matching class name.
 * Errors are logged, not thrown, both for the whole scan and for each service, so one failed stop
 * does not end the loop.
 */
package com.branozo.joytogetherchecker.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class ServiceManager {

    public static void stopAllServices(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Integer.MAX_VALUE asks for every running service entry with no cap on the count;
                // entries from other packages are filtered out below.
                List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
                
                for (ActivityManager.RunningServiceInfo service : services) {
                    // 只停止自己应用的服务
                    if (service.service.getPackageName().equals(context.getPackageName())) {
                        stopServiceByName(context, service.service.getClassName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ServiceManager", "停止服务时出错", e);
        }
    }

    /**
     * Builds an explicit intent from this package name and the given class name, so only this
     * app's component is addressed.
     */
    private static void stopServiceByName(Context context, String serviceName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), serviceName));
            context.stopService(intent);
            Log.d("ServiceManager", "已停止服务: " + serviceName);
        } catch (Exception e) {
            Log.e("ServiceManager", "停止服务失败: " + serviceName, e);
        }
    }
}
