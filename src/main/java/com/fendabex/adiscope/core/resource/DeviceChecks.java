package com.fendabex.adiscope.core.resource;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Probes whether a permission-guarded capability actually works, by trying the resource itself.
 */
public class DeviceChecks {

    /**
     * Readable only when storage is mounted and its root directory exists and can be read. Any
     * other state gives false.
     */
    public static boolean isExternalStorageReadable() {
        boolean state = false;
        String stateStr = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(stateStr)) {
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            if(!file.exists()) {
                DebugLog.logDebug("file not exists. file: " + file.getPath());
                return state;
            }

            if (!file.canRead()) {
                DebugLog.logDebug("canRead returns false. file: " + file.getPath());
                return state;
            }

            return true;
        }

        return state;
    }

    public static boolean isExternalStorageWritable() {
        boolean state = false;
        String stateStr = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(stateStr)) {
            File file = new File(Environment.getExternalStorageDirectory().getPath());
            if(!file.exists()) {
                DebugLog.logDebug("file not exists. file: " + file.getPath());
                return state;
            }

            if(!file.canWrite()) {
                DebugLog.logDebug("canWrite returns false. file: " + file.getPath());
                return state;
            }

            return true;
        }

        return state;
    }

    /**
     * Devices without a phone radio (PHONE_TYPE_NONE) return true, so missing telephony is not
     * treated as a denial. One non-null identifier is enough. Exceptions, including
     * SecurityException, give false.
     */
    public static boolean hasTelephonyInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                DebugLog.logDebug("PHONE_TYPE_NONE");
                return true;
            }

            if(telephonyManager.getDeviceId() != null)
                return true;
            if(telephonyManager.getSubscriberId() != null)
                return true;
            if(telephonyManager.getSimSerialNumber() != null)
                return true;
            if(telephonyManager.getLine1Number() != null)
                return true;
            if(telephonyManager.getVoiceMailNumber() != null)
                return true;

            DebugLog.logDebug("telephony manger's information not available");
        } catch (Exception e) {
            DebugLog.logError("exception", e);
        } catch (Throwable t) {
            DebugLog.logError("throwable", t);
        }

        return false;
    }

    /**
     * An empty account list and an error both give false, so they look the same as a denial.
     */
    public static boolean hasAccounts(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();
            if(accounts.length > 0)
                return true;

            DebugLog.logDebug("number of accounts is zero");
        } catch (Exception e) {
            DebugLog.logError("exception", e);
        } catch (Throwable t) {
            DebugLog.logError("throwable", t);
        }

        return false;
    }

}
