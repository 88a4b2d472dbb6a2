/* Stand-in for MobVista's app settings b.a_2 (not served here): the getters com.mobvista.msdk.video.module.c.a calls. */
package com.mobvista.msdk.b;

public class a_2 {

    public int D() {
        return 0;
    }

    public int E() {
        return 0;
    }

    public int X() {
        return 0;
    }
}
