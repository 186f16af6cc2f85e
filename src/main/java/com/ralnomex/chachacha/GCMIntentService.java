/*
 * Receives push messaging callbacks for the app: registration, unregistration, errors and incoming
 * messages. An incoming message has its "title" and "alert" extras URL-decoded and is posted as a
 * notification that opens CustomUnityPlayerActivity. A new registration id is handed to the game
 * through the static CustomUnityPlayerActivity.osPlatform, so that field must be set before
 * registration completes. The other callbacks only log.
 */
package com.ralnomex.chachacha;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {

	private final static String tag = "GCMIntentService";
	/**
	 * The no-argument constructor passes this sender id to the base service, and getProjectID
	 * returns the same value.
	 */
	private static final String PROJECT_ID = "YOUR_GCM_PROJECT_NUMBER";
	/**
	 * Every notification is posted with this one fixed id.
	 */
	private static final int noticeId = 340;
	
	public GCMIntentService() {
		this(PROJECT_ID);
	}
	
	public GCMIntentService(String project_id) {
		super(project_id);
	}

	@Override
	protected void onError(Context context, String errorid) {
		Log.d(tag, "onError, errorid : "+errorid); 
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String title = "";
		try {
			// Decoding turns "+" into a space and percent escapes into characters, so
			// "Hello%20World+now" becomes "Hello World now".
			title = URLDecoder.decode(intent.getStringExtra("title"), "UTF-8");
		} catch (UnsupportedEncodingException | RuntimeException e) {
			e.printStackTrace();
		}
		String alert = "";
		try {
			// Decoded the same way as title, and stays empty if decoding fails.
			alert = URLDecoder.decode(intent.getStringExtra("alert"), "UTF-8");
		} catch (UnsupportedEncodingException | RuntimeException e) {
			e.printStackTrace();
		}
		Intent notificationIntent = new Intent(getApplicationContext(), CustomUnityPlayerActivity.class);
		// The decoded title is passed in two argument positions and the alert text in the last
		// one.
		CNotification.AddNotification(getApplicationContext(), notificationIntent, noticeId, R.drawable.app_icon, title, title, alert);			//push reciever received push message
	}

	@Override
	protected void onRegistered(Context context, String regid) {
		Log.d(tag, "onRegistered, regid : "+regid);
		// Forwards the new registration id to the game's platform layer.
		CustomUnityPlayerActivity.osPlatform.SendPushRegistration(regid);
	}

	@Override
	protected void onUnregistered(Context context, String regid) {
		Log.d(tag, "onUnregistered, regid : "+regid);
	}
	
	// Returns the GCM project number.
	public static String getProjectID() {
		return PROJECT_ID;
	}

}
