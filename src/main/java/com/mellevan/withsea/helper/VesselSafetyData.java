/*
 * Holds one file number and title and passes them between components as a Parcelable. The parcel
 * constructor reads fileNum and then title, the same order in which writeToParcel writes them.
 */
package com.mellevan.withsea.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One safety document of a friend's vessel from a safetyDetail list; fileNum asks for the file.
 */
public class VesselSafetyData implements Parcelable {

    private String fileNum;
    private String title;

    public VesselSafetyData(String fileNum, String title) {
        this.fileNum = fileNum;
        this.title = title;
    }

    /**
     * Must keep the same field order as writeToParcel; any new field has to be added at the same
     * position in both.
     */
    private VesselSafetyData(Parcel in) {
        fileNum = in.readString();
        title = in.readString();
    }

    public static final Parcelable.Creator<VesselSafetyData> CREATOR = new Parcelable.Creator<VesselSafetyData>() {
        public VesselSafetyData createFromParcel(Parcel in) {
            return new VesselSafetyData(in);
        }

        public VesselSafetyData[] newArray(int size) {
            return new VesselSafetyData[size];
        }
    };

    public String getFileNum() {
        return fileNum;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileNum);
        dest.writeString(title);
    }
}
