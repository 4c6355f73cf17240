/*
 * Static helpers that read device identifiers, screen size, available memory, display cutout and
 * system language from the Android context. None of them keep state between calls.
 */
package com.lorriria.driverlibrary.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.WindowInsets;

import java.util.Locale;
import java.util.UUID;

public class CommonUtil {
    //没有READ_PHONE_STATE权限或系统不再提供时返回""
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the secure ANDROID_ID setting as it is, with no fallback value.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A new random value on each call, so it is not stable across calls or launches.
     */
    public static String getMyUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Heights from display metrics can leave out system bars; getRectSize gives the full physical
     * height.
     */
    public static Integer getScreenH(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static Integer getScreenW(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    //屏幕实际高度，含导航栏
    public static Integer getRectSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Bytes currently available, as reported by ActivityManager.
        return memoryInfo.availMem;
    }

    public static String formatMemory(Context context, long size) {
        // Turns a byte count, such as one from getAvailMemory, into short text with units for the
        // current locale.
        return Formatter.formatFileSize(context, size);
    }

    public static boolean hasNotchScreen(Activity activity) {
        // Cutouts are reported only from Android P on, so earlier versions return false. Before
        // the view is attached the insets are null, and this also returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return false;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static String getSysLanguage(Context context) {
        // Returns only the language code of the configuration's locale, e.g. "en", without the
        // region.
        Locale locale = context.getResources().getConfiguration().locale;
        return locale.getLanguage();
    }
}
