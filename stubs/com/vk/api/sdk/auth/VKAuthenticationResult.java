// Stand-in for the VK SDK's sign-in result (VK sign-in and its API server are not to be had
// here).
package com.vk.api.sdk.auth;

public abstract class VKAuthenticationResult {

    public static final class Success extends VKAuthenticationResult {
        private final VKAccessToken mToken;

        public Success(VKAccessToken token) {
            mToken = token;
        }

        public VKAccessToken getToken() {
            return mToken;
        }
    }

    public static final class Failed extends VKAuthenticationResult {
    }
}
