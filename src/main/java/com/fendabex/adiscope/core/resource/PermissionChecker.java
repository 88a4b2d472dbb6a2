package com.fendabex.adiscope.core.resource;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionChecker {

    /**
     * Below M every permission counts as granted. An empty array also gives true.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting pre-M get install-time permissions, so check the actual capability instead.
            if (context.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                for(String permission: permissions) {
                    if(!checkPermission(context, permission))
                        return false;
                }
            } else {
                for (String permission : permissions) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Permissions other than the four probed here count as granted.
     */
    private static boolean checkPermission(Context context, String permission) {
        boolean ret = true;
        switch(permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                ret = DeviceChecks.isExternalStorageReadable();
                break;

            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                ret = DeviceChecks.isExternalStorageWritable();
                break;

            case Manifest.permission.READ_PHONE_STATE:
                ret = DeviceChecks.hasTelephonyInfo(context);
                break;

            case Manifest.permission.GET_ACCOUNTS:
                ret = DeviceChecks.hasAccounts(context);
                break;
        }

        return ret;
    }
}
