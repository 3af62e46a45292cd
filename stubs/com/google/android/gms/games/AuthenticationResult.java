// Stand-in for the Play Games authentication result (Play services is a program on the device
// that these machines lack).
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
