/* Stand-in for MobVista's app settings store b.b (not served here): the members com.mobvista.msdk.video.module.c.a
 * calls. The stand-in fetches no settings, so it has none for any app id. */
package com.mobvista.msdk.b;

public class b {

    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public static a_2 b(String appId) {
        return null;
    }
}
