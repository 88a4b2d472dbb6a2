/*
 * Gates and tags SDK logging: debug, info and warning output appear only when a forced flag is set
 * or a marker file exists in external storage, while error output is written regardless. Methods
 * without an explicit tag get one from callerTag, which walks the current stack to name the class,
 * file, line and method that called the logging method.
 */
package com.fendabex.adiscope.core.resource;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugLog {
    private static boolean forcedDebug = false;
    /**
     * Evaluated once at class load, so creating or removing the marker file later has no effect
     * until the process restarts.
     */
    private static boolean developerSetting = checkDeveloperSetting();

    private static boolean checkDeveloperSetting() {
        boolean result = false;

        try {
            // Any exception, such as external storage being unavailable, leaves the setting false.
            File f = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "adiscopesdk_dev.txt");
            result = f.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("checkDeveloperSetting", "isForcedDebug: " + result);
        return result;
    }

    public static void logDebug(final String msg) {
        if (isDebugEnabled()) {
            Log.d(callerTag("logDebug"), msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void logInfo(String msg) {
        if (isDebugEnabled()) {
            Log.i(callerTag("logInfo"), msg);
        }
    }

    public static void logWarning(final String msg) {
        if (isDebugEnabled()) {
            Log.w(callerTag("logWarning"), msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (isDebugEnabled()) {
            Log.w(tag, msg);
        }
    }

    public static boolean isDebugEnabled() {
        return isForcedDebug() || developerSetting;
    }

    public static void logError(String msg) {
        Log.e(callerTag("logError"), msg);
    }

    public static void logError(String msg, Throwable e) {
        Log.e(callerTag("logError"), msg, e);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    private static boolean isForcedDebug() {
        return forcedDebug;
    }


    /**
     * Finds the first stack frame whose method name equals methodName and uses the frame after it,
     * its caller; the last frame is never matched since it has no successor, and no match returns
     * the plain base tag.
     */
    public static String callerTag(String methodName) {
        final String TAG = "AdiscopeSdk";

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int length = stackTrace.length;
        int i = 0;
        while (i < length) {
            if (!stackTrace[i].getMethodName().equals(methodName) || i >= length - 1) {
                i++;
            } else {
                StackTraceElement element = stackTrace[i + 1];
                int maxLength = 80;
                String s = "";

                s += " (" + element.getFileName() + ":" + element.getLineNumber() + ")";
                s += " " + element.getClassName().substring(element.getClassName().lastIndexOf(46) + 1);
                s = TAG.concat(s + "." + element.getMethodName());

                int tagLength = s.length();
                // Tags longer than 80 characters are cut to 77 plus "...", so a 90-character tag
                // becomes exactly 80.
                if (tagLength > maxLength)
                    s = s.substring(0, maxLength - "...".length()) + "...";

                return s;
            }
        }

        return TAG;
    }
}
