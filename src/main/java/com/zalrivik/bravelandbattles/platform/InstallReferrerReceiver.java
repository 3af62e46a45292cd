package com.zalrivik.bravelandbattles.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

/**
 * Saves the install referrer for the game, then passes the same intent on to Adjust.
 */
public abstract class InstallReferrerReceiver extends BroadcastReceiver {
    private AdjustReferrerReceiver _adjustReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Store link referrer for later use on the Unity side.
        Extras.reportInstallReferrer(context, intent);

        // Forward Install Referrer to Adjust.
        if (_adjustReceiver == null) {
            // Created lazily and reused for later broadcasts to this receiver instance.
            _adjustReceiver = new AdjustReferrerReceiver();
        }
        _adjustReceiver.onReceive(context, intent);
    }
}
