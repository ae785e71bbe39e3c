/*
 * Fourteen key names for a helper reply, each string equal to its field name: friend sequence,
 * vesselInfoView, safety, GPS and navigation details, departure and arrival port and date,
 * latitude, longitude, date, file number and title.
 */
package com.mellevan.withsea.protocol.friend;

public class WSPrtclHelperResponese {
    public final static String friendSeq="friendSeq";
    /**
     * Same string as WSPrtclAllFriendResponse.vesselInfoView.
     */
    public final static String vesselInfoView="vesselInfoView";
    public final static String safetyDetail="safetyDetail";
    public final static String gpsDetail="gpsDetail";
    public final static String naviDetail="naviDetail";
    /**
     * Departure and arrival each take two keys, a port and a date, in matching order.
     */
    public final static String departPort="departPort";
    public final static String departDate="departDate";
    public final static String arrivalPort="arrivalPort";
    public final static String arrivalDate="arrivalDate";
    public final static String latitude="latitude";
    public final static String longitude="longitude";
    public final static String date="date";
    public final static String fileNum="fileNum";
    public final static String title="title";
}
