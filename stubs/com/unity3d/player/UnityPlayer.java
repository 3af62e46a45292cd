// Stand-in for the Unity engine's player (the host program, not rebuilt here): the view the game
// draws into, the activity it runs in, and the message bridge to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    /**
     * Set by Unity when it starts in an activity; examples and tests play that part.
     */
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Logs one line "gameObject.method(message)" under the tag "Unity".
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
