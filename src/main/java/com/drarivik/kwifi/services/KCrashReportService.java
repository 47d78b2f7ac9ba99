/*
 * Runs crash reporting on an IntentService worker thread, which handles queued intents one at a
 * time. reportCrash and uploadCrashes build explicit intents for the two actions. The report
 * action sends a request to the given URL after it passes through ServerAddress.apply, and uses
 * only the status. The upload action hands off to CrashDumpUploader to send stored dumps.
 */
package com.drarivik.kwifi.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.crash.CrashDumpUploader;
import com.drarivik.kwifi.utils.ServerAddress;

import java.net.HttpURLConnection;
import java.net.URL;

public class KCrashReportService extends IntentService {

	public KCrashReportService() {
		super("KCrashReportService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if ("com.drarivik.kwifi.crash.report".equals(action)) {
			String url = intent.getStringExtra("extra_url");
			// With a missing or empty URL the report is dropped without any request.
			if (TextUtils.isEmpty(url))
				return;
			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) new URL(ServerAddress.apply(url))
						.openConnection();

				// These are 30-second timeouts for connecting and for reading. A server that
				// stalls makes the call throw, and the catch below logs it.
				urlConnection.setConnectTimeout(30 * 1000);
				urlConnection.setReadTimeout(30 * 1000);

				if (urlConnection != null) {
					// Reading the response code is what actually sends the request. The code and
					// the response body are both discarded.
					urlConnection.getResponseCode();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block disconnects on success and on failure alike.
				if (urlConnection != null) {
					urlConnection.disconnect();
					urlConnection = null;
				}
			}
		}

		if ("com.drarivik.kwifi.crash.upload".equals(action)) {
			CrashDumpUploader.getInstance().uploadPendingDumps();
		}
	}

	/**
	 * Returns right away without waiting for the request. Network failures are only logged by the
	 * service and never come back to the caller.
	 */
	public static void reportCrash(String url) {
		Context context = KWifiApplication.getContext();
		Intent intent = new Intent();
		intent.setClass(context, KCrashReportService.class);
		intent.setAction("com.drarivik.kwifi.crash.report");
		intent.putExtra("extra_url", url);
		context.startService(intent);
	}

	/**
	 * Queues an upload pass; when the work starts depends on the intents already queued ahead of
	 * it in the service.
	 */
	public static void uploadCrashes() {
		Context context = KWifiApplication.getContext();
		Intent intent = new Intent();
		intent.setClass(context, KCrashReportService.class);
		intent.setAction("com.drarivik.kwifi.crash.upload");
		context.startService(intent);
	}
}
