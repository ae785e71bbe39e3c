/*
 * Holds one free-service entry: freeSeq is an int starting at 0, and the other six fields are
 * strings starting empty.
 */
package com.mellevan.withsea.protocol.services;

public class FreeServicesDataBody {
    public int freeSeq = 0;
    public String title = "";
    public String title_eng = "";
    public String contents = "";
    public String contents_eng = "";
    public String startDate = "";
    public String endDate = "";
}
