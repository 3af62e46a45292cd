// Stand-in for the VK SDK's request callback (VK sign-in and its API server are not to be had
// here).
package com.vk.api.sdk;

public interface VKApiCallback<T> {

    void success(T result);

    void fail(Exception error);
}
