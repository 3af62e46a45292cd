/*
 * Starts a Google Play license check for Unity and reports its outcome back asynchronously.
 * checkLicense builds a LicenseChecker from the current Unity activity, a ServerManagedPolicy
 * keyed by SALT, the package name and the device ID, and BASE64_PUBLIC_KEY. It then returns an id
 * from UnityCallbackManager at once. When the checker answers, the callback sends a CheckResult to
 * the Unity object under that id, and getCheckLicenseResult looks data up by that id.
 * BASE64_PUBLIC_KEY and SALT must be assigned before checkLicense is called.
 */
package com.jalnorix.tech.googleplay;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.jalnorix.tech.core.UnityCallbackManager;
import com.unity3d.player.UnityPlayer;

public final class GooglePlayLicensing {
    public static final String UNITY_OBJECT = "PPGooglePlayLicensingManager";

    public static String BASE64_PUBLIC_KEY;

    public static byte SALT[];

    /**
     * status is 1 for licensed, -1 for not licensed and 0 otherwise. errorCode is set only by
     * applicationError, which leaves status at 0.
     */
    private static final class CheckResult {
        public int status;
        public int errorCode;
    }

    public static String checkLicense() {
        final Context context = UnityPlayer.currentActivity;

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        LicenseChecker checker = new LicenseChecker(
                context,
                new ServerManagedPolicy(context,
                        new AESObfuscator(SALT, context.getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY
        );

        // The id is acquired before checkAccess so the callback, which may fire later, always has
        // an id to report under.
        final String notificationId = UnityCallbackManager.getInstance().acquireNewId();
        checker.checkAccess(new CheckResultCallback(notificationId));

        return notificationId;
    }

    public static Object getCheckLicenseResult(String notificationId) {
        return UnityCallbackManager.getInstance().recoverData(notificationId);
    }

    private static final class CheckResultCallback implements LicenseCheckerCallback {
        public CheckResultCallback(final String notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public void allow(int reason) {
            final CheckResult result = new CheckResult();
            // allow can carry a reason other than LICENSED, such as RETRY, which maps to 0.
            result.status = (reason == Policy.LICENSED) ? 1 : 0;

            UnityCallbackManager.getInstance().notifyUnityObject(
                    GooglePlayLicensing.UNITY_OBJECT,
                    "_PPGooglePlay_Callback_LicensingCheck",
                    notificationId,
                    result
            );
        }

        @Override
        public void dontAllow(int reason) {
            final CheckResult result = new CheckResult();
            // Only NOT_LICENSED yields -1; any other reason reports 0.
            result.status = (reason == Policy.NOT_LICENSED) ? -1 : 0;

            UnityCallbackManager.getInstance().notifyUnityObject(
                    GooglePlayLicensing.UNITY_OBJECT,
                    "_PPGooglePlay_Callback_LicensingCheck",
                    notificationId,
                    result
            );
        }

        @Override
        public void applicationError(int errorCode) {
            final CheckResult result = new CheckResult();
            result.errorCode = errorCode;

            UnityCallbackManager.getInstance().notifyUnityObject(
                    GooglePlayLicensing.UNITY_OBJECT,
                    "_PPGooglePlay_Callback_LicensingCheck",
                    notificationId,
                    result
            );
        }

        private String notificationId;
    }

}
