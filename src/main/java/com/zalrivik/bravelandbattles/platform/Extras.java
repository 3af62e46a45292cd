/*
 * Exposes static bridge methods that the Unity side calls to read launch intent data, locale,
 * elapsed time, the Android and advertising ids and install referrers, to keep small strings in
 * private shared preferences, and to run Google and Play Games sign-in. Most methods take their
 * context from UnityPlayer.currentActivity and return an empty or null value, or do nothing, when
 * no activity is current. Results that arrive asynchronously go back to Unity through
 * UnitySendMessage to the UNITY_OBJECT game object, each under its own method name. The install
 * referrer client and the picture-in-picture flag sit in static fields shared between calls, so
 * installReferrerInit must run before the referrer listener can use the client.
 */
package com.zalrivik.bravelandbattles.platform;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

// Wraps extra Android APIs and feeds their data to Unity
public final class Extras
{
    /**
     * Game object that receives every UnitySendMessage call in this class and the sign-in result
     * sent from MainActivity.
     */
    public static final String UNITY_OBJECT = "PlatformExtras";

    /**
     * Preferences file and key holding the salt string; hasSalt, saveSalt, getSalt and deleteSalt
     * all address this single entry.
     */
    public static final String SALT_FILE = "SALT";
    public static final String SALT_NAME = "KEY";

    /**
     * Request code that startSignInIntent passes to startActivityForResult;
     * MainActivity.onActivityResult matches on it to pick out the sign-in result.
     */
    public static final int RC_SIGN_IN = 1100;

    /**
     * Set from Unity through setPipMode and read by MainActivity.isPipModeEnabled. It is held only
     * in memory, so it starts as false in each new process.
     */
    private static boolean s_pipMode;

