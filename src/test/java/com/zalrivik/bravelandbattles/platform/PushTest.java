/*
 * Covers push notifications. Extras.registerWithAzureNotificationHub starts
 * RegistrationIntentService, which registers with the first configured hub and keeps that hub's
 * token, tags, settings version and registration id in the braveland preferences.
 * InstanceIDService starts a forced registration when the token refreshes. FirebaseService turns a
 * data message into one notification. Service methods are called directly on Robolectric-built
 * instances, and restoreHub undoes the registration test's changes to the shared hub config after
 * every test.
 */
package com.zalrivik.bravelandbattles.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;
import com.zalrivik.bravelandbattles.AzureNotificationsConfig;
import com.zalrivik.bravelandbattles.UnityHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The hub config is one shared static object, so its connection string is captured at class
     * load for restoreHub to put back.
     */
    private static final NotificationSettings HUB = AzureNotificationsConfig.CONFIGS[0];
    private static final String CONNECTION = HUB.connectionString;

    @After
    public void restoreHub() {
        // configVersion goes back to 1, the version the registration test expects at its start.
        HUB.configVersion = 1;
        HUB.connectionString = CONNECTION;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("braveland", Context.MODE_PRIVATE);
    }

    /**
     * Runs the service on the intent as the framework would, and gives the hub's registration id.
     */
    private static String run(Intent intent) {
        // onHandleIntent runs synchronously on the test thread, so the stored id can be read right
        // away; null means no id is stored.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(intent);
        return prefs().getString(HUB.id + "RegistrationID", null);
    }

    @Test
    public void registrationStoresEachHubsStateAndRegistersAgainOnlyWhenSomethingChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no current activity, registering starts no service.
        UnityPlayer.currentActivity = null;
        Extras.registerWithAzureNotificationHub("red,blue");
        assertNull(shadowOf(app).getNextStartedService());
        UnityHost.launch();
        // A global azureConfigVersion is planted so the test can check that the service removes it
        // once per-hub versions are stored.
        prefs().edit().putInt("azureConfigVersion", 1).apply();
        Extras.registerWithAzureNotificationHub("red,blue");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("red,blue", started.getStringExtra("azureTags"));

        // The first run stores the Firebase token, the tags and the hub's version. Running the
        // same intent again keeps the same id, so when nothing has changed there is no new
        // registration.
        String first = run(started);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                prefs().getString(HUB.id + "RegistrationToken", null));
        assertEquals("red,blue", prefs().getString(HUB.id + "RegistrationTags", null));
        assertEquals(1, prefs().getInt(HUB.id + "SettingsVersion", 0));
        assertFalse(prefs().contains("azureConfigVersion"));
        assertEquals(first, run(started));

        // A force flag, a change of tags, or a raised configVersion each produces a new id, while
        // repeating the retag intent with nothing else changed keeps the id.
        String forced = run(new Intent(started).putExtra("azureForceRegistration", true));
        assertNotEquals(first, forced);
        Intent retag = new Intent(started).putExtra("azureTags", "green");
        String retagged = run(retag);
        assertNotEquals(forced, retagged);
        assertEquals(retagged, run(retag));
        HUB.configVersion = 2;
        assertNotEquals(retagged, run(retag));
        assertEquals(2, prefs().getInt(HUB.id + "SettingsVersion", 0));

        // With an unparsable connection string, a forced run ends with no id stored, so the
        // earlier id is gone too.
        HUB.connectionString = "not a connection string";
        assertNull(run(new Intent(started).putExtra("azureForceRegistration", true)));
    }

    @Test
    public void aTokenRefreshForcesRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        // onTokenRefresh starts RegistrationIntentService with the force flag set, so unchanged
        // stored state cannot make it skip registering.
        Robolectric.buildService(InstanceIDService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("azureForceRegistration", false));
    }

    private static Notification receive(String... values) {
        // Values become data entries keyed k0, k1 and so on, in order.
        Map<String, String> data = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            data.put("k" + i, values[i]);
        }
        Robolectric.buildService(FirebaseService.class).create().get().onMessageReceived(new RemoteMessage(data));
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // receive runs several times in one test and the count stays at one, so each push replaces
        // the previous notification under id 100.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void aPushShowsOneNotificationTitledByItsValuesThatOpensMainActivity() {
        // With two values, the first becomes the title after the Braveland Heroes prefix and the
        // second becomes the text. The notification uses the general channel, and tapping it opens
        // MainActivity with a fixed data URI.
        Notification notification = receive("Siege", "The castle is under attack");
        assertEquals("Braveland Heroes: Siege", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The castle is under attack", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("general", notification.getChannelId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("braveland-battles:push-notification", tap.getDataString());

        // Values past the second are ignored. A single value becomes the text under the bare
        // title, and no values still give a notification with that title.
        notification = receive("Siege", "Defend", "ignored");
        assertEquals("Defend", notification.extras.getString(Notification.EXTRA_TEXT));
        notification = receive("Come back");
        assertEquals("Braveland Heroes", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Braveland Heroes", receive().extras.getString(Notification.EXTRA_TITLE));
    }
}
