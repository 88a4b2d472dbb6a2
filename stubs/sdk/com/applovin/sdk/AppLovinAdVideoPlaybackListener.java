/* Stand-in for AppLovin's AppLovinAdVideoPlaybackListener (not served here): the methods this SDK's AppLovin forwarder implements. */
package com.applovin.sdk;

public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
