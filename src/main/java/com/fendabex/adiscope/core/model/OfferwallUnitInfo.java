/*
 * Describes an offerwall unit: its monetized and active flags, a title, three color strings, a
 * list of OfferwallNetwork entries and the name of a primary network. It is Parcelable.
 * writeToParcel and the Parcel constructor walk all eight fields in the same order. The booleans
 * are stored as single bytes, and the network list is stored as a typed list that is rebuilt
 * through OfferwallNetwork.CREATOR.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OfferwallUnitInfo implements Parcelable {
    private boolean monetized;
    private boolean unitActive;
    private String title;
    private String titleColor;
    private String bgColor;
    private String buttonColor;
    private List<OfferwallNetwork> networks;
    /**
     * Held as a plain string; nothing here checks that it matches any entry in networks.
     */
    private String primaryNetwork;

    public boolean isMonetized() {
        return monetized;
    }

    public boolean isUnitActive() {
        return unitActive;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public List<OfferwallNetwork> getNetworks() {
        return networks;
    }

    public String getPrimaryNetwork() {
        return primaryNetwork;
    }

    /**
     * The caller's list reference is stored as it is, so later changes to that list show through
     * getNetworks.
     */
    public void setNetworks(List<OfferwallNetwork> networks) {
        this.networks = networks;
    }

    public OfferwallUnitInfo() {
    }

    @Override
    public String toString() {
        return "OfferwallUnitInfo{" +
                "monetized=" + monetized +
                ", unitActive=" + unitActive +
                ", title='" + title + '\'' +
                ", titleColor='" + titleColor + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", buttonColor='" + buttonColor + '\'' +
                ", networks=" + networks +
                ", primaryNetwork='" + primaryNetwork + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.monetized ? (byte) 1 : (byte) 0);
        dest.writeByte(this.unitActive ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.titleColor);
        dest.writeString(this.bgColor);
        dest.writeString(this.buttonColor);
        // writeTypedList writes the length and then each element. A null list is written as length
        // -1, which createTypedArrayList turns back into null. A null element comes back as null.
        dest.writeTypedList(this.networks);
        dest.writeString(this.primaryNetwork);
    }

    protected OfferwallUnitInfo(Parcel in) {
        this.monetized = in.readByte() != 0;
        this.unitActive = in.readByte() != 0;
        this.title = in.readString();
        this.titleColor = in.readString();
        this.bgColor = in.readString();
        this.buttonColor = in.readString();
        // This builds a new ArrayList of OfferwallNetwork, so after unparcelling the list is a
        // different object, and possibly a different type, from the one that was written.
        this.networks = in.createTypedArrayList(OfferwallNetwork.CREATOR);
        this.primaryNetwork = in.readString();
    }

    public static final Creator<OfferwallUnitInfo> CREATOR = new Creator<OfferwallUnitInfo>() {
        @Override
        public OfferwallUnitInfo createFromParcel(Parcel source) {
            return new OfferwallUnitInfo(source);
        }

        @Override
        public OfferwallUnitInfo[] newArray(int size) {
            return new OfferwallUnitInfo[size];
        }
    };
}
