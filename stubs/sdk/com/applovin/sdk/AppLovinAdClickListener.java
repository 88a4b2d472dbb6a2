/* Stand-in for AppLovin's AppLovinAdClickListener (not served here): the method this SDK's AppLovin forwarder implements. */
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
