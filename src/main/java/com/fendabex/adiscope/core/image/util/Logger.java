/*
 * Formats and writes image-loading messages to the Android log under ImageLoader.TAG at debug,
 * warning or error priority, but only while DebugLog reports debug enabled; every public method
 * funnels into printLog.
 */
package com.fendabex.adiscope.core.image.util;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendabex.adiscope.core.resource.DebugLog;

public final class Logger {

  public static void logDebug(String message, Object... args) {
    printLog(Log.DEBUG, null, message, args);
  }

  public static void logWarning(String message, Object... args) {
    printLog(Log.WARN, null, message, args);
  }

  public static void logThrowable(Throwable ex) {
    printLog(Log.ERROR, ex, null, new Object[0]);
  }

  public static void logError(String message, Object... args) {
    printLog(Log.ERROR, null, message, args);
  }

  private static void printLog(int priority, Throwable ex, String message, Object... args) {
    if (DebugLog.isDebugEnabled()) {
      // Formatting is skipped when no args are passed, so a message containing % prints as
      // written.
      if (args.length > 0) message = String.format(message, args);

      if (ex != null) {
        // With a throwable, its message is used unless one was supplied, followed by the full
        // stack trace.
        String msg = message == null ? ex.getMessage() : message;
        String log = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(ex));
        Log.println(priority, ImageLoader.TAG, log);
      } else {
        Log.println(priority, ImageLoader.TAG, message);
      }
    }
  }
}
