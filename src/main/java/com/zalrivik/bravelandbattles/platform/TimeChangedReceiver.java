package com.zalrivik.bravelandbattles.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public abstract class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If there is no Unity Activity currently present, we don't need to do anything.
        if (UnityPlayer.currentActivity != null) {
            // Tells the Unity object "PlatformExtras" that the system time has changed.
            UnityPlayer.UnitySendMessage(Extras.UNITY_OBJECT, "_PP_TimeChanged", "");
        }
    }
}
