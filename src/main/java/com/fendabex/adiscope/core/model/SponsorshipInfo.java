/*
 * Parcelable wrapper around a list of SponsorshipItem entries, written as a typed list and rebuilt
 * through SponsorshipItem.CREATOR.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SponsorshipInfo implements Parcelable {
    private List<SponsorshipItem> items;

    public SponsorshipInfo() {
    }

    public List<SponsorshipItem> getItems() {
        return items;
    }

    /**
     * The caller's list reference is stored as it is, so later changes to that list show through
     * getItems.
     */
    public void setItems(List<SponsorshipItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "SponsorshipInfo{" +
                "items=" + items +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null items list is written as length -1 and reads back as null, not as an empty list.
        dest.writeTypedList(this.items);
    }

    protected SponsorshipInfo(Parcel in) {
        // createTypedArrayList returns a new ArrayList or null, so the rebuilt list is never the
        // same object that was written.
        this.items = in.createTypedArrayList(SponsorshipItem.CREATOR);
    }

    public static final Creator<SponsorshipInfo> CREATOR = new Creator<SponsorshipInfo>() {
        @Override
        public SponsorshipInfo createFromParcel(Parcel source) {
            return new SponsorshipInfo(source);
        }

        @Override
        public SponsorshipInfo[] newArray(int size) {
            return new SponsorshipInfo[size];
        }
    };
}
