/* Stand-in for AppLovin's AppLovinAdLoadListener (not served here): the methods this SDK's AppLovin forwarder implements. */
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
