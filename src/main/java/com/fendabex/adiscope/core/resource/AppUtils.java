package com.fendabex.adiscope.core.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.fendabex.adiscope.core.model.UserAgent;

/**
 * Shared helpers: the SDK version, the JSON mapper, the SDK's preference store, the app's
 * manifest settings and URL opening.
 */
public class AppUtils {
    private static final String SDK_VERSION = "1.0.0";
    private static final String PREFERENCES_NAME = "adiscope_sdk";
    private static final JsonSerializer json = new JsonSerializer();

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * One stateless mapper for the whole process; it is also used on the HTTP worker threads.
     */
    public static JsonSerializer getJson() {
        return json;
    }

    public static UserAgent getUserAgent(Activity activity) {
        return new UserAgent(SDK_VERSION, Build.VERSION.RELEASE, Build.MODEL, activity.getPackageName());
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key was never set.
     */
    public static String getPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static long getLongPreference(Context context, String key) {
        return getPreferences(context).getLong(key, 0L);
    }

    public static void putLongPreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens the url in whatever handles ACTION_VIEW for it. False when the url is empty or nothing
     * can open it.
     */
    public static boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DebugLog.logError("openUrl failed: " + url, e);
            return false;
        }
    }

    /**
     * The landing url leads to the advertised app or its store page.
     */
    public static boolean launchApp(Context context, String landingUrl) {
        return openUrl(context, landingUrl);
    }

    /**
     * The offerwall's cache setting, the app's manifest meta-data "adiscope_offerwall_cache";
     * false when absent.
     */
    public static boolean isCacheEnabled(Activity activity) {
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            return metaData != null && metaData.getBoolean("adiscope_offerwall_cache", false);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError("Failed to read the cache setting", e);
            return false;
        }
    }

    public static int dpToPx(Context context, float dpVal) {
        return ResourceUtil.dpToPx(dpVal, context.getResources());
    }
}
