/*
 * Callbacks run on the main thread inside onStartCommand here, not on a worker thread as in the
 * library's IntentService, and the sender ids are ignored.
 */
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Google's GCM client library: turns each intent that GCM starts the service with
 * into one callback, on the main thread.
 */
public abstract class GCMBaseIntentService extends Service {
	protected GCMBaseIntentService(String... senderIds) {
	}

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
		if (GCMRegistrar.INTENT_MESSAGE.equals(intent.getAction())) {
			onMessage(context, intent);
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_ERROR)) {
			onError(context, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
		} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
			onUnregistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
		} else {
			onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
