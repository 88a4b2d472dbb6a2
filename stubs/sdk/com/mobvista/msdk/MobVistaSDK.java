/* Stand-in for MobVista's MobVistaSDK (not served here): only the members this SDK's MobVista adapter calls. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {

    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        com.mobvista.msdk.base.b.a.c().setAppId(configuration.get(APP_ID));
    }
}
