/*
 * Extends CoreActivity to set up the Play Games SDK and VKManager on creation and to turn the
 * RC_SIGN_IN result into a _ReportSignIn message or an error dialog. Its isPipModeEnabled returns
 * the flag that Extras holds.
 */
package com.zalrivik.bravelandbattles.platform;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.PlayGamesSdk;
import com.jalnorix.tech.core.CoreActivity;
import com.jalnorix.tech.vk.VKManager;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends CoreActivity 
{
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Must run before Extras asks PlayGames for its sign-in and player clients.
        PlayGamesSdk.initialize(this);
        VKManager.init(this);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any failure, including a null result, shows the status message, or a fixed fallback, in
        // a dialog and sends nothing to Unity. Every request code is still passed on to the
        // superclass.
        if (requestCode == Extras.RC_SIGN_IN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess())
            {
                UnityPlayer.UnitySendMessage(Extras.UNITY_OBJECT, "_ReportSignIn", "");
            }
            else
            {
                String message = result != null ? result.getStatus().getStatusMessage() : "Sign In Error";
                new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected boolean isPipModeEnabled() 
    {
        return Extras.getPipMode();
    }
}
