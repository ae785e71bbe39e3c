/*
 * Holds four strings for one voyage so they can travel in Intents or Bundles as a Parcelable. The
 * parcel constructor reads the fields in the same order that writeToParcel writes them. CREATOR is
 * what Android uses to rebuild single instances and arrays.
 */
package com.mellevan.withsea.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voyage of a friend's vessel from a naviDetail list: departure and arrival port and date.
 */
public class VesselNavigationData implements Parcelable {

    private String departDate;
    private String arrivalDate;
    private String departPort;
    private String arrivalPort;

    public VesselNavigationData(String departDate, String arrivalDate, String departPort, String arrivalPort) {
        this.departDate = departDate;
        this.arrivalDate = arrivalDate;
        this.departPort = departPort;
        this.arrivalPort = arrivalPort;
    }

    /**
     * Must read in exactly the order writeToParcel writes: depart date, arrival date, depart port,
     * arrival port. Swapping any two would silently mix up fields on the receiving side.
     */
    private VesselNavigationData(Parcel in) {
        departDate = in.readString();
        arrivalDate = in.readString();
        departPort = in.readString();
        arrivalPort = in.readString();
    }

    /**
     * Android finds this field by name when unparceling, so it must stay public static final and
     * be named CREATOR.
     */
    public static final Parcelable.Creator<VesselNavigationData> CREATOR = new Parcelable.Creator<VesselNavigationData>() {
        public VesselNavigationData createFromParcel(Parcel in) {
            return new VesselNavigationData(in);
        }

        public VesselNavigationData[] newArray(int size) {
            return new VesselNavigationData[size];
        }
    };

    public String getDepartDate() {
        return departDate;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getDepartPort() {
        return departPort;
    }

    public String getArrivalPort() {
        return arrivalPort;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departDate);
        dest.writeString(arrivalDate);
        dest.writeString(departPort);
        dest.writeString(arrivalPort);
    }
}
