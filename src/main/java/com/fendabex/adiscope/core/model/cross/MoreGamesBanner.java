/*
 * Holds a DisplayAd list in the same way as FullScreenBanner; the list and each ad are serialized
 * with it, and the getter returns the stored list itself.
 */
package com.fendabex.adiscope.core.model.cross;

import java.io.Serializable;
import java.util.List;

public class MoreGamesBanner implements Serializable {
    private static final long serialVersionUID = -7693581445531222791L;
    private List<DisplayAd> displayAdList;

    public List<DisplayAd> getDisplayAdList() {
        return displayAdList;
    }

    @Override
    public String toString() {
        return "MoreGamesBanner{" +
                "displayAdList=" + displayAdList +
                '}';
    }
}
