/*
 * Wraps a single DisplayAd, while FullScreenBanner and MoreGamesBanner hold lists; the ad is
 * serialized along with the banner.
 */
package com.fendabex.adiscope.core.model.cross;

import java.io.Serializable;

public class EndingBanner implements Serializable {
    private static final long serialVersionUID = -2330319575388394284L;
    private DisplayAd displayAd;

    public DisplayAd getDisplayAd() {
        return displayAd;
    }

    @Override
    public String toString() {
        return "EndingBanner{" +
                "displayAd=" + displayAd +
                '}';
    }
}
