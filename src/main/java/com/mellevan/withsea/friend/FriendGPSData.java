/*
 * Holds one position report as three strings and carries it between components as a Parcelable.
 * The public constructor and the Parcel constructor fill the same three fields. writeToParcel
 * writes them in the same order that the Parcel constructor reads them back.
 */
package com.mellevan.withsea.friend;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reported position of a friend's vessel, as sent in a gpsDetail list. Values stay the
 * server's strings; the date reads "yyyy-MM-dd HH:mm:ss".
 */
public class FriendGPSData implements Parcelable {

    private String longitude;
    private String latitude;
    private String date;

    public FriendGPSData(String longitude, String latitude, String date) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.date = date;
    }

    /**
     * Reads longitude, latitude, then date, the order writeToParcel writes them; changing one
     * order without the other would swap the fields.
     */
    private FriendGPSData(Parcel in) {
        longitude = in.readString();
        latitude = in.readString();
        date = in.readString();
    }

    /**
     * Required by Parcelable to rebuild single objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<FriendGPSData> CREATOR = new Parcelable.Creator<FriendGPSData>() {
        public FriendGPSData createFromParcel(Parcel in) {
            return new FriendGPSData(in);
        }

        public FriendGPSData[] newArray(int size) {
            return new FriendGPSData[size];
        }
    };

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(date);
    }
}
