/*
 * Common header for socket data, carrying the work name, account sequence and app version.
 */
package com.mellevan.withsea.protocol;

import android.content.pm.PackageManager;

import com.mellevan.withsea.WithSeaApp;

public class SocketDataHead {
    @JsonCsv(mType = JsonCsv.MType.value)
    public String work;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String accountSeq;
    @JsonCsv(mType = JsonCsv.MType.value)
    public String version;

    public SocketDataHead(){
        try {
            // Reads the installed package's versionName each time a header is built. If the lookup
            // fails, the trace is printed and version stays null.
            version = WithSeaApp.getContext().getPackageManager()
                    .getPackageInfo(WithSeaApp.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
