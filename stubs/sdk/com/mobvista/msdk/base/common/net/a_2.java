/* Stand-in for MobVista's request parameter builder base (not served here): what com.mobvista.msdk.video.module.c.a
 * extends and calls. Adds the app id the SDK was initialized with. */
package com.mobvista.msdk.base.common.net;

import android.content.Context;

public abstract class a_2 {

    protected Context a_4;

    public a_2(Context context) {
        this.a_4 = context;
    }

    protected void a(l params) {
        params.a("app_id", com.mobvista.msdk.base.b.a.c().i());
    }
}
