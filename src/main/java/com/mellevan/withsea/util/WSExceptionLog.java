/*
 * Appends one exception record per call to a dated text file on external storage, doing the write
 * on an AsyncTask background thread. Each record holds a timestamp line, the message, the
 * exception class name and only the stack frames that contain the app's package name, followed by
 * a closing rule line. Records from the same day go into the same file, because the file name
 * carries only the date.
 */
package com.mellevan.withsea.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WSExceptionLog extends AsyncTask<Exception, Void, Boolean> {

    public WSExceptionLog(Context ctx) {
    }

    @Override
    protected Boolean doInBackground(Exception... args) {
        FileWriter fw = null;
        // Only the first argument is logged; calling execute with no arguments throws here.
        Exception e = args[0];
        SimpleDateFormat filedateformat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        File exportDir = new File(Environment.getExternalStorageDirectory() + "/WithSea/log", "");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // Creates one file per calendar day, named exceptionlog_ plus the yyyyMMdd date;
        // createNewFile leaves an existing file untouched.
        File logFile = new File(Environment.getExternalStorageDirectory() + "/WithSea/log/" + "exceptionlog_" + filedateformat.format(new Date()) + ".txt");
        try {
            logFile.createNewFile();
        } catch (IOException createException) {
            Log.e("createException", createException.getMessage(), createException);
        }
        try {
            // Append mode keeps the earlier records of the same day.
            fw = new FileWriter(logFile, true);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
            fw.write("----------------" + sdf.format(new Date()) + "\n");
            fw.write("cause : " + e.getMessage() + "\n");
            fw.write("Exception : " + e.getClass().getName() + "\n");

            // 앱 패키지의 스택 항목만 기록
            for (StackTraceElement trackElem : e.getStackTrace()) {
                String s = trackElem.toString();
                if (s.contains("com.mellevan.withsea")) {
                    fw.write(" - " + s + "\n");
                }
            }
            fw.write("------------------------------------------\n");
            fw.flush();
            fw.close();
            // Returns true only after a complete write; after an IOException the method returns
            // false.
            return true;
        } catch (IOException logException) {
            Log.e("logException", logException.getMessage(), logException);
        } finally {
            // Closes the writer if writing failed part-way; after a successful write it was
            // already closed above.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
    }
}
