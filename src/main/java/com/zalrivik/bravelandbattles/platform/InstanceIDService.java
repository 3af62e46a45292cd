/*
 * When the instance ID token is refreshed, starts RegistrationIntentService with
 * azureForceRegistration set, so it clears every configured hub's stored registration ID and
 * registers again.
 */
package com.zalrivik.bravelandbattles.platform;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public final class InstanceIDService extends InstanceIDListenerService {
    private static final String TAG = "BBInstanceIDSrv";

    @Override
    public void onTokenRefresh() {
        Log.i(TAG, "Refreshing GCM Registration Token");

        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("azureForceRegistration", true);
        startService(intent);
    }
}
