/*
 * Builds and posts one notification whose tap launches the given intent and then dismisses the
 * notification. On Android O and later a "push" channel is created first, because builders there
 * need a channel id. Earlier releases use the builder without a channel.
 */
package com.ralnomex.chachacha;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the push notifications; a tap opens the given intent and clears the notification.
 */
public class CNotification {
	private static final String CHANNEL_ID = "push";

	public static void AddNotification(Context context, Intent intent, int id, int icon, String ticker, String title,
			String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The id is both the PendingIntent request code and the notification id. Posting again
		// with the same id replaces that notification, and FLAG_UPDATE_CURRENT refreshes the
		// extras of its intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setContentIntent(contentIntent).setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
