// Stand-in for Google Play services' sign-in API (Play services is a program on the device that
// these machines lack): reads what the sign-in screen handed back.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    /**
     * Result extras of the sign-in screen.
     */
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";

    /**
     * Null for null data; a success, whose account becomes the signed-in one, when the extras carry
     * an account id and name; otherwise a failure with a status message.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
        String name = data.getStringExtra(EXTRA_ACCOUNT_NAME);
        if (id == null || name == null) {
            return new GoogleSignInResult(
                    new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign in was not completed"));
        }
        GoogleSignIn.sAccount = new GoogleSignInAccount(id, name);
        return new GoogleSignInResult(Status.RESULT_SUCCESS);
    }
}
