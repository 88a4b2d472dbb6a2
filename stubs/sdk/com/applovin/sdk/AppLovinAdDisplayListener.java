/* Stand-in for AppLovin's AppLovinAdDisplayListener (not served here): the methods this SDK's AppLovin forwarder implements. */
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
