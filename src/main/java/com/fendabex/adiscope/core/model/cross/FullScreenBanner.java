/*
 * Holds a list of DisplayAd entries and has the same shape as MoreGamesBanner; only the class type
 * tells the two apart.
 */
package com.fendabex.adiscope.core.model.cross;

import java.io.Serializable;
import java.util.List;

public class FullScreenBanner implements Serializable {
    private static final long serialVersionUID = 1883139401412099060L;
    private List<DisplayAd> displayAdList;

    public List<DisplayAd> getDisplayAdList() {
        return displayAdList;
    }

    @Override
    public String toString() {
        return "FullScreenBanner{" +
                "displayAdList=" + displayAdList +
                '}';
    }
}
