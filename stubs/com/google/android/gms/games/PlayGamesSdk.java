// Stand-in for the Play Games SDK's start-up (Play services is a program on the device that these
// machines lack): there is nothing to set up here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
    }
}
