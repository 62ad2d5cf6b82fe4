/*
 * Static wrappers that pass each call straight to the matching framework method on the given
 * LoginActivity, MainActivity or WebSocketService and hand back whatever that method returns.
 */
package com.branozo.joytogetherchecker;

import android.content.ComponentName;
import android.content.Intent;

import com.branozo.joytogetherchecker.service.WebSocketService;

/*
 * Calls to framework APIs that are newer than the minimum SDK.
 */
public final class ApiCompat {
    public static int checkPermission(final LoginActivity loginActivity, final String permission) {
        return loginActivity.checkSelfPermission(permission);
    }

    public static ComponentName startForegroundService(final MainActivity mainActivity, final Intent intent) {
        return mainActivity.startForegroundService(intent);
    }

    /**
     * The class-based lookup returns Object, so callers cast the result to the service type they
     * asked for.
     */
    public static Object getSystemService(final WebSocketService webSocketService, final Class serviceClass) {
        return webSocketService.getSystemService(serviceClass);
    }

    public static void requestPermissions(final LoginActivity loginActivity, final String[] permissions, final int requestCode) {
        loginActivity.requestPermissions(permissions, requestCode);
    }
}
