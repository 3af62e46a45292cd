// Stand-in for the VK SDK's API request (VK sign-in and its API server are not to be had here):
// a method name, its API version and its parameters.
package com.vk.api.sdk.requests;

import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest<T> {

    private final String mMethod;
    private final String mVersion;
    private final Map<String, String> mParams = new LinkedHashMap<>();

    public VKRequest(String method, String version) {
        mMethod = method;
        mVersion = version;
    }

    public VKRequest<T> addParam(String name, String value) {
        mParams.put(name, value);
        return this;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getVersion() {
        return mVersion;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
