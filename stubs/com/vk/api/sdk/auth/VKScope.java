// Stand-in for the VK SDK's access scopes (VK sign-in and its API server are not to be had here).
package com.vk.api.sdk.auth;

public enum VKScope {
    FRIENDS,
    GROUPS,
    OFFLINE
}
