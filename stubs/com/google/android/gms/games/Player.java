// Stand-in for the Play Games player (Play services is a program on the device that these
// machines lack).
package com.google.android.gms.games;

public class Player {

    private final String mPlayerId;
    private final String mDisplayName;

    Player(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
