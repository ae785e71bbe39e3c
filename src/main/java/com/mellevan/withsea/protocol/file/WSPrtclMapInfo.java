/*
 * Fixed map download settings: a host address used for name lookup, a map list info address, a
 * download address, and the list of files to fetch.
 */
package com.mellevan.withsea.protocol.file;

public class WSPrtclMapInfo {

    public final static String DNSResolveURL = "http://google.com";
    public final static String MapListInfoURL = "http://mapserver.example/MapData/MapListInfo.aspx";
    /**
     * Ends with an open name= query parameter, so a value has to be appended before this becomes a
     * full address.
     */
    public final static String MapConnectURL = "http://mapserver.example/MapData/download.aspx?name=";
    /**
     * Eight entries in a fixed order: seven .map files followed by renderTheme.xml.
     */
    public final static String[] mapFileList = {
            "world_split_small.map"
            , "country.map"
            , "city.map"
            , "town.map"
            , "admin_level2_m.map"
            , "admin_level4.map"
            , "ferry_route.map"
            , "renderTheme.xml"};
}
