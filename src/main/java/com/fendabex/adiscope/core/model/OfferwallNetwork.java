/*
 * Describes one offerwall network by a label, a class name string and its NetworkInitParam, and is
 * Parcelable so that OfferwallUnitInfo can write a list of these with writeTypedList. The nested
 * initParams goes out through writeParcelable, which records its class, and comes back through
 * readParcelable using the NetworkInitParam class loader.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferwallNetwork implements Parcelable {
    private String label;
    private String className;
    private NetworkInitParam initParams;

    public String getLabel() {
        return label;
    }

    public String getClassName() {
        return className;
    }

    public NetworkInitParam getInitParams() {
        return initParams;
    }

    /**
     * Only the label has a setter; className and initParams are set by the Parcel constructor or
     * by reflection.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public OfferwallNetwork() {
    }

    @Override
    public String toString() {
        return "OfferwallNetwork{" +
                "label='" + label + '\'' +
                ", className='" + className + '\'' +
                ", initParams=" + initParams +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.className);
        // When initParams is null, writeParcelable writes a null marker, and readParcelable then
        // returns null on the reading side.
        dest.writeParcelable(this.initParams, flags);
    }

    protected OfferwallNetwork(Parcel in) {
        this.label = in.readString();
        this.className = in.readString();
        // The class loader lets readParcelable resolve the class name that writeParcelable stored.
        // The three reads must stay in the same order as the writes.
        this.initParams = in.readParcelable(NetworkInitParam.class.getClassLoader());
    }

    public static final Creator<OfferwallNetwork> CREATOR = new Creator<OfferwallNetwork>() {
        @Override
        public OfferwallNetwork createFromParcel(Parcel source) {
            return new OfferwallNetwork(source);
        }

        @Override
        public OfferwallNetwork[] newArray(int size) {
            return new OfferwallNetwork[size];
        }
    };
}
