package com.fendabex.adiscope.core.proxy;

import android.app.Activity;

import com.fendabex.adiscope.core.resource.DebugLog;

/**
 * Start-up hook for the network proxy. The SDK's connections use the platform's proxy settings,
 * so there is nothing to prepare beyond noting the start.
 */
public class ProxyHelper {
    public static void initialize(Activity activity) {
        DebugLog.logDebug("proxy helper initialized for " + activity.getPackageName());
    }
}
