/* Stand-in for AppLovin's AppLovinSdk (not served here): only the members this SDK's AppLovin adapter calls. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    private AppLovinSdk() {
    }

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }
}
