/*
 * Pairs an item id with vertical and horizontal image URLs, the same three values DisplayAd
 * carries, and exposes them read-only. Unlike DisplayAd it does not implement Serializable and has
 * no setters.
 */
package com.fendabex.adiscope.core.model.cross;

public class EndingPopupImageUrl {
    private int itemId;
    private String verticalImageUrl;
    private String horizontalImageUrl;

    public int getItemId() {
        return itemId;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    @Override
    public String toString() {
        return "EndingPopupImageUrl{" +
                "itemId=" + itemId +
                ", verticalImageUrl='" + verticalImageUrl + '\'' +
                ", horizontalImageUrl='" + horizontalImageUrl + '\'' +
                '}';
    }
}
