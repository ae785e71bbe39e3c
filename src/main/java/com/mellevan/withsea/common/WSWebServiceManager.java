/*
 * Sends one form-encoded POST to the web service and returns the reply body as text, either on the
 * calling thread or on a new thread that hands the result to the main thread. Callers add params
 * with addParam, then call requestWebService or requestWebServiceAsync. The params builder is kept
 * between calls, so each request sends every param added so far. The host and port follow the
 * place status, and a query accepted by SailingWorkChecker.WebCheck sets the MpsWorkData status
 * first. Failures come back as a WSException from the blocking call, or as a reply text that
 * WEBServiceError.check recognises.
 */
package com.mellevan.withsea.common;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.mellevan.withsea.exception.WSException;
import com.mellevan.withsea.service.sailing.SailingWorkChecker;
import com.mellevan.withsea.type.status.WSStatusTypeEnum;
import com.mellevan.withsea.util.WSUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP web service: the params are POSTed form-encoded (work=login&id=..) to
 * http://serverIP:MESSAGEWEBSERVICEPORT/ (MPSIp:MPSWebPort while the place is MPS), and the
 * answer is the JSON text of the reply.
 */
public class WSWebServiceManager {

	/**
	 * Called on the main thread with the reply, or with a WEBServiceError text when the request
	 * failed.
	 */
	public interface WebServiceEndResponse {
		void onEnd(String response);
	}

	public static class WEBServiceError {
		/**
		 * Prefix of the text the async call passes to onEnd on failure, written as ERROR + ": " +
		 * the exception.
		 */
		private static final String ERROR = "WEBServiceError";

		/**
		 * True for any response that starts with the prefix, so a server reply that itself began
		 * with it would also count as a failure.
		 */
		public static boolean check(String response) {
			return response.startsWith(ERROR);
		}
	}

	/**
	 * Collects params in the order they are added; appendQueryParameter encodes each pair, and a
	 * repeated key is sent once for each time it was added.
	 */
	private final Uri.Builder params = new Uri.Builder();

	public WSWebServiceManager() {
	}

	public void addParam(String key, String value) {
		// A null value is sent as empty, e.g. addParam("id", null) puts "id=" in the body.
		params.appendQueryParameter(key, value == null ? "" : value);
	}

	public String requestWebService() throws WSException {
		try {
			String query = params.build().getEncodedQuery();
			// Works that may run over the premium line mark MpsWorkData, as WSService.justSend
			// does for socket messages.
			if (SailingWorkChecker.WebCheck(query)) {
				WSUtil.setStatus(WSStatusTypeEnum.MpsWorkData, "Y");
			}
			boolean mps = WSUtil.getStatus(WSStatusTypeEnum.place).equals("MPS");
			URL url = new URL("http://" + (mps ? WSConfig.MPSIp : WSConfig.serverIP) + ":"
					+ (mps ? WSConfig.MPSWebPort : WSConfig.MESSAGEWEBSERVICEPORT) + "/");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setConnectTimeout(WSConfig.WebServiceConnectTimeout);
				conn.setReadTimeout(WSConfig.WebServiceReadTimeout);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream os = conn.getOutputStream();
				// The encoded query is null when no param was added, and the body is then empty.
				os.write(query == null ? new byte[0] : query.getBytes("UTF-8"));
				os.close();
				// Any status other than 200, including other 2xx codes, becomes an exception that
				// is wrapped in WSException below.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception("web service " + query + " answered " + conn.getResponseCode());
				}
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int read;
				// Reads until the stream ends and decodes only once at the end, so a UTF-8
				// character split across two buffers still decodes correctly.
				while ((read = is.read(buf)) > 0) {
					bos.write(buf, 0, read);
				}
				is.close();
				return bos.toString("UTF-8");
			} finally {
				// Runs on success and on failure alike, so the connection is released either way.
				conn.disconnect();
			}
		} catch (Exception e) {
			// URL, IO and bad-status failures all reach the caller as a WSException wrapping the
			// cause.
			throw new WSException(e);
		}
	}

	public void requestWebServiceAsync(final WebServiceEndResponse endResponse) {
		// Each call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = requestWebService();
				} catch (Exception e) {
					// The failure is saved and turned into an error text instead of being thrown,
					// so onEnd is called once for every request.
					WSUtil.saveExceptionInfo(e);
					response = WEBServiceError.ERROR + ": " + e;
				}
				final String ret = response;
				// Posting to the main looper runs onEnd on the UI thread, so the callback can
				// touch views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						endResponse.onEnd(ret);
					}
				});
			}
		}).start();
	}
}
