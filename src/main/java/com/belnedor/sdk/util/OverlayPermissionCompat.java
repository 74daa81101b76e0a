package com.belnedor.sdk.util;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗权限: whether the app may draw over other apps (always so before Android 6.0).
 */
public class OverlayPermissionCompat {

    public static boolean check(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }
}
