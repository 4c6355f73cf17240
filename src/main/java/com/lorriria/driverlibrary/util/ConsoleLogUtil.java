/*
 * Logs messages to logcat and, when enabled, keeps them in a shared buffer for the debug console.
 * Titled messages are also forwarded to PostLogHttp with this library's version. Error logs are
 * always uploaded; info logs are uploaded only through the titled overload.
 */
package com.lorriria.driverlibrary.util;

import com.lorriria.driverlibrary.postLog.PostLogHttp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConsoleLogUtil {
    private static final String TAG = "ConsoleLogUtil";
    private static final String SDK_VERSION = "0.1.14";
    //调试控制台显示的内容
    public static final StringBuffer stringBuffer = new StringBuffer();
    /**
     * Off by default. While it is off nothing is added to stringBuffer, but logcat output and
     * uploads go on.
     */
    private static boolean isEnable = false;

    public static void setEnable(boolean enable) {
        isEnable = enable;
    }

    public static void logI(String msg) {
        LogUtil.i(TAG, msg);
        append("I", msg);
    }

    //带标题的日志同时上报到日志服务器
    public static void logI(String msg, String title, Integer code) {
        logI(msg);
        PostLogHttp.postLog(title, "info", SDK_VERSION, code, msg);
    }

    public static void logE(String msg, String title, Integer code) {
        LogUtil.e(TAG, msg);
        append("E", msg);
        PostLogHttp.postLog(title, "error", SDK_VERSION, code, msg);
    }

    private static void append(String level, String msg) {
        if (!isEnable) return;
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Lines look like
        // "14:03:22 I: text".
        String time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        stringBuffer.append(time).append(" ").append(level).append(": ").append(msg).append("\n");
    }
}
