/* Stand-in for Google Mobile Ads' reward.RewardItem (not served here): only the members this SDK's AdMob forwarder calls. */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
