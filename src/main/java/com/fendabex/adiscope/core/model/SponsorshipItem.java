/*
 * Parcelable description of one sponsorship entry: two integer identifiers and two URL strings.
 * writeToParcel writes the ints first and then the strings, and the Parcel constructor reads them
 * back in that order. SponsorshipInfo relies on this when it rebuilds its list through CREATOR.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SponsorshipItem implements Parcelable {
    /**
     * There are no setters, so these fields are filled only by the Parcel constructor or by
     * reflection.
     */
    private int itemId;
    private int creativesId;
    private String landingUrl;
    private String imgUrl;

    public SponsorshipItem() {
    }

    public int getItemId() {
        return itemId;
    }

    public int getCreativesId() {
        return creativesId;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public String toString() {
        return "SponsorshipItem{" +
                "itemId=" + itemId +
                ", creativesId=" + creativesId +
                ", landingUrl='" + landingUrl + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints cannot be null, so an item built with the no-argument constructor sends 0 for both
        // ids.
        dest.writeInt(this.itemId);
        dest.writeInt(this.creativesId);
        dest.writeString(this.landingUrl);
        dest.writeString(this.imgUrl);
    }

    /**
     * Reads must follow the write order exactly. Both ids are ints, so swapping itemId and
     * creativesId in only one of the two methods would exchange them without any error.
     */
    protected SponsorshipItem(Parcel in) {
        this.itemId = in.readInt();
        this.creativesId = in.readInt();
        this.landingUrl = in.readString();
        this.imgUrl = in.readString();
    }

    public static final Creator<SponsorshipItem> CREATOR = new Creator<SponsorshipItem>() {
        @Override
        public SponsorshipItem createFromParcel(Parcel source) {
            return new SponsorshipItem(source);
        }

        @Override
        public SponsorshipItem[] newArray(int size) {
            return new SponsorshipItem[size];
        }
    };
}
