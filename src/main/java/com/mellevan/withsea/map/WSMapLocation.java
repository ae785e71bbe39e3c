/*
 * Holds one map point with an optional report time and description, and turns them into display
 * text: a formatted time string, a list of plain LatLng values for drawing, and balloon text
 * joining the two.
 */
package com.mellevan.withsea.map;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WSMapLocation {

    private LatLng mLatLng;
    private Date mReportTime;
    private String mDescription;

    public WSMapLocation(double pLatitude, double pLongitude) {
        // No report time and an empty description, so both string getters return empty text.
        this(pLatitude, pLongitude, null, "");
    }

    public WSMapLocation(double pLatitude, double pLongitude, Date pReportTime, String pDescription) {
        this(new LatLng(pLatitude, pLongitude), pReportTime, pDescription);
    }

    public WSMapLocation(LatLng pLatLong, Date pReportTime, String pDescription) {
        mLatLng = pLatLong;
        mReportTime = pReportTime;
        mDescription = pDescription;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public String getReportTimeString() {
        String reportTime = "";

        if (mReportTime != null) {
            reportTime = getReportTimeString("yyyy-MM-dd HH:mm:ss");
        }

        return reportTime;
    }

    public String getReportTimeString(String pStringFormat) {
        String reportTime = "";

        if (mReportTime != null) {
            // A new formatter is built per call, using the default locale and time zone; pattern
            // letters follow SimpleDateFormat.
            reportTime = new SimpleDateFormat(pStringFormat).format(mReportTime);
        }

        return reportTime;
    }

    public String getDescription() {
        return mDescription;
    }

    public static List<LatLng> getLatLongs(List<WSMapLocation> pMapLocations) {
        List<LatLng> returnLatLngs = new ArrayList<>();

        for (WSMapLocation mapLocation : pMapLocations) {
            returnLatLngs.add(mapLocation.getLatLng());
        }

        return returnLatLngs;
    }

    public String getBalloonText() {
        String balloonText;

        // Both present gives time and description on two lines; otherwise whichever is non-empty
        // is returned, and when the time is missing the description comes back even if it is
        // empty.
        if (!"".equals(getReportTimeString()) && !"".equals(getDescription())) {
            balloonText = String.format("%1$s\n%2$s", getReportTimeString(), getDescription());
        } else {
            if ("".equals(getReportTimeString())) {
                balloonText = getDescription();
            } else {
                balloonText = getReportTimeString();
            }
        }

        return balloonText;
    }
}
