// Stand-in for Google Play services' signed-in account (Play services is a program on the device
// that these machines lack).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mId;
    private final String mDisplayName;

    GoogleSignInAccount(String id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
