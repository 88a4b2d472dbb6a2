/*
 * Describes one display ad shared by EndingBanner, FullScreenBanner and MoreGamesBanner: store and
 * ad type strings, a title, two image URLs, a link, a package id, a referrer and an integer
 * priority. Every field is private and only the two image URLs have setters, so those are the only
 * values callers can replace after the object is filled.
 */
package com.fendabex.adiscope.core.model.cross;

import java.io.Serializable;

public class DisplayAd implements Serializable {
    /**
     * Serialization is needed because the Serializable banner classes hold DisplayAd; changing
     * this value breaks reading previously serialized ads.
     */
    private static final long serialVersionUID = -1864678649596325626L;
    private int itemId;
    private int sourceMediaId;
    private String storeType;
    private String adType;
    private String title;
    private String verticalImageUrl;     // 세로형 이미지 URL
    private String horizontalImageUrl;   // 가로형 이미지 URL
    private String link;
    private String packageId;
    private String referrer;
    private int priority;

    public int getItemId() {
        return itemId;
    }

    public int getSourceMediaId() {
        return sourceMediaId;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getAdType() {
        return adType;
    }

    public String getTitle() {
        return title;
    }

    public String getVerticalImageUrl() {
        return verticalImageUrl;
    }

    public String getHorizontalImageUrl() {
        return horizontalImageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getReferrer() {
        return referrer;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The URL is replaced in place, so every banner list that holds this same DisplayAd sees the
     * new value.
     */
    public void setVerticalImageUrl(String verticalImageUrl) {
        this.verticalImageUrl = verticalImageUrl;
    }

    public void setHorizontalImageUrl(String horizontalImageUrl) {
        this.horizontalImageUrl = horizontalImageUrl;
    }

    @Override
    public String toString() {
        return "DisplayAd{" +
                "itemId=" + itemId +
                ", sourceMediaId=" + sourceMediaId +
                ", storeType='" + storeType + '\'' +
                ", adType='" + adType + '\'' +
                ", title='" + title + '\'' +
                ", verticalImageUrl='" + verticalImageUrl + '\'' +
                ", horizontalImageUrl='" + horizontalImageUrl + '\'' +
                ", link='" + link + '\'' +
                ", packageId='" + packageId + '\'' +
                ", referrer='" + referrer + '\'' +
                ", priority=" + priority +
                '}';
    }
}
