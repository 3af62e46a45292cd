/*
 * Keeps each configured notification hub registered with the current FCM token and tags, on the
 * IntentService worker thread. It loads the hub list, moves the old single azureConfigVersion key
 * to per-hub keys, clears stored registration IDs where the config version rose or registration is
 * forced, then fetches the token and calls register for each hub. Per-hub state lives in the
 * private "braveland" preferences under keys prefixed by the settings id.
 */
package com.zalrivik.bravelandbattles.platform;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;

public final class RegistrationIntentService extends IntentService {
    private static final String TAG = "BBRegIntentSrv";

    private NotificationHub hub;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationSettings[] notificationSettings = NotificationSettings.getNotificationSettings(this);
        if (notificationSettings == null || notificationSettings.length == 0) {
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("braveland", Context.MODE_PRIVATE);
        String tags = intent.getStringExtra("azureTags");

        // One-time move of the old single-version key: each hub's version is recorded as its
        // current configVersion, so this step alone forces no re-registration, and removing the
        // old key stops it running again.
        if (sharedPreferences.contains("azureConfigVersion")) {
            int configVersion = sharedPreferences.getInt("azureConfigVersion", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (NotificationSettings settings : notificationSettings) {
                editor.putInt(settings.id + "SettingsVersion", settings.configVersion);
            }
            editor.remove("azureConfigVersion");
            editor.apply();
        }

        for (NotificationSettings settings : notificationSettings) {
            int previousConfigVersion = sharedPreferences.getInt(settings.id + "SettingsVersion", 0);
            boolean force = intent.getBooleanExtra("azureForceRegistration", false);
            // Clearing the stored ID makes register see previousRegid as null, so the hub
            // registers again even with unchanged token and tags; for example, stored version 1
            // and config version 2 clears it.
            if (previousConfigVersion < settings.configVersion || force) {
                sharedPreferences.edit().remove(settings.id + "RegistrationID").apply();
            }
        }

        // Runs the listener on the thread that completes the task (here this worker thread) rather
        // than posting it to the main thread, since registering with a hub goes over the network.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(Runnable::run, new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure nothing registers, and any IDs cleared above stay cleared.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        for (NotificationSettings settings : notificationSettings) {
                            // Caught per hub, so one failing hub does not stop the rest, and it
                            // stores nothing new.
                            try {
                                register(sharedPreferences, token, tags, settings);
                            } catch (Exception e) {
                                Log.e(TAG, "Registering with hub " + settings.hubName + " failed", e);
                            }
                        }
                    }
                });
    }

    private void register(SharedPreferences sharedPreferences, String token, String tags, NotificationSettings settings) throws Exception {
        String previousRegid = sharedPreferences.getString(settings.id + "RegistrationID", null);
        String previousToken = sharedPreferences.getString(settings.id + "RegistrationToken", null);
        String previousTags =  sharedPreferences.getString(settings.id + "RegistrationTags", null);
        // Tags come from the intent extra, else the tags last stored for this hub, else the empty
        // string, so a refresh without azureTags keeps earlier tags.
        if (tags == null) {
            tags = previousTags;
        }
        if (tags == null) {
            tags = "";
        }

        // Registers only when a stored value is missing or the token or tags changed; values are
        // stored only after hub.register returns, so a thrown registration leaves the old state
        // for the next run.
        if (previousToken == null || previousRegid == null || previousTags == null || !previousToken.equals(token) || !previousTags.equals(tags)) {
            NotificationHub hub = new NotificationHub(settings.hubName, settings.connectionString, this);
            Log.i(TAG, "Attempting to register with NH using token and tags : " + token + " [" + tags + "]");
            Registration reg = hub.register(token, tags);
            String regid = reg.getRegistrationId();
            Log.i(TAG, "Registered Successfully - RegId : " + regid);

            // Storing configVersion here stops the version check in onHandleIntent from clearing
            // this registration on the next run.
            sharedPreferences.edit()
                    .putString(settings.id + "RegistrationToken", token)
                    .putString(settings.id + "RegistrationID", regid)
                    .putString(settings.id + "RegistrationTags", tags)
                    .putInt(settings.id + "SettingsVersion", settings.configVersion)
                    .apply();
        } else {
            Log.i(TAG, "Previously Registered Successfully - RegId : " + previousRegid);
        }
    }
}
