/*
 * Walks Google Play sign-in through Extras: signed out, then through the sign-in screen's
 * cancelled, incomplete and successful results, then signed in. GoogleSignIn keeps its account in
 * a static field for the whole process, so the flow stays in one test. The second test covers
 * calls made with no current activity.
 */
package com.zalrivik.bravelandbattles.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnorix.tech.core.CoreTest;
import com.unity3d.player.UnityPlayer;
import com.zalrivik.bravelandbattles.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static String lastDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The sign-in stand-in keeps its account for the process, so the whole flow is one test, from
     * signed out to signed in.
     */
    @Test
    public void signInFromSignedOutToSignedIn() {
        MainActivity activity = UnityHost.launch();
        // A CoreTest result processor is registered so the test can see every activity result that
        // reaches it; its static list is cleared first.
        activity.registerActivityResultProcessor(CoreTest.Claimer.class);
        CoreTest.Claimer.sSeen.clear();

        // While signed out, these three calls send two messages: an empty GoogleID report and a
        // bad_auth_token access token.
        Extras.googlePlaySignIn();
        Extras.googlePlayPcSignIn();
        Extras.googlePlayPcGetAccessToken();
        assertEquals(List.of("PlatformExtras._ReportSignIn_GoogleID()", "PlatformExtras._Report_AccessToken(bad_auth_token)"),
                UnityHost.messages());

        Extras.startSignInIntent();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Extras.RC_SIGN_IN, signIn.requestCode);
        // A null result and a result without account extras both show an error dialog, the first
        // with a generic message and the second with the status message, and neither sends
        // anything to Unity.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign In Error", lastDialogMessage());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Sign in was not completed", lastDialogMessage());
        assertEquals(2, UnityHost.messages().size());

        // Account id and name extras make the result a success that stores the account and sends
        // _ReportSignIn.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("account_id", "g-42").putExtra("account_name", "Knight"));
        assertEquals("PlatformExtras._ReportSignIn()", UnityHost.messages().get(2));
        // All three results reach the registered processor in order, whatever their outcome.
        assertEquals(List.of(Activity.RESULT_CANCELED, Activity.RESULT_CANCELED, Activity.RESULT_OK),
                CoreTest.Claimer.sSeen);

        // Once signed in, startSignInIntent starts no sign-in screen.
        Extras.startSignInIntent();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() == null);
        Extras.googlePlaySignIn();
        Extras.googlePlayPcSignIn();
        Extras.googlePlayPcGetAccessToken();
        // The five new messages are compared as a sorted list, so the test does not depend on
        // their order. The token message sorts last and only has to differ from the signed-out
        // token.
        List<String> messages = new ArrayList<>(UnityHost.messages().subList(3, 8));
        messages.sort(null);
        assertEquals(List.of("PlatformExtras._ReportSignIn()", "PlatformExtras._ReportSignIn()",
                "PlatformExtras._ReportSignIn_GoogleID(g-42)", "PlatformExtras._ReportSignIn_GoogleName(Knight)"),
                messages.subList(0, 4));
        assertTrue(messages.get(4).startsWith("PlatformExtras._Report_AccessToken("));
        assertNotEquals("PlatformExtras._Report_AccessToken(bad_auth_token)", messages.get(4));
    }

    @Test
    public void signInWithoutAnActivityReportsOnlyAFailedCheck() {
        // With no activity, the three calls together send a single message, an empty GoogleID
        // report.
        UnityPlayer.currentActivity = null;
        Extras.googlePlaySignIn();
        Extras.startSignInIntent();
        Extras.googlePlayPcSignIn();
        assertEquals(List.of("PlatformExtras._ReportSignIn_GoogleID()"), UnityHost.messages());
    }
}
