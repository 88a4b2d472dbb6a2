/*
 * Carries four string values used to initialize a network and makes them Parcelable so they can
 * travel in a Parcel or Bundle. writeToParcel and the Parcel constructor must handle the fields in
 * the same order. CREATOR is the entry point the platform uses to rebuild an instance from a
 * Parcel.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkInitParam implements Parcelable {
    /**
     * There are no setters, so these fields are filled only by the Parcel constructor or by
     * reflection.
     */
    private String appId;
    private String appKey;
    private String hashKey;
    private String pubKey;

    public NetworkInitParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is appId, appKey, hashKey, pubKey, and the Parcel constructor reads in
        // this exact order; reordering one side without the other silently swaps the values.
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.hashKey);
        dest.writeString(this.pubKey);
    }

    /**
     * Null strings come back as null because writeString and readString preserve null.
     */
    protected NetworkInitParam(Parcel in) {
        this.appId = in.readString();
        this.appKey = in.readString();
        this.hashKey = in.readString();
        this.pubKey = in.readString();
    }

    public static final Creator<NetworkInitParam> CREATOR = new Creator<NetworkInitParam>() {
        @Override
        public NetworkInitParam createFromParcel(Parcel source) {
            return new NetworkInitParam(source);
        }

        @Override
        public NetworkInitParam[] newArray(int size) {
            return new NetworkInitParam[size];
        }
    };

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getPubKey() {
        return pubKey;
    }

    @Override
    public String toString() {
        return "NetworkInitParam{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", hashKey='" + hashKey + '\'' +
                ", pubKey='" + pubKey + '\'' +
                '}';
    }
}
