/*
 * Turns a broadcast into a status-bar notification. onReceive builds an intent for the activity a
 * subclass names and makes sure the "general" channel exists. It sets the text from the
 * "notification.text" extra, lets the subclass adjust the builder and then posts the notification.
 */
package com.jalnorix.tech.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

public abstract class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent bundle) {
        Intent intent = new Intent(context, getTargetActivityClass());
        configureIntent(intent);

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 on. Creating a channel with an id that already
        // exists does not add a second one, so it is safe to run this on every broadcast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("general", "General", importance);
            channel.setDescription("General game notifications");
            notificationManager.createNotificationChannel(channel);
        }

        // Now we need to construct a resulting notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general")
                .setContentText(bundle.getStringExtra("notification.text"))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        configureNotification(context, builder);

        // This is set after configureNotification, so a subclass hook cannot replace the tap
        // action. FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The id is fixed at 0, so each new notification replaces one still shown by this
        // receiver.
        notificationManager.notify(0, notification);
    }

    protected abstract Class getTargetActivityClass();

    protected void configureNotification(Context context, NotificationCompat.Builder builder) {
    }

    protected void configureIntent(Intent intent) {
    }
}
