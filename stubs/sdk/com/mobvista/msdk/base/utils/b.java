/* Stand-in for MobVista's device info helper base.utils.b (not served here): the members
 * com.mobvista.msdk.video.module.c.a calls. Device identifiers, carrier, network and store values are left empty or 0. */
package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

public class b {

    public static String a() {
        return "";
    }

    public static String b() {
        return "";
    }

    public static String c() {
        return Build.MODEL;
    }

    public static String e() {
        return Build.BRAND;
    }

    public static String g() {
        return System.getProperty("http.agent", "");
    }

    public static String h() {
        return TimeZone.getDefault().getID();
    }

    public static String k() {
        return "";
    }

    public static String b(Context context) {
        return "";
    }

    public static String c(Context context) {
        return "";
    }

    public static String e(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static int f(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static String g(Context context) {
        return "";
    }

    public static int h(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String i(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int j(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int k(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String l(Context context) {
        return context.getPackageName();
    }

    public static int n(Context context) {
        return 0;
    }

    public static String o(Context context) {
        return "";
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
