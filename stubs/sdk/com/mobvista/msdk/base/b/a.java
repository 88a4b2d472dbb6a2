/* Stand-in for MobVista's SDK state holder base.b.a (not served here): the members com.mobvista.msdk.video.module.c.a
 * calls, plus the app id set by the stand-in MobVistaSDK.init. */
package com.mobvista.msdk.base.b;

import android.location.Location;

public class a {

    private static final a INSTANCE = new a();

    private String appId;

    public static a c() {
        return INSTANCE;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String i() {
        return appId;
    }

    /** The stand-in reads no location. */
    public Location f() {
        return null;
    }
}
