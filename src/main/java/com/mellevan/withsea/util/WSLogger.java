/*
 * Appends one timestamped line, taken from the first argument, to a per-day text file under
 * WithSea/log on external storage, on a background thread. The file is named log_ plus the date as
 * yyyyMMdd, so each day starts a new file and lines from earlier calls that day are kept. Each
 * line starts with the time to the millisecond in brackets.
 */
package com.mellevan.withsea.util;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WSLogger extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {

		SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		
		File exportDir = new File(Environment.getExternalStorageDirectory() + "/WithSea/log", "");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		File logFile = new File(Environment.getExternalStorageDirectory() + "/WithSea/log/log_" + fileDateFormat.format(new Date()) + ".txt");
		try {
			// A failed create is only logged, because opening the FileWriter in append mode below
			// still creates a missing file.
			logFile.createNewFile();
		} catch (IOException e) {
			Log.e("createException", e.getMessage(), e);
		}
		FileWriter fw = null;
		try {
			fw = new FileWriter(logFile, true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA);
			fw.write("[" + sdf.format(new Date()) + "] ");
			fw.write(params[0] + "\n");
			fw.flush();
			fw.close();
		} catch (IOException ie) {
			Log.e("logException", ie.getMessage(), ie);
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		result.booleanValue();
	}
}
