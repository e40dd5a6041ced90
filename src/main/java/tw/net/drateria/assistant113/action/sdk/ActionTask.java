/*
 * Must run off the main thread, where Android refuses network calls. init sets the event and
 * listener. run then records the event in preferences and POSTs it as a form with the app key,
 * package and device id from SdkConfig. Last, it decides from the status whether to drop the
 * record and which listener callback to call. The Context comes from OnlineActionSDK, which must
 * be set up before run.
 */
package tw.net.drateria.assistant113.action.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends one event to the 113 tool server. The event is kept in the online_tool_sdk_action
 * preferences until the server answers, so that the next initialize sends it again.
 */
final class ActionTask implements Runnable {
	private String eventToken;
	private OnlineActionListener listener;

	/**
	 * Must be called before run; one task object carries one event.
	 */
	void init(String eventToken, OnlineActionListener listener) {
		this.eventToken = eventToken;
		this.listener = listener;
	}

	@Override
	public void run() {
		Context context = OnlineActionSDK.getContext();
		SharedPreferences prefs = context.getSharedPreferences("online_tool_sdk_action", Context.MODE_PRIVATE);
		// Kept under its own name, so a resent action replaces its earlier entry.
		String key = eventToken;
		// commit, not apply, so the record is on disk before the request starts, and a crash
		// mid-request still leaves it to be resent.
		prefs.edit().putString(key, eventToken).commit();

		String response;
		int code;
		try {
			// Uri.Builder percent-encodes each value, and getEncodedQuery yields the "a=1&b=2"
			// form body; a null device id is sent as an empty value.
			String body = new Uri.Builder()
					.appendQueryParameter("key", SdkConfig.appKey)
					.appendQueryParameter("package", SdkConfig.packageName)
					.appendQueryParameter("device", SdkConfig.deviceId == null ? "" : SdkConfig.deviceId)
					.appendQueryParameter("event", eventToken)
					.build().getEncodedQuery();
			HttpURLConnection conn = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + "/action").openConnection();
			// Ten-second limits to connect and to wait for data; a timeout lands in the catch with
			// code -1.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes(StandardCharsets.UTF_8));
			os.close();
			code = conn.getResponseCode();
			// For status 400 and up the body is on the error stream, and getInputStream would
			// throw instead.
			InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			response = read(is);
			conn.disconnect();
		} catch (Exception e) {
			Log.d("OAction", "action failure: " + e);
			// -1 marks "no answer": it fails the removal test below, so the record stays, and it
			// is passed to onFailure.
			code = -1;
			response = e.toString();
		}

		// An answered request is done with; one that never reached the server, or met a server
		// error, stays for the next initialize.
		if (code > 0 && code < 500) {
			prefs.edit().remove(key).commit();
		}
		// Only exactly 200 is success; any other answered code, e.g. 204 or 404, goes to onFailure
		// even though its record was removed.
		if (code == HttpURLConnection.HTTP_OK) {
			if (listener != null) listener.onSuccess(response);
		} else if (listener != null) {
			listener.onFailure(response, code);
		}
	}

	private static String read(InputStream is) throws Exception {
		// getErrorStream can give null when there is no body, which reads as an empty response.
		if (is == null) return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		// Reads until read returns -1 at end of stream; buf is never empty, so a 0 return does not
		// occur.
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		is.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
