/*
 * When a broadcast arrives while no Unity activity exists, rewrites the saved time record. It
 * parses the JSON kept by Extras, or starts from an empty object if that JSON is missing or
 * malformed. It then drops the "timestamps" entry and stores the current wall-clock time and the
 * elapsed value from Extras.
 */
package com.zalrivik.bravelandbattles.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public abstract class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only record the time data when the game isn't running
        if (UnityPlayer.currentActivity == null) {
            String data = Extras.getTimeData(context.getApplicationContext());

            JSONObject root = null;
            try {
                if (data != null && data.length() > 0)
                    root = new JSONObject(data);
            } catch (Exception e) {
                root = null;
            }

            if (root == null)
                root = new JSONObject();

            try {
                root.remove("timestamps");
                // The pattern gives local time down to milliseconds plus a numeric zone offset
                // such as +0300.
                root.put("lastTime", (new SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSSZ")).format(new Date()));
                root.put("lastElapsed", Extras.getTimeElapsed());

                Extras.setTimeData(root.toString(), context.getApplicationContext());
            } catch (Exception e) {
            }
        }
    }
}
