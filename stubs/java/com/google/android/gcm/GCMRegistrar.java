package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library and GCM's server, which can't be had here. It keeps
 * the app's registration id in its own preferences; register() makes a new random id and hands it
 * to the app as GCM does, by starting the app's GCMIntentService with a registration intent.
 */
public final class GCMRegistrar {
	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";
	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "gcm-" + UUID.randomUUID();
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
		context.startService(intentServiceIntent(context, INTENT_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	/** An intent for the app's GCMIntentService, named after the app's package as GCM names it. */
	public static Intent intentServiceIntent(Context context, String action) {
		return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
	}

	/** A GCM message as GCM delivers it: the sender's data as URL-encoded extras. */
	public static Intent messageIntent(Context context, String title, String alert) {
		return intentServiceIntent(context, INTENT_MESSAGE).putExtra("title", title).putExtra("alert", alert);
	}
}
