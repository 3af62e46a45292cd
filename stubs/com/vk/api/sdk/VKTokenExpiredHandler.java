// Stand-in for the VK SDK's token-expiry callback (VK sign-in and its API server are not to be
// had here).
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {

    void onTokenExpired();
}
