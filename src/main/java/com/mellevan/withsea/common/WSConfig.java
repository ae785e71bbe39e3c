/*
 * Holds app-wide constants as static fields: storage paths, server addresses and ports, timeouts,
 * document links, date patterns, font sizes and marker strings. Many values are read from string
 * resources through WithSeaApp.getContext() during class initialization, so the first access to
 * any field that is not a plain literal constant needs that context ready. Port fields are parsed
 * with Integer.parseInt, so a non-numeric resource makes initialization fail. Storage paths are
 * built from the external storage directory captured once in envpath.
 */
package com.mellevan.withsea.common;

import android.os.Environment;

import com.mellevan.withsea.R;
import com.mellevan.withsea.WithSeaApp;

public class WSConfig {

    public static final String AWSPartnerS3AccessKey = "";
    public static final String AWSPartnerS3SecretKey = "";
    public static final String AWSNorthEastEndPoint = "s3.ap-northeast-2.amazonaws.com";
    public static final String AWSPartnerS3Bucket = "https://marineportal-partner-bucket.storage.example/";


    /**
     * Evaluated once when the class initializes; the value then stays fixed for the life of the
     * process.
     */
    public static final String appCode = WithSeaApp.getContext().getString(R.string.config_appCode);


    /**
     * Captured once at class load; PICFOLDER, ROOTFOLDER and every folder built on ROOTFOLDER
     * begin with this path.
     */
    private static final String envpath = Environment.getExternalStorageDirectory().getPath();
    /**
     * These folders start with a slash and hold no storage root, unlike PICFOLDER and ROOTFOLDER,
     * so they form a full path only when appended to a base.
     */
    public static final String PROFILEFOLDER = "/profile";
    public static final String WITHPOPFOLDER = "/withpop";
    public static final String WITHTALKFOLDER = "/withtalk";
    public static final String WITHTALKVOICEFOLDER = "/withtalk/voice";
    public static final String WITHTALKVIDEOFOLDER = "/withtalk/video";
    public static final String WITHTALKTHUMBFOLDER = "/withtalk/thumb";
    /**
     * Built from WITHTALKVIDEOFOLDER, giving /withtalk/video/thumb, which differs from
     * WITHTALKTHUMBFOLDER, /withtalk/thumb.
     */
    public static final String WITHTALKVIDEOTHUMBFOLDER = WITHTALKVIDEOFOLDER + "/thumb";
    public static final String VESSELSAFETY = "/Web/Vessel/thumb_satellite";
    public static final String PICFOLDER  = envpath + "/Pictures/WithSea";
    public static final String ROOTFOLDER = envpath + "/WithSea";
    /**
     * Resolves to the external storage path followed by /WithSea/board; MAPFOLDER below follows
     * the same pattern with /maps.
     */
    public static final String BOARDFOLDER = ROOTFOLDER + "/board";
    /**
     * The double quotes are part of the value, so the string is nine characters long.
     */
    public static final String WiFiName = "\"Withsea\"";
    public static final String device = "Mobile";

    public static final String MAPFOLDER = ROOTFOLDER + "/maps";
    public static final String WithSeaIp1 = WithSeaApp.getContext().getString(R.string.config_WithSeaIp1);
//서버IP
    public static final String serverIP = WithSeaApp.getContext().getString(R.string.config_serverIP);
     public static final String serverFileIP = WithSeaApp.getContext().getString(R.string.config_serverFileIP);
    /**
     * NumberFormatException from a non-numeric resource surfaces as a failure to initialize the
     * whole class, so each port resource must hold a plain decimal integer.
     */
    public static final int serverPort = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_serverPort));
    public static final int serverFilePort = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_serverFilePort));
    public static final int setTopBoxAuthPort = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_setTopBoxAuthPort));

   public static final int MESSAGEWEBSERVICEPORT = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_MESSAGEWEBSERVICEPORT));
    public static final int FILEWEBSERVICEPORT = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_FILEWEBSERVICEPORT));

    /**
     * The file service timeouts below are three times these message service values.
     */
    public static final int WebServiceConnectTimeout = 10000;
    public static final int WebServiceReadTimeout = 10000;

    public static final int FileWebServiceConnectTimeout = 30000;
    public static final int FileWebServiceReadTimeout = 30000;

    //MPS
    public static final String MPSIp = WithSeaApp.getContext().getString(R.string.config_MPSIp);
    public static final String MPSUDPIp = WithSeaApp.getContext().getString(R.string.config_MPSUDPIp);
    public static final String MPSFileIp = WithSeaApp.getContext().getString(R.string.config_MPSFileIp);
    public static final int MPSport = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_MPSport));
    public static final int MPSWebPort = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_MPSWebPort));
    public static final int MPSFilePort = Integer.parseInt(WithSeaApp.getContext().getString(R.string.config_MPSFilePort));
    /**
     * A literal constant, so reading it gets the value inlined at compile time and does not
     * trigger class initialization.
     */
    public static final String MPSEOL = "<<END>>";

//    약관 URL
    public static final String ClauseService = "http://www.marineportal.example/doc/withsea_terms_of_service.html";
    public static final String ClausePersonalInfo = "http://www.marineportal.example/doc/withsea_privacy_of_service.html";
    public static final String ClauseMemberLeave = "http://www.marineportal.example/doc/withsea_user_leave.html";
    public static final String ClauseOperation = "http://user.marineportal.example/Portal/MASClauseManagement/Think/ClauseOperation";
    /**
     * Unlike the other document links, this one points into the app's bundled assets rather than a
     * server.
     */
    public static final String ClauseSafeGuide = "file:///android_asset/index.html";

    /**
     * In these patterns MM is month and mm is minute; DATEFORMATNORMALNUMBER has no separators and
     * yields 17 digits for a four-digit year: 4 for the year, 2 each for month, day, hour, minute
     * and second, and 3 for milliseconds.
     */
    public static final String DATEFORMATSIMPLE = "yyyy-MM-dd";
    public static final String DATEFORMATNORMALNUMBER = "yyyyMMddHHmmssSSS";
    public static final String DATEFORMATYYMMDD = "yy-MM-dd";
    public static final String DATEFORMATNORMAL = "yyyy-MM-dd HH:mm:ss";
    public static final String DATEFORMATNORMALMINUTE = "yyyy-MM-dd HH:mm";
    public static final String DATEFORMATDETAIL = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String DATEFORMATYMD = "yyyyMMdd";
    public static final String DATEFORMATMD = "MM/dd";

    public static final long MPSConnectionDelay = 10000;

    public static final int RESTARTAPPRESULTCODE = 2222;

    /**
     * Not final and not volatile, so a write on one thread carries no visibility guarantee for
     * reads on another.
     */
    public static boolean tmpBool = false;

    /**
     * Sizes are kept as strings and rise in steps of 4, from 10 to 22.
     */
    public static final String SMALLFONTSIZE = "10";
    public static final String NORMALFONTSIZE = "14";
    public static final String LARGEFONTSIZE = "18";
    public static final String HUGEFONTSIZE = "22";

    /**
     * Literal marker strings; like MPSEOL they are inlined into callers at compile time.
     */
    public static final String CounselMigrationCancelString = "*C@A#N$N%O^T&T*R(A)N_S+F!E@R*";
    public static final String CounselEndString = "(*1C2L3O4S5E+)";

    public static final String CertUrl = "http://marineportal.example/KMCert/cert.aspx";
}
