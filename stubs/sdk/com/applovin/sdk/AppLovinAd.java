/* Stand-in for AppLovin's AppLovinAd (not served here): used by this SDK's AppLovin forwarder only as a type. */
package com.applovin.sdk;

public interface AppLovinAd {
}
