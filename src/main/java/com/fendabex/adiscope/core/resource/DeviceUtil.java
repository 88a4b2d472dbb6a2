/*
 * Derives and caches device identifiers and screen width, and checks for or launches installed
 * packages. getDeviceToken reads a persisted token, treats two specific stored values as absent,
 * and otherwise generates one from the hashed Wi-Fi MAC or, failing that, a UUID built from
 * ANDROID_ID and the telephony device ID, then persists it. Token and screen width are kept in
 * static fields after the first call, so later calls reuse them.
 */
package com.fendabex.adiscope.core.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DeviceUtil {
    /**
     * Held in memory after the first lookup; null or empty triggers a reload from preferences.
     */
    private static String cachedDeviceToken;
    /**
     * -1 means not yet measured; the first Activity passed sets the value for the rest of the
     * process.
     */
    private static int cachedScreenWidth = -1;

    public static String getDeviceToken(Context context) {
        if (TextUtils.isEmpty(cachedDeviceToken)) {
            cachedDeviceToken = AppUtils.getPreference(context, "SHARED_DEVICE_TOKEN");

            // Either of these two stored values counts as no token, which forces a new one to be
            // generated and saved below.
            if ("0f607264fc6318a92b9e13c65db7cd3c".equalsIgnoreCase(cachedDeviceToken)) {
                cachedDeviceToken = "";
            } else if ("cabed55e-76f9-1690-b37b-ff6867541abc".equalsIgnoreCase(cachedDeviceToken)) {
                cachedDeviceToken = "";
            }

            if (TextUtils.isEmpty(cachedDeviceToken)) {
                cachedDeviceToken = generateDeviceId(context);
                AppUtils.setPreference(context, "SHARED_DEVICE_TOKEN", cachedDeviceToken);
            }
        }

        Log.d("DeviceUtil", "device token: " + cachedDeviceToken);
        return cachedDeviceToken;
    }

    private static String generateDeviceId(Context ctx) {
        String macAddress = getWifiMacAddress(ctx);
        if (!TextUtils.isEmpty(macAddress)) {
            macAddress = Md5Util.md5(macAddress);
        }

        // The MD5 hex of the MAC is used when a MAC was found; otherwise the ID falls back to
        // buildUuid.
        if (TextUtils.isEmpty(macAddress)) {
            String ANDROID_ID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // If reading the ID throws, the string "default" is used as the secondary input.
            String telephonyId = getTelephonyDeviceId(ctx, "default");
            macAddress = buildUuid(ANDROID_ID, telephonyId);
        }

        return macAddress;
    }

    /**
     * Both inputs present: each is hashed to a long for the UUID's two halves; one present: a
     * name-based UUID from its UTF-8 bytes; neither: a random UUID, which differs on every call.
     */
    private static String buildUuid(String primary, String secondary) {
        UUID uuid = null;
        if (primary == null || secondary == null) {
            if (primary != null) {
                try {
                    uuid = UUID.nameUUIDFromBytes(primary.getBytes("utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (secondary != null) {
                try {
                    uuid = UUID.nameUUIDFromBytes(secondary.getBytes("utf8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                uuid = UUID.randomUUID();
            }
        } else {
            uuid = new UUID(hashToLong(primary), hashToLong(secondary));
        }

        return uuid.toString();
    }

    private static long hashToLong(String input) {
        if (input == null) {
            return 0L;
        }
        // Multiplies by 31 and adds each char in turn; long overflow simply wraps.
        long hash = 1125899906842597L;
        for (int i = 0; i < input.length(); i++) {
            hash = input.charAt(i) + hash * 31L;
        }
        return hash;
    }

    /**
     * Any throwable, such as a missing permission or a null manager, is logged and returns
     * defValue.
     */
    public static String getTelephonyDeviceId(Context ctx, String defValue) {
        try {
            TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getDeviceId();
        } catch (Throwable e) {
            Log.e("Adiscope", "failed to get telephony device id", e);
        }
        return defValue;
    }

    private static String getWifiMacAddress(Context ctx) {
        String macAddr = null;

        try {
            // Below API 23 the MAC comes from WifiManager; from 23 on it is read from the wlan0
            // network interface.
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                macAddr = wInfo.getMacAddress();
            } else {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            continue;
                        }

                        StringBuilder macString = new StringBuilder();
                        for (byte b : macBytes) {
                            // Each byte becomes unpadded lowercase hex plus a colon, e.g. bytes
                            // 0x0A, 0xFF give "a:ff:", then "a:ff" once the trailing colon is
                            // removed.
                            macString.append(Integer.toHexString(b & 0xFF) + ":");
                        }

                        if (macString.length() > 0) {
                            macString.deleteCharAt(macString.length() - 1);
                        }

                        return macString.toString();
                    }
                }
            }
        } catch (Exception e) {
        }

        return macAddr;
    }

    public static int getScreenWidth(Activity activity) {
        if (cachedScreenWidth < 0) {
            int sdk = Build.VERSION.SDK_INT;
            // From HONEYCOMB_MR2 on, Display.getSize supplies the width; older versions use the
            // legacy getWidth.
            if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point realSize = new Point();
                Display d = activity.getWindowManager().getDefaultDisplay();
                d.getSize(realSize);

                cachedScreenWidth = realSize.x;
            } else {
                cachedScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            }
        }

        return cachedScreenWidth;
    }

    public static boolean isPackageInstalled(Context context, String pkg) {
        boolean setResult = false;
        // A null or empty name returns false without querying PackageManager;
        // NameNotFoundException also means not installed.
        if (!TextUtils.isEmpty(pkg)) {
            PackageManager pm = context.getPackageManager();
            try {
                pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                setResult = true;
            } catch (PackageManager.NameNotFoundException e) {
                setResult = false;
            }
        }

        return setResult;
    }

    public static boolean launchApp(Context context, String pkg) {
        boolean setResult;
        try {
            // A package with no launch intent yields null, whose use throws and is caught,
            // returning false like any other failure.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            setResult = true;
        } catch (Exception e) {
            DebugLog.logError("launchApp fail : " + e);
            setResult = false;
        }
        return setResult;
    }
}
