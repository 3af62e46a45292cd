/*
 * Connects the VK SDK to Unity for login, logout, token lookup and asynchronous API calls, and
 * sends each outcome to the Unity object "PPVKManager" through UnityCallbackManager. init must run
 * on the host activity first so the login launcher gets registered. initialize then sets up token
 * storage and the expiry handler and starts the SDK. Tokens are kept in a preferences store under
 * a fixed key and are handed to Unity as plain user id and token pairs. API calls return an id at
 * once and later deliver a VKRequestResult under that id.
 */
package com.jalnorix.tech.vk;

import android.app.Activity;
import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.jalnorix.tech.core.UnityCallbackManager;
import com.jalnorix.tech.util.Utilities;
import com.unity3d.player.UnityPlayer;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKPreferencesKeyValueStorage;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthenticationResult;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.requests.VKRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class VKManager {
    /**
     * This is null until init runs, and authorize does nothing while it is null.
     */
    private static ActivityResultLauncher<Collection<VKScope>> vkAuthLauncher;
    private static final String VK_SDK_ACCESS_TOKEN_PREF_KEY = "VK_SDK_ACCESS_TOKEN_PLEASE_DO_NOT_TOUCH";
    private static VKPreferencesKeyValueStorage vkAccessTokenStorage;
    private static VKTokenExpiredHandler vkTokenExpiredHandler;

    private static final int REQUEST_UNKNOWN_ERROR = 1;

    /**
     * context must be a ComponentActivity. registerForActivityResult must be called before that
     * activity reaches the STARTED state.
     */
    public static void init(Context context) {
        ActivityResultCallback<VKAuthenticationResult> resultCallback = (final VKAuthenticationResult result) -> {
            if (result instanceof VKAuthenticationResult.Success) {
                VKManager.reportToken(((VKAuthenticationResult.Success) result).getToken());
            } else {
                // Any result other than success, including a cancelled login, reports the same
                // generic error.
                UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkUserDeniedAccess_A", VKManager.resolveError());
            }
        };

        ActivityResultContract<Collection<VKScope>, VKAuthenticationResult> vkAuthActivityResultContract = VK.getVKAuthActivityResultContract();
        vkAuthLauncher = ((ComponentActivity) context).registerForActivityResult(vkAuthActivityResultContract, resultCallback);
    }

    public static void initialize() {
        Activity activity = UnityPlayer.currentActivity;

        // These null checks stop repeated calls from creating a second storage or registering the
        // expiry handler twice.
        if (vkAccessTokenStorage == null) {
            vkAccessTokenStorage = new VKPreferencesKeyValueStorage(UnityPlayer.currentActivity, VK_SDK_ACCESS_TOKEN_PREF_KEY);
        }

        if (vkTokenExpiredHandler == null) {
            vkTokenExpiredHandler = () -> {
                // The token is read for the message before it is removed from storage; in the
                // other order the message would carry null.
                UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkTokenHasExpired_A", VKManager.getCurrentToken());
                VKAccessToken.Companion.remove(vkAccessTokenStorage);
            };
            VK.addTokenExpiredHandler(vkTokenExpiredHandler);
        }

        VK.initialize(activity);
    }

    public static Object getCurrentToken() {
        VKAccessToken token = (vkAccessTokenStorage != null) ? VKAccessToken.Companion.restore(vkAccessTokenStorage) : null;
        // Returns null when neither initialize nor a login has created the storage yet, or when no
        // token is stored.
        return token != null ? new VKAccessTokenSimplify(String.valueOf(token.getUserId()), token.getAccessToken()) : null;
    }

    public static boolean wakeUpSession() {
        return isLoggedIn();
    }

    public static void authorize() {
        if(vkAuthLauncher != null) {
            // The login outcome arrives through the callback registered in init, not as a return
            // value.
            ArrayList<VKScope> scope = new ArrayList<VKScope>(3);
            scope.add(VKScope.OFFLINE);
            scope.add(VKScope.FRIENDS);
            scope.add(VKScope.GROUPS);

            vkAuthLauncher.launch(scope);
        }
    }

    public static void deauthorize() {
        if (vkAccessTokenStorage != null) {
            VKAccessToken.Companion.remove(vkAccessTokenStorage);
        }

        // The stored token is removed first, so getCurrentToken returns null afterwards.
        VK.logout();
    }

    public static boolean isLoggedIn() {
        return VK.isLoggedIn();
    }

    public static String request(String method, Map<String, Object> parameters) {
        // This id links the asynchronous callback to this call. The caller keeps it and later
        // passes it to requestResult.
        String notificationId = UnityCallbackManager.getInstance().acquireNewId();

        // Every call is sent with API version 5.199, whatever the method.
        VKRequest request = new VKRequest<Object>(method, "5.199");

        if (parameters != null) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                // Each value is sent in its toString form, so the number 10 becomes "10". A null
                // map sends the method with no parameters.
                request.addParam(entry.getKey(), entry.getValue().toString());
            }
        }

        VK.execute(request, new VKApiCallback<Object>() {
            @Override
            public void success(Object result) {
                VKRequestResult simplifiedRequestResult = new VKRequestResult();
                simplifiedRequestResult.data = result.toString();
                simplifiedRequestResult.error = Utilities.getDummyNull();

                UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVKSdk_Request_Callback_A", notificationId, simplifiedRequestResult);
            }

            @Override
            public void fail(Exception error) {
                VKRequestResult simplifiedRequestResult = new VKRequestResult();
                // data stays null on failure.
                simplifiedRequestResult.error = VKManager.resolveError();

                UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVKSdk_Request_Callback_A", notificationId, simplifiedRequestResult);
            }
        });

        return notificationId;
    }

    public static VKRequestResult requestResult(String notificationId) {
        // Returns what UnityCallbackManager holds for the id, cast to VKRequestResult.
        return (VKRequestResult) UnityCallbackManager.getInstance().recoverData(notificationId);
    }

    static void reportToken(VKAccessToken token) {
        if (vkAccessTokenStorage == null) {
            vkAccessTokenStorage = new VKPreferencesKeyValueStorage(UnityPlayer.currentActivity, VK_SDK_ACCESS_TOKEN_PREF_KEY);
        }

        // The token is saved even when it is invalid, so getCurrentToken can still return it until
        // it is removed.
        token.save(vkAccessTokenStorage);

        // A valid token is reported as new. An invalid one goes out through the same expiry event
        // that the SDK handler in initialize sends.
        if(token.isValid()) {
            UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkReceivedNewToken_A", new VKAccessTokenSimplify(String.valueOf(token.getUserId()), token.getAccessToken()));
        } else {
            UnityCallbackManager.getInstance().notifyUnityObject("PPVKManager", "_PPVK_OnSdkTokenHasExpired_A", new VKAccessTokenSimplify(String.valueOf(token.getUserId()), token.getAccessToken()));
        }
    }

    static Object resolveError() {
        // Every failure maps to code 1 with fixed message and reason strings, and no detail from
        // the SDK is passed on.
        return new VKError(REQUEST_UNKNOWN_ERROR);
    }

    /**
     * Plain holder sent to Unity in place of the SDK token, with the numeric user id turned into a
     * string.
     */
    private static class VKAccessTokenSimplify {
        String userId;
        String accessToken;

        VKAccessTokenSimplify(String userId, String accessToken) {
            this.userId = userId;
            this.accessToken = accessToken;
        }
    }

    /**
     * The outcome of one API call; on success, data holds the response text.
     */
    public static class VKRequestResult {
        public String data;
        public Object error;
    }

    private static class VKError {
        int errorCode;
        String errorMessage;
        String errorReason;

        VKError(int errorCode) {
            this.errorCode = errorCode;
            this.errorMessage = "error";
            this.errorReason = "reason";
        }
    }
}
