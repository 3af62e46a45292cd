/*
 * Receives Firebase Cloud Messaging data messages and turns each into a system notification that
 * reopens MainActivity with a fixed push-notification URI. Title and body come from the message's
 * data values, and icons and the title prefix come from Extras.configureNotification. On Android O
 * and later, the "general" channel is created before each notification is posted to it. The static
 * ctx is set both by Extras.registerWithAzureNotificationHub, through
 * createChannelAndHandleNotifications, and by sendNotification itself.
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
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

public class FirebaseService extends FirebaseMessagingService
{
    // Builds a notification from the message's data values.
    @Override
    public void onMessageReceived(RemoteMessage message) 
    {
        Map<String, String> data = message.getData();

        // Values are taken in the map's iteration order, not by key. With two or three values, the
        // first is the title and the second the body; a third is ignored. Otherwise the first
        // value, or "" when there is none, is the body and the title falls back to the bare default.
        if (data.size() == 2) 
        {
            Iterator<String> iterator = message.getData().values().iterator();
            String title = iterator.next();
            String body = iterator.next();
            sendNotification(title, body);
        }
        else if (data.size() == 3) 
        {
            Iterator<String> iterator = message.getData().values().iterator();
            String title = iterator.next();
            String body = iterator.next();
            sendNotification(title, body);
        }
        else // Default msg
        {
            Iterator<String> iterator = message.getData().values().iterator();
            String body = iterator.hasNext() ? iterator.next() : "";
            sendNotification("", body);
        }
    }

    /**
     * Notifications are posted with NOTIFICATION_ID, so a new push replaces one still on screen.
     * The channel constants are not used, because the channel is created under the literal
     * "general" id.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "nh-demo-channel-id";   
    public static final String NOTIFICATION_CHANNEL_NAME = "Notification Hubs Demo Channel";
    public static final String NOTIFICATION_CHANNEL_DESCRIPTION = "Notification Hubs Demo Channel";
    public static final int NOTIFICATION_ID = 100;
    
    private NotificationManager mNotificationManager;   
    NotificationCompat.Builder builder;
    private String TAG = "FirebaseService";
    /**
     * Shared static context. sendNotification sets it to the service instance and
     * createChannelAndHandleNotifications sets it to an application context; whichever runs last
     * wins.
     */
    static Context ctx;

	/**
	 * The tap intent clears activities above MainActivity and carries the
	 * braveland-battles:push-notification URI. When that intent starts the activity,
	 * Extras.getIntentData can report this URI to Unity. FLAG_ONE_SHOT lets the pending intent
	 * fire only once, and FLAG_AUTO_CANCEL removes the notification when it is tapped.
	 */
	private void sendNotification(String subject, String body) 
	{
        ctx = this;

        Intent intent = new Intent(ctx, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(Uri.fromParts("braveland-battles", "push-notification", null));
        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists only updates its name and description, so running
        // this for each notification still leaves a single "general" channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("general", "General", importance);
            notificationChannel.setDescription("General game notifications");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "general")
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setContentText(body);
        Extras.configureNotification(subject, ctx, builder);
        builder.setContentIntent(PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_ONE_SHOT));
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;		
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Only stores the context; the channel itself is created in sendNotification.
     */
    public static void createChannelAndHandleNotifications(Context context) 
    {
        ctx = context;
    }
}
