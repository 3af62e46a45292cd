// Stand-in for the VK SDK's key-value storage (VK sign-in and its API server are not to be had
// here): a SharedPreferences file of the given name.
package com.vk.api.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class VKPreferencesKeyValueStorage {

    private final SharedPreferences mPreferences;

    public VKPreferencesKeyValueStorage(Context context, String prefStorageName) {
        mPreferences = context.getSharedPreferences(prefStorageName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return mPreferences.getString(key, null);
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }
}
