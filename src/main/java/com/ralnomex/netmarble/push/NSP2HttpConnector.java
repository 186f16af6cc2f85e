/*
 * Builds the push server's two requests, registration and update, and posts them. getMacAddress
 * and generateDeviceKey supply the device identity that callers put into MobileDeviceInfo. The
 * public send methods wrap their fields in a msgId-tagged object, and send posts it on its own
 * thread, then parses the body as RegisterPushInfo_Res or UpdatePushInfo_Res. The server address
 * comes from the caller or, when that is null, from push_url in the raw push_config resource.
 */
package com.ralnomex.netmarble.push;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.ralnomex.netmarble.push.protocol.MobileDeviceInfo;
import com.ralnomex.netmarble.push.protocol.PushInfo;
import com.ralnomex.netmarble.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.netmarble.push.protocol.UpdatePushInfo_Res;
import com.ralnomex.netmarble.raven.HttpConnectorForString;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Properties;

import org.apache.http.impl.client.BasicResponseHandler;
import org.json.JSONObject;

/**
 * Talks to the game's push server. Each request is a JSON POST ({"msginfo": {...}}) sent on a
 * background thread; the parsed answer reaches the handler as the Parcelable "result" of the
 * message's data, and a failed request hands none.
 */
public class NSP2HttpConnector {
	private static final String TAG = "NSP2HttpConnector";

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns null when Wi-Fi reports no connection info, and that null is passed on as the
		// mac.
		return info == null ? null : info.getMacAddress();
	}

	/** A stable key of this device: a SHA-1 of its MAC address and Android ID, in hex. */
	public static String generateDeviceKey(Context context, String mac) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			StringBuilder key = new StringBuilder();
			// The hash input is "mac:androidId", and a null part enters as the text "null". Each
			// of SHA-1's 20 bytes becomes two lowercase hex digits, so the key is 40 characters
			// long.
			for (byte b : MessageDigest.getInstance("SHA-1").digest((mac + ":" + androidId).getBytes("UTF-8"))) {
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (Exception e) {
			// Digest failures surface as an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/** url: the push server, or null for the one in res/raw/push_config. */
	public static void sendPushRegistration(Context context, String url, MobileDeviceInfo deviceInfo, PushInfo pushInfo,
			Handler handler) {
		try {
			// Registration carries the full device info, while the update names the device only by
			// deviceKey. The boolean tells send which response type parses the answer.
			send(context, url, new JSONObject().put("msgId", "NSP2::MS::RegisterPushInfo_Req")
					.put("deviceInfo", deviceInfo.toJSON()).put("pushInfo", pushInfo.toJSON()), true, handler);
		} catch (Exception e) {
			// An exception here is thrown before any thread starts, so the handler gets no message
			// at all, unlike a failed request.
			Log.w(TAG, "push registration not sent: " + e);
		}
	}

	public static void sendUpdatePushInfo(Context context, String url, String deviceKey, PushInfo pushInfo, Handler handler) {
		try {
			send(context, url, new JSONObject().put("msgId", "NSP2::MS::UpdatePushInfo_Req").put("deviceKey", deviceKey)
					.put("pushInfo", pushInfo.toJSON()), false, handler);
		} catch (Exception e) {
			Log.w(TAG, "push update not sent: " + e);
		}
	}

	private static void send(Context context, String url, JSONObject msgInfo, final boolean registration,
			final Handler handler) throws Exception {
		// The configured URL is read on the calling thread, before the worker starts.
		final String serverUrl = url != null ? url : configuredUrl(context);
		final String request = new JSONObject().put("msginfo", msgInfo).toString();
		new Thread(new Runnable() {
			public void run() {
				Parcelable result = null;
				try {
					// Any failure, network or parsing, leaves result null, and the handler is
					// still messaged.
					String body = new HttpConnectorForString(serverUrl, "POST", "UTF-8").execute(request, new BasicResponseHandler());
					result = registration ? new RegisterPushInfo_Res(body) : new UpdatePushInfo_Res(body);
				} catch (Exception e) {
					Log.w(TAG, "push request failed: " + e);
				}
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				// A null result is stored as null, so the receiver reads null for "result" on
				// failure.
				data.putParcelable("result", result);
				message.setData(data);
				handler.sendMessage(message);
			}
		}, TAG).start();
	}

	private static String configuredUrl(Context context) throws Exception {
		Resources resources = context.getResources();
		// getIdentifier finds the resource by name at run time. A missing file gives id 0, for
		// which openRawResource throws, and the public send methods then log that.
		InputStream in = resources.openRawResource(resources.getIdentifier("raw/push_config", null, context.getPackageName()));
		try {
			Properties properties = new Properties();
			properties.load(in);
			// Returns null when the file has no push_url key.
			return properties.getProperty("push_url");
		} finally {
			in.close();
		}
	}
}
