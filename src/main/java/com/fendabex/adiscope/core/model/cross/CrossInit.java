/*
 * Holds a list of EndingPopupImageUrl entries behind a getter only; the private field has no
 * setter.
 */
package com.fendabex.adiscope.core.model.cross;

import java.util.List;

public class CrossInit {
    private List<EndingPopupImageUrl> images;

    public List<EndingPopupImageUrl> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "CrossInit{" +
                "images=" + images +
                '}';
    }
}
