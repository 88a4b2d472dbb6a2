/* Stand-in for MobVista's request parameter set base.common.net.l (not served here): the member
 * com.mobvista.msdk.video.module.c.a calls, and a read-back for the stand-in reward video handler. */
package com.mobvista.msdk.base.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class l {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }
}
