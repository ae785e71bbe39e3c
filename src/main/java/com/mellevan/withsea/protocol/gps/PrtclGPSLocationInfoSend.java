/*
 * Key names latitude, longitude and timegap for a GPS location message.
 */
package com.mellevan.withsea.protocol.gps;

public class PrtclGPSLocationInfoSend {
    public  static final String latitude = "latitude";
    public  static final String longitude = "longitude";
    public  static final String timegap = "timegap";
}
