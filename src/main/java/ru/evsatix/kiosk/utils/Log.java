package ru.evsatix.kiosk.utils;

import ru.evsatix.kiosk.KioskAppCommon;

/**
 * The program's logging: debug lines only when KioskAppCommon.DEBUG_LOG is on, warnings and errors always.
 */
public class Log {

    public static void d(String tag, String msg, Object... args) {
        if (KioskAppCommon.DEBUG_LOG) {
            android.util.Log.d(tag, args.length == 0 ? msg : String.format(msg, args));
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