    /**
     * The launch intent's action and data string are returned as an anonymous object with public
     * fields, so the receiver can read them by name. A null part becomes "". With no activity or
     * no intent, Utilities.getDummyNull() is returned instead.
     */
    public static Object getIntentData()
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            return Utilities.getDummyNull();
        }
        Intent launchIntent = activity.getIntent();
        if (launchIntent == null)
        {
            return Utilities.getDummyNull();
        }

        final String iAction = launchIntent.getAction();
        final String iData = launchIntent.getDataString();

        return new Object()
        {
            public String action = iAction != null ? iAction : "";
            public String data = iData != null ? iData : "";
        };
    }

    /**
     * Reads the referrer string that reportInstallReferrer stored. Returns null when no activity
     * is current, when nothing was stored, or when the preferences read throws.
     */
    public static String getReferrer()
    {
        Context activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            return null;
        }
        try
        {
            SharedPreferences storage = activity.getSharedPreferences("braveland", Context.MODE_PRIVATE);
            return storage.getString("referrer", null);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * The locale comes from the system resources, not the app's, so the values follow the device
     * setting. For example, a device set to French in Canada gives systemLanguage "fr" and
     * systemCountry "CA".
     */
    public static Object getExtraData()
    {
        final Locale systemLocale = Resources.getSystem().getConfiguration().locale;
        return new Object()
        {
            public String systemLanguage = systemLocale != null ? systemLocale.getLanguage() : "";
            public String systemCountry = systemLocale != null ? systemLocale.getCountry() : "";
        };
    }

    /**
     * Created by installReferrerInit and read by the listener below. Each call to
     * installReferrerInit replaces it.
     */
    private static InstallReferrerClient _referrerClient;

    /**
     * Gets the result of startConnection and sends one outcome string to _PP_ReferrerInitComplete:
     * the referrer URL on success, otherwise EXCEPTION, FEATURE_NOT_SUPPORTED or
     * SERVICE_UNAVAILABLE. Any other response code sends nothing.
     */
    private static InstallReferrerStateListener _installReferrerStateListener = new InstallReferrerStateListener()
    {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode)
        {
            switch (responseCode)
            {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    // Connection established.

                    try
                    {
                        ReferrerDetails response = _referrerClient.getInstallReferrer();

                        String referrerUrl = response.getInstallReferrer();
                        long referrerClickTime = response.getReferrerClickTimestampSeconds();
                        long appInstallTime = response.getInstallBeginTimestampSeconds();

                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_PP_ReferrerInitComplete", referrerUrl);
                        // The connection is closed after the read, whether it succeeds or throws.
                        _referrerClient.endConnection();
                    }
                    catch (RemoteException e)
                    {
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_PP_ReferrerInitComplete", "EXCEPTION");
                        _referrerClient.endConnection();
                    }
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    // API not available on the current Play Store app.
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_PP_ReferrerInitComplete", "FEATURE_NOT_SUPPORTED");
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    // Connection couldn't be established.
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_PP_ReferrerInitComplete", "SERVICE_UNAVAILABLE");
                    break;
            }
        }

        @Override
        public void onInstallReferrerServiceDisconnected()
        {
            // Reconnect right away when the service drops.
            if (_referrerClient != null)
            {
                _referrerClient.startConnection(_installReferrerStateListener);
            }
        }
    };


    /**
     * Milliseconds since boot, including deep sleep, are turned into seconds; 90500 ms becomes
     * 90.5. Unlike wall-clock time, the user cannot change this value.
     */
    public static double getTimeElapsed()
    {
        return SystemClock.elapsedRealtime() * 0.001;
    }

    /**
     * Passes the application context to the Context overload. Returns "" when no activity is
     * current or when nothing was stored.
     */
    public static String getTimeData()
    {
        if (UnityPlayer.currentActivity == null)
        {
            // BB prevent crash:
            return "";
        }
        return getTimeData(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * Takes its context directly, so it also works where no Unity activity exists. A missing "td"
     * entry yields "".
     */
    static String getTimeData(Context context)
    {
        SharedPreferences storage = context.getSharedPreferences("braveland", Context.MODE_PRIVATE);
        return storage.getString("td", "");
    }

    /**
     * Stores the string under "td" through the Context overload. Without a current activity the
     * call does nothing.
     */
    public static void setTimeData(String data)
    {
        if (UnityPlayer.currentActivity == null)
        {
            // BB prevent crash:
            return;
        }
        setTimeData(data, UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * The flag changes only while an activity is current. Without one the call is ignored and the
     * previous value stays.
     */
    public static void setPipMode(boolean onOff)
    {
        if (UnityPlayer.currentActivity == null)
        {
            // BB prevent crash:
            return;
        }
        s_pipMode = onOff;
    }

    public static boolean getPipMode()
    {
        return s_pipMode;
    }

    /**
     * A null or empty string removes the entry instead of storing "", so getTimeData returns its
     * "" default in both cases. apply() writes to disk asynchronously, but later reads in this
     * process see the change at once.
     */
    static void setTimeData(String data, Context context)
    {
        if (data == null || data.length() == 0)
        {
            context.getSharedPreferences("braveland", Context.MODE_PRIVATE).edit().remove("td").apply();
        }
        else
        {
            context.getSharedPreferences("braveland", Context.MODE_PRIVATE).edit().putString("td", data).apply();
        }
    }

    /**
     * Returns true only for SUCCESS. Any other status counts as unavailable, including ones the
     * user could resolve by updating Play Services.
     */
    private static boolean checkPlayServices()
    {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            Log.i("BB", "This device is not supported by Google Play Services.");
            return false;
        }
        return true;
    }

    // Starts the push registration service with the given tags
    public static void registerWithAzureNotificationHub(String pushServerToken)
    {
        // First stores the application context in FirebaseService. Then, only when Play Services
        // is available, it starts RegistrationIntentService with the token in the "azureTags"
        // extra. A null token is sent as "".
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            return;
        }
        FirebaseService.createChannelAndHandleNotifications(activity.getApplicationContext());
        if (checkPlayServices())
        {
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            intent.putExtra("azureTags", pushServerToken != null ? pushServerToken : "");
            activity.startService(intent);
        }
    }

    /**
     * Handles an INSTALL_REFERRER broadcast. The referrer extra is saved with commit(), which
     * writes synchronously, so getReferrer can read it later. Every exception in the try block is
     * swallowed. Unity hears about the referrer only when one was read, and it is still told if
     * the write threw after the read.
     */
    protected static void reportInstallReferrer(Context context, Intent intent)
    {
        String referrer = null;
        try
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if (action.equals("com.android.vending.INSTALL_REFERRER"))
                {
                    referrer = intent.getStringExtra("referrer");
                    if (referrer != null)
                    {
                        SharedPreferences storage = context.getSharedPreferences("braveland", Context.MODE_PRIVATE);
                        storage.edit().putString("referrer", referrer).commit();
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        if (referrer != null)
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_PP_ReferrerReceived", referrer);
        }
    }

    /**
     * Looks up the drawables named notification_large and notification_small at run time and sets
     * them as the icons. The title is a fixed prefix; a non-empty subject such as "Event" is added
     * after ": ", while a null or empty subject leaves the prefix alone.
     */
    public static void configureNotification(String subject, Context context, NotificationCompat.Builder builder)
    {
        int identifierLarge = context.getResources().getIdentifier("notification_large", "drawable", context.getPackageName());
        int identifierSmall = context.getResources().getIdentifier("notification_small", "drawable", context.getPackageName());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), identifierLarge));
        builder.setSmallIcon(identifierSmall);
        String contentTitle = subject != null && subject.length() > 0 ? ("Braveland Heroes: " + subject) : "Braveland Heroes";
        builder.setContentTitle(contentTitle);
    }
	
    /**
     * There are three outcomes: "" when no activity is current, null when the lookup throws, and
     * otherwise whatever Settings.Secure returns for ANDROID_ID.
     */
    public static String getAndroidID() 
	{
        Context context = UnityPlayer.currentActivity;
        if (null != context)
		{
			try
			{
				ContentResolver resolver = context.getContentResolver();
				return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
			}
			catch(Exception e)
			{
				return null;
			}
		}
		return "";
    }
	
    /**
     * The advertising-id lookup blocks on Play Services and throws IllegalStateException on the
     * main thread, so callers must run this off it. Each caught failure is printed and leaves
     * adInfo null. The NullPointerException catch then leaves advertisingId null. Whatever the
     * outcome, _ReportGoogleAdid is sent, possibly with null.
     */
    public static void getGoogleAdvertisementId() 
	{
        AdvertisingIdClient.Info adInfo = null;

        try 
		{
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
		}
        catch (GooglePlayServicesNotAvailableException e) 
		{
            e.printStackTrace();
        }
        catch (GooglePlayServicesRepairableException e) 
		{
            e.printStackTrace();
        }
        catch (IOException e) 
		{
            e.printStackTrace();
        }

        String advertisingId = null;
        try 
		{
            advertisingId = adInfo.getId();
        }
        catch (NullPointerException e) 
		{
            e.printStackTrace();
        }

        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportGoogleAdid", advertisingId);
    }

    /**
     * If a Google account is already signed in, success goes to _ReportSignIn at once. Otherwise
     * the Play Games authentication check runs, and it reports only a positive result.
     */
    public static void googlePlaySignIn()
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            return;
        }

        if (!isSignedIn(activity))
        {
            // Not signed in yet: try a silent sign-in
            signInSilently(activity);
        }
        else
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", "");
        }
    }

    // Connects to the install referrer service; the result is reported to Unity
    public static void installReferrerInit()
    {
        // A new client is built on each call and stored in _referrerClient before connecting,
        // because the listener reads that static field. Without an activity, Unity gets
        // NULL_CONTEXT instead.
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null)
        {
            _referrerClient = InstallReferrerClient.newBuilder(activity).build();
            _referrerClient.startConnection(_installReferrerStateListener);
        }
        else
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_PP_ReferrerInitComplete", "NULL_CONTEXT");
        }
    }

    /**
     * Uses the same signed-in check as googlePlaySignIn, but when nobody is signed in it opens the
     * interactive sign-in screen with the default games options. The outcome comes back to
     * MainActivity.onActivityResult under RC_SIGN_IN.
     */
    public static void startSignInIntent()
    {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            return;
        }

        if (!isSignedIn(activity))
        {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            Intent intent = signInClient.getSignInIntent();
            activity.startActivityForResult(intent, RC_SIGN_IN);
        }
        else
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", "");
        }
    }

    /**
     * Asks Play Games for server-side access with forceRefreshToken set to false. On success the
     * returned code goes to _Report_AccessToken. On failure a fixed string goes there instead, so
     * each completed task gives Unity exactly one message.
     */
    public static void googlePlayPcGetAccessToken()
    {
        PlayGames.getGamesSignInClient(UnityPlayer.currentActivity)
        .requestServerSideAccess("YOUR_SERVER_CLIENT_ID", false)
        .addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) 
                {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_Report_AccessToken", task.getResult());
                } 
                else 
                {
                    // Report a placeholder token on failure.
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_Report_AccessToken", "bad_auth_token");
                }
            }
        });
    }

    /**
     * Checks Play Games authentication and reports the current player's id and name to Unity.
     */
    public static void googlePlayPcSignIn()
    {
        // Each failure path that reaches a callback sends "" to _ReportSignIn_GoogleID: no
        // activity, a failed check, not authenticated, or a failed player lookup. The display name
        // is sent, after the id, only when the player lookup succeeds.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null)
        {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn_GoogleID", "");
            return;
        }

        // The listener is registered with the activity, which ties it to that activity's
        // lifecycle. The callback is dropped if the activity stops before the check completes.
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(activity, new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> isAuthenticatedTask) 
            {
                if (isAuthenticatedTask.isSuccessful()) 
                {
                    if (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated()) 
                    {
                        PlayGames.getPlayersClient(UnityPlayer.currentActivity).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(Task<Player> t) 
                        {
                            if (!t.isSuccessful())
                            {
                                UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn_GoogleID", "");
                                return;
                            }
                            String playerId = t.getResult().getPlayerId();
                            String displayName = t.getResult().getDisplayName();
                            // A null display name becomes "" before it is sent.
                            displayName = displayName == null || displayName.isEmpty() ? "" : displayName; // For safety

                            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn_GoogleID", playerId);
                            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn_GoogleName", displayName);
                        }
                        });
                    }
                    else // If not authenticated...
                    {
                        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn_GoogleID", "");
                    }
                }
                else // If the check failed...
                {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn_GoogleID", "");
                }
            }
        });
    }

    /**
     * Only a positive result is reported. A failed or negative check sends nothing, so
     * googlePlaySignIn gives Unity no reply in that case.
     */
    private static void signInSilently(Activity activity)
    {
        PlayGames.getGamesSignInClient(activity).isAuthenticated().addOnCompleteListener(activity, new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> isAuthenticatedTask) 
            {
                boolean isAuthenticated =
                    (isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated());
                if (isAuthenticated) 
                {
                    UnityPlayer.UnitySendMessage(UNITY_OBJECT, "_ReportSignIn", "");
                }
            }
        });
    }

    /**
     * Checks only for a cached account from the Google sign-in API. This is separate from the Play
     * Games authentication state that signInSilently queries.
     */
    private static boolean isSignedIn(Activity activity)
    {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }
	
    /**
     * Returns false when no activity is current or the read throws. Otherwise it returns true
     * whenever the key exists, even if the stored value is empty.
     */
    public static boolean hasSalt() 
	{
        Context ctx = UnityPlayer.currentActivity; 
        boolean result = false;
        if (null != ctx) 
		{
			try
			{
				SharedPreferences storage = ctx.getSharedPreferences(SALT_FILE, Context.MODE_PRIVATE);
				result = storage.contains(SALT_NAME);
			}
			catch(Exception e)
			{
			}
		}
        return result;
    }

    /**
     * apply() writes to disk asynchronously, while getSalt and hasSalt see the value at once.
     * Without an activity nothing is saved.
     */
    public static void saveSalt(String salt) 
	{
        Context ctx = UnityPlayer.currentActivity;
        if (null != ctx) 
		{
            SharedPreferences storage = ctx.getSharedPreferences(SALT_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = storage.edit();
            edit.putString(SALT_NAME, salt);
            edit.apply();
        }
    }

    /**
     * Returns "" both when no activity is current and when no salt is stored. Callers that need to
     * tell these apart should use hasSalt.
     */
    public static String getSalt() 
	{
        Context ctx = UnityPlayer.currentActivity;
        if (null != ctx) 
		{
            SharedPreferences storage = ctx.getSharedPreferences(SALT_FILE, Context.MODE_PRIVATE);
            return storage.getString(SALT_NAME, "");
        }
        return "";
    }

    /**
     * Removes only the salt key; any other entries in the same file stay.
     */
    public static void deleteSalt() 
	{
        Context ctx = UnityPlayer.currentActivity;
        if (null != ctx) 
		{
            ctx.getSharedPreferences(SALT_FILE, Context.MODE_PRIVATE).edit().remove(SALT_NAME).apply();
        }
    }

    /**
     * Gives the intent's toString followed by its extras in bundleToString form. A null intent
     * gives null; an intent with no extras ends in "Bundle[null]".
     */
    public static String intentToString(Intent intent) 
    {
        if (intent == null) 
        {
            return null;
        }

        return intent.toString() + " " + bundleToString(intent.getExtras());
    }

    /**
     * Produces "Bundle[key=value, ...]" in the bundle's keySet order. Arrays are expanded with
     * Arrays.toString, because their own toString shows only a type and hash, and nested bundles
     * are formatted by recursion. For example, id=5 with tags {"a","b"} gives "Bundle[id=5,
     * tags=[a, b]]", in whatever order the keys come.
     */
    public static String bundleToString(Bundle bundle) 
    {
        StringBuilder out = new StringBuilder("Bundle[");

        if (bundle == null) 
        {
            out.append("null");
        } 
        else 
        {
            boolean first = true;
            // first keeps the ", " separator off the first entry; it is cleared at the end of each
            // pass.
            for (String key : bundle.keySet()) 
            {
                if (!first) 
                {
                    out.append(", ");
                }

                out.append(key).append('=');

                Object value = bundle.get(key);

                if (value instanceof int[]) 
                {
                    out.append(Arrays.toString((int[]) value));
                } 
                else if (value instanceof byte[]) 
                {
                    out.append(Arrays.toString((byte[]) value));
                } 
                else if (value instanceof boolean[]) 
                {
                    out.append(Arrays.toString((boolean[]) value));
                } 
                else if (value instanceof short[]) 
                {
                    out.append(Arrays.toString((short[]) value));
                } 
                else if (value instanceof long[]) 
                {
                    out.append(Arrays.toString((long[]) value));
                } 
                else if (value instanceof float[]) 
                {
                    out.append(Arrays.toString((float[]) value));
                } 
                else if (value instanceof double[]) 
                {
                    out.append(Arrays.toString((double[]) value));
                } 
                else if (value instanceof String[]) 
                {
                    out.append(Arrays.toString((String[]) value));
                } 
                else if (value instanceof CharSequence[]) 
                {
                    out.append(Arrays.toString((CharSequence[]) value));
                } 
                else if (value instanceof Parcelable[]) 
                {
                    out.append(Arrays.toString((Parcelable[]) value));
                } 
                else if (value instanceof Bundle) 
                {
                    out.append(bundleToString((Bundle) value));
                } 
                else 
                {
                    // Any other value, including null, goes through StringBuilder.append(Object),
                    // so a null value prints as "null".
                    out.append(value);
                }

                first = false;
            }
        }

        out.append("]");
        return out.toString();
    }
}
