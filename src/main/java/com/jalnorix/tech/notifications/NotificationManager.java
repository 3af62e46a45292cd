/*
 * Schedules and cancels local notifications for Unity by setting wall-clock alarms that later
 * broadcast to the receiver class named in the app's manifest meta-data. Both methods first
 * resolve that class into the shared sAlarmReceiver, and they return silently if it cannot be
 * found. The id passed in is used as the PendingIntent request code, so passing the same id to
 * cancelLocalNotifications targets that alarm.
 */
package com.jalnorix.tech.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public final class NotificationManager {

    /**
     * The receiver class is cached across calls. It stays null, and the lookup is tried again on
     * the next call, when the meta-data entry is missing or names a class that cannot be loaded.
     */
    static Class sAlarmReceiver;

    public static void scheduleLocalNotification(int seconds, int id, String text) {
        Activity activity = UnityPlayer.currentActivity;

        // We try to find our registered receiver, named in the application meta-data.
        if (sAlarmReceiver == null) {
            try {
                ApplicationInfo appInfo = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                String alarmReceiverClassName = appInfo.metaData.getString("com.jalnorix.tech.notifications.AlarmReceiver");

                sAlarmReceiver = Class.forName(alarmReceiverClassName);
            } catch (Exception e) {
                // Any failure here, such as a missing metaData bundle or an unknown class name,
                // disables scheduling for this call only.
                sAlarmReceiver = null;
            }
        }

        if (sAlarmReceiver == null)
            return;

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(activity, sAlarmReceiver);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("notification.text", text);
        // Using id as the request code keeps alarms apart. Scheduling twice with id 5 replaces the
        // first alarm and its text through FLAG_UPDATE_CURRENT, while alarms with ids 5 and 6 both
        // stay set.
        PendingIntent pending = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        // The delay is counted from now on the wall clock, so seconds = 3600 fires about an hour
        // later. RTC_WAKEUP wakes the device if it is asleep.
        calendar.add(Calendar.SECOND, seconds);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
    }

    public static void cancelLocalNotifications(int[] ids) {
        Activity activity = UnityPlayer.currentActivity;

        // This is the same code as scheduleLocalNotification but with the cancel in the middle
        if (sAlarmReceiver == null) {
            try {
                ApplicationInfo appInfo = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                String alarmReceiverClassName = appInfo.metaData.getString("com.jalnorix.tech.notifications.AlarmReceiver");

                sAlarmReceiver = Class.forName(alarmReceiverClassName);
            } catch (Exception e) {
                sAlarmReceiver = null;
            }
        }

        if (sAlarmReceiver == null)
            return;

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // An empty array cancels nothing.
        for (int id : ids) {
            Intent intent = new Intent(activity, sAlarmReceiver);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            //  In order to identify it we need to construct a similar intent
            PendingIntent pending = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(pending);
        }
    }
}
