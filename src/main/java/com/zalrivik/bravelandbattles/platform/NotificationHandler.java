/*
 * Turns each Azure Notification Hubs push bundle into a system notification. onReceive picks out
 * the text and header. sendNotification targets the package's UnityPlayerNativeActivity and posts
 * on the "general" channel, with icons and title from Extras.configureNotification.
 */
package com.zalrivik.bravelandbattles.platform;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

// Intercepts Azure push notifications to allow us to customise the notification
public final class NotificationHandler extends NotificationsHandler
{
	@Override
	public void onReceive(Context context, Bundle bundle)
	{
		// The text comes in "message", falling back to "msg"
		String message = bundle.getString("message");
		// An empty "message" also triggers the fallback. When neither key is present, the body is
		// "".
		if (message == null || message.length() == 0)
		{
			message = bundle.getString("msg");
		}
		message = message != null ? message : "";
		
		// "hdr" may be missing. configureNotification then uses the title prefix alone.
		String subject = bundle.getString("hdr");
		sendNotification(context, subject, message);
	}
	
	private void sendNotification(Context context, String subject, String message)
	{
		Class<?> activity = null;
		try
		{
			// The target class is looked up by name under the package name; package a.b gives
			// a.b.UnityPlayerNativeActivity.
			activity = Class.forName(context.getPackageName() + ".UnityPlayerNativeActivity");
		}
		catch(ClassNotFoundException ex)
		{
			// Do nothing
		}
		Intent intent = new Intent(context, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setData(Uri.fromParts("braveland-battles", "push-notification", null));
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel notificationChannel = new NotificationChannel("general", "General", importance);     
			notificationChannel.setDescription("General game notifications");
			notificationManager.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general")
				.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
				.setContentText(message);
		Extras.configureNotification(subject, context, builder);
		builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT));
		Notification notification = builder.build();

		notification.flags |= Notification.FLAG_AUTO_CANCEL;	
		// Posting under NotificationSettings.NotificationId replaces any notification still shown
		// with that id.
		notificationManager.notify(NotificationSettings.NotificationId, notification);

	}
}
