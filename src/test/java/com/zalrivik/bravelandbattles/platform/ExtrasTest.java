/*
 * Calls the static Extras entry points that Unity's scripts use, both with no current Unity
 * activity and after UnityHost launches MainActivity. It checks their return values, what they
 * store, and the messages logged for Unity. Broadcasts go through the application so the
 * registered receivers run. UnityHost.messages idles the main looper before reading the log, so
 * work posted to the main thread is counted. Tests that depend on UnityPlayer.currentActivity set
 * it themselves at their start.
 */
package com.zalrivik.bravelandbattles.platform;

import static com.zalrivik.bravelandbattles.UnityHost.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;

import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;
import com.zalrivik.bravelandbattles.UnityHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * This is the install referrer broadcast's action; sending it reaches the receivers registered
     * for it.
     */
    private static final String REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutAnActivityEntryPointsAnswerTheirEmptyValues() {
        // With the current activity cleared, every call below runs with no context: getters answer
        // an empty string, null, false or the shared dummy object, and setters leave nothing to
        // read back.
        UnityPlayer.currentActivity = null;
        assertSame(Utilities.getDummyNull(), Extras.getIntentData());
        assertEquals("", Extras.getAndroidID());
        assertNull(Extras.getReferrer());
        Extras.setPipMode(true);
        assertFalse(Extras.getPipMode());
        Extras.saveSalt("pepper");
        assertFalse(Extras.hasSalt());
        assertEquals("", Extras.getSalt());
        Extras.setTimeData("{}");
        assertEquals("", Extras.getTimeData());
        // Even with no context, the init call sends one completion message, with NULL_CONTEXT as
        // its outcome.
        Extras.installReferrerInit();
        assertEquals(List.of("PlatformExtras._PP_ReferrerInitComplete(NULL_CONTEXT)"), UnityHost.messages());
    }

    @Test
    public void launchDataIsTheLaunchIntentsActionAndData() {
        UnityHost.launch();
        Object data = Extras.getIntentData();
        // Robolectric's launch intent has ACTION_MAIN and no data URI, and the data field then
        // reads as an empty string rather than null.
        assertEquals(Intent.ACTION_MAIN, field(data, "action"));
        assertEquals("", field(data, "data"));
    }

    @Test
    public void installReferrerBroadcastIsStoredSentToUnityAndHandedToAdjust() {
        UnityHost.launch();
        // Two broadcasts must both be ignored: one sent straight to InstallReferrerReceiver under
        // another action, and a referrer broadcast without a referrer extra. Nothing reaches Unity
        // and no referrer is stored.
        app().sendBroadcast(new Intent("other.ACTION").putExtra("referrer", "ignored")
                .setClass(app(), com.zalrivik.bravelandbattles.InstallReferrerReceiver.class));
        app().sendBroadcast(new Intent(REFERRER));
        assertTrue(UnityHost.messages().isEmpty());
        assertNull(Extras.getReferrer());

        // A referrer extra is relayed three ways: one message to Unity, the value getReferrer
        // answers, and the raw_referrers entry in the adjust_preferences file.
        app().sendBroadcast(new Intent(REFERRER).putExtra("referrer", "utm_source=ads"));
        assertEquals(List.of("PlatformExtras._PP_ReferrerReceived(utm_source=ads)"), UnityHost.messages());
        assertEquals("utm_source=ads", Extras.getReferrer());
        assertTrue(app().getSharedPreferences("adjust_preferences", 0).getString("raw_referrers", "")
                .contains("utm_source=ads"));
    }

    @Test
    public void installReferrerInitReportsTheClientsOutcome() {
        UnityHost.launch();
        Extras.installReferrerInit();
        // No Play Store here: the real client finds no referrer service.
        assertEquals(List.of("PlatformExtras._PP_ReferrerInitComplete(FEATURE_NOT_SUPPORTED)"), UnityHost.messages());
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void extraDataIsTheSystemLocale() {
        Object data = Extras.getExtraData();
        assertEquals("fr", field(data, "systemLanguage"));
        assertEquals("CA", field(data, "systemCountry"));
    }

    @Test
    public void timeDataIsStoredAndTheReceiversActOnlyAsTheirActivityStateSays() throws Exception {
        MainActivity activity = UnityHost.launch();
        // getTimeElapsed is elapsed realtime in seconds, so it is compared with elapsedRealtime
        // divided by 1000, within half a millisecond.
        assertEquals(SystemClock.elapsedRealtime() / 1000.0, Extras.getTimeElapsed(), 0.0005);
        Extras.setTimeData("{\"timestamps\":[1,2],\"battles\":3}");
        // With an activity present, the boot broadcast sends no Unity message, the time change
        // sends exactly one, and the stored time data stays as set.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(List.of("PlatformExtras._PP_TimeChanged()"), UnityHost.messages());
        assertEquals("{\"timestamps\":[1,2],\"battles\":3}", Extras.getTimeData());

        UnityPlayer.currentActivity = null;
        // With no activity, the message count stays at one. Instead, as the checks below show,
        // these broadcasts rewrite the stored time data.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals(1, UnityHost.messages().size());
        // The activity is put back before reading, because getTimeData answers empty without one.
        UnityPlayer.currentActivity = activity;
        JSONObject root = new JSONObject(Extras.getTimeData());
        assertEquals(3, root.getInt("battles"));
        // The rewrite keeps other keys such as battles and drops timestamps. It adds lastTime as a
        // local timestamp with milliseconds and zone offset, and lastElapsed in the same seconds
        // as getTimeElapsed.
        assertFalse(root.has("timestamps"));
        assertTrue(root.getString("lastTime").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d{4}"));
        assertEquals(Extras.getTimeElapsed(), root.getDouble("lastElapsed"), 0.0005);

        // Setting an empty string or null leaves getTimeData answering empty; x is set in between
        // so the null call has a value to clear.
        Extras.setTimeData("");
        assertEquals("", Extras.getTimeData());
        Extras.setTimeData("x");
        Extras.setTimeData(null);
        assertEquals("", Extras.getTimeData());
    }

    @Test
    public void pipIdsSaltAndSenderIdComeFromTheActivity() {
        MainActivity activity = UnityHost.launch();
        Extras.setPipMode(true);
        // The PiP flag is checked through the activity's own isPipModeEnabled as well as through
        // getPipMode.
        assertTrue(activity.isPipModeEnabled());
        Extras.setPipMode(false);
        assertFalse(Extras.getPipMode());

        // Robolectric's secure settings provider lets the test choose the Android id that
        // getAndroidID must return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", Extras.getAndroidID());
        // The advertising id is sent to Unity instead of being returned. The pattern accepts any
        // 36-character lowercase hex UUID because AdvertisingIdClient makes a random one per
        // process.
        Extras.getGoogleAdvertisementId();
        assertTrue(UnityHost.messages().get(0).matches("PlatformExtras\\._ReportGoogleAdid\\([0-9a-f-]{36}\\)"));

        // The salt starts absent, saveSalt stores it and deleteSalt removes it; after that getSalt
        // answers an empty string.
        assertFalse(Extras.hasSalt());
        Extras.saveSalt("pepper");
        assertTrue(Extras.hasSalt());
        assertEquals("pepper", Extras.getSalt());
        Extras.deleteSalt();
        assertFalse(Extras.hasSalt());
        assertEquals("", Extras.getSalt());

        assertEquals("000000000000", NotificationSettings.getSenderId(activity));
    }

    @Test
    public void debugTextExpandsArraysAndNestedBundles() {
        Bundle inner = new Bundle();
        inner.putStringArray("names", new String[] {"x", "y"});
        Bundle bundle = new Bundle();
        bundle.putInt("a", 1);
        bundle.putIntArray("b", new int[] {2, 3});
        bundle.putBundle("c", inner);
        bundle.putBundle("d", new Bundle());
        // bundleToString writes Bundle[...] and expands int arrays, string arrays and nested
        // bundles, empty ones included. Entries are matched with contains because Bundle does not
        // promise a key order.
        String text = Extras.bundleToString(bundle);
        assertTrue(text, text.startsWith("Bundle[") && text.endsWith("]"));
        for (String entry : new String[] {"a=1", "b=[2, 3]", "c=Bundle[names=[x, y]]", "d=Bundle[]"}) {
            assertTrue(text, text.contains(entry));
        }
        // Null gives Bundle[null] for a bundle but null for an intent; an intent prints as its own
        // toString followed by its extras in bundle form.
        assertEquals("Bundle[null]", Extras.bundleToString(null));
        assertNull(Extras.intentToString(null));
        Intent intent = new Intent("game.OPEN").putExtra("a", 1);
        assertEquals(intent + " Bundle[a=1]", Extras.intentToString(intent));
    }
}
