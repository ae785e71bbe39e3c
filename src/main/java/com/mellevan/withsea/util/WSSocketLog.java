/*
 * Runs as an AsyncTask given a single exception. doInBackground makes sure WithSea/log exists
 * under external storage, appends a timestamped block to that day's file, and returns whether
 * writing succeeded. onPostExecute reads that flag on the UI thread to pick the toast. The Context
 * passed to the constructor is not kept; the toast uses the application context from WithSeaApp.
 */
package com.mellevan.withsea.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.mellevan.withsea.WithSeaApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an exception's message, class name and the app's own stack frames to a per-day
 * exception log, then shows a toast with the outcome.
 */
public class WSSocketLog extends AsyncTask<Exception, Void, Boolean> {

	public WSSocketLog(Context ctx) {
	}

	@Override
	protected Boolean doInBackground(Exception... params) {
		// Only the first argument is logged, and execute must be given at least one exception.
		Exception e = params[0];

		SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

		File exportDir = new File(Environment.getExternalStorageDirectory() + "/WithSea/log", "");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}
		// The yyyyMMdd stamp in the name gives each calendar day one file, so every exception of
		// that day lands in the same file.
		File logFile = new File(Environment.getExternalStorageDirectory() + "/WithSea/log/exceptionlog_" + fileDateFormat.format(new Date()) + ".txt");
		try {
			// A failure here is only logged; the append below still runs and alone decides the
			// result.
			logFile.createNewFile();
		} catch (IOException e1) {
			Log.e("createException", e1.getMessage(), e1);
		}
		FileWriter fw = null;
		try {
			// Append mode keeps entries already written that day instead of overwriting them.
			fw = new FileWriter(logFile, true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			fw.write("----------------" + sdf.format(new Date()) + "\n");
			fw.write("cause : " + e.getMessage() + "\n");
			fw.write("Exception : " + e.getClass().getName() + "\n");
			// Frames whose text lacks the app's package are dropped, which normally leaves out platform and
			// library frames.
			for (StackTraceElement trace : e.getStackTrace()) {
				if (trace.toString().contains("com.mellevan.withsea"))
					fw.write(" - " + trace.toString() + "\n");
			}
			fw.write("------------------------------------------\n");
			fw.flush();
			fw.close();
		} catch (IOException ie) {
			Log.e("logException", ie.getMessage(), ie);
			// The finally block still runs before false is returned, so the writer is closed on
			// this path too.
			return false;
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			Toast.makeText(WithSeaApp.getContext(), "Exception Log Write!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(WithSeaApp.getContext(), "Exception Log Write Fail :-(", Toast.LENGTH_SHORT).show();
		}
	}
}
