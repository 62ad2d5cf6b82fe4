/*
 * Helpers to list this app's running service class names, stop one service by class name, or stop
 * all services and then relaunch the app. The list and single-stop helpers catch their exceptions:
 * they return a possibly empty list, or false. The relaunch path stops services through
 * ServiceManager first, then starts the launch activity and ends the current process.
 */
package com.branozo.joytogetherchecker.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ServiceUtils {
    
    /**
     * 获取正在运行的服务列表
     */
    public static List<String> getRunningServices(Context context) {
        // Created before the try, so callers get an empty list rather than null when the lookup
        // fails or no service of this package is running.
        List<String> serviceNames = new ArrayList<>();
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
                
                for (ActivityManager.RunningServiceInfo service : runningServices) {
                    if (service.service.getPackageName().equals(context.getPackageName())) {
                        serviceNames.add(service.service.getClassName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ServiceManager", "获取服务列表失败", e);
        }
        return serviceNames;
    }
    
    /**
     * 停止特定服务
     */
    public static boolean stopSpecificService(Context context, String serviceClassName) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), serviceClassName));
            // The framework's result is passed back unchanged; the catch below also maps any
            // exception to false.
            return context.stopService(intent);
        } catch (Exception e) {
            Log.e("ServiceManager", "停止服务失败: " + serviceClassName, e);
            return false;
        }
    }
    
    /**
     * 强制停止所有服务并重启应用
     */
    public static void forceStopAllServices(Context context) {
        // 停止所有服务
        ServiceManager.stopAllServices(context);
        
        // 重启应用
        restartApplication(context);
    }
    
    /**
     * The launch intent is started before the process is ended, so the new activity start is
     * already requested. If the package has no launch activity, nothing is started but the process
     * is still ended.
     */
    private static void restartApplication(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        
        // 杀死当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
