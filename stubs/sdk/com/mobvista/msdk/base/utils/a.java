/* Stand-in for MobVista's encoding helper base.utils.a (not served here): the member
 * com.mobvista.msdk.video.module.c.a calls. */
package com.mobvista.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class a {

    public static String b(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
