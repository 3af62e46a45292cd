/*
 * Robolectric tests for local notifications. Scheduling sets one RTC_WAKEUP alarm per id, and
 * firing that alarm posts the notification. Cancelling removes alarms by id. Alarms are inspected
 * and fired through ShadowAlarmManager.
 */
package com.jalnorix.tech.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.zalrivik.bravelandbattles.UnityHost;
import com.zalrivik.bravelandbattles.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void firedAlarmShowsTheTextOnTheGeneralChannelAndOpensMainActivity() {
        MainActivity activity = UnityHost.launch();
        // Schedules a notification 3600 seconds ahead with id 7.
        NotificationManager.scheduleLocalNotification(3600, 7, "Your army is ready");

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The delay is in seconds, so 3600 must land more than 3,590,000 ms ahead, leaving 10
        // seconds of slack for elapsed time.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 3590 * 1000L);
        alarms(activity).fireAlarm(alarm);
        UnityHost.messages();

        android.app.NotificationManager system = (android.app.NotificationManager)
                activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification is found under id 0.
        Notification notification = shadowOf(system).getNotification(0);
        assertEquals("Your army is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Braveland Heroes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("general", notification.getChannelId());
        // The small icon must be the drawable named notification_small, and a large icon must be
        // set.
        assertEquals(activity.getResources().getIdentifier("notification_small", "drawable", activity.getPackageName()),
                notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens MainActivity with this data URI.
        assertEquals("braveland-battles:local-notification", tap.getDataString());
    }

    @Test
    public void schedulingAnIdAgainReplacesItAndCancelRemovesTheGivenIds() {
        MainActivity activity = UnityHost.launch();
        NotificationManager.scheduleLocalNotification(60, 1, "first");
        NotificationManager.scheduleLocalNotification(60, 2, "second");
        // Scheduling id 1 again replaces its alarm, so three alarms remain, for ids 1, 2 and 3.
        NotificationManager.scheduleLocalNotification(120, 1, "first again");
        NotificationManager.scheduleLocalNotification(60, 3, "third");
        assertEquals(3, alarms(activity).getScheduledAlarms().size());

        NotificationManager.cancelLocalNotifications(new int[] {1, 3});

        List<String> left = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms(activity).getScheduledAlarms()) {
            // Each alarm's PendingIntent carries the id as its request code and the text under
            // notification.text.
            left.add(shadowOf(alarm.operation).getRequestCode() + " "
                    + shadowOf(alarm.operation).getSavedIntent().getStringExtra("notification.text"));
        }
        assertEquals(List.of("2 second"), left);
    }
}
