/*
 * Static helpers that pass a message to DebugLog at debug, warning or error level, each tagged
 * through DebugLog.callerTag with its own method name.
 */
package com.fendabex.adiscope.util;

import com.fendabex.adiscope.core.resource.DebugLog;

public class OpenLogger {

    public static void log(String str) {
        DebugLog.logDebug(DebugLog.callerTag("log"), str);
    }

    public static void logw(String str) {
        DebugLog.logWarning(DebugLog.callerTag("logw"), str);
    }

    public static void loge(String str) {
        DebugLog.logError(DebugLog.callerTag("loge"), str);
    }

}
