// Stand-in for the VK SDK's access token (VK sign-in and its API server are not to be had here):
// it saves, restores and removes itself in a key-value storage and knows whether it is still
// valid.
package com.vk.api.sdk.auth;

import com.vk.api.sdk.VKPreferencesKeyValueStorage;

public class VKAccessToken {

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_CREATED = "created";
    private static final String KEY_EXPIRES_IN = "expires_in";

    public static final Companion Companion = new Companion();

    private final long mUserId;
    private final String mAccessToken;
    private final long mCreated;
    private final long mExpiresInSec;

    /**
     * An expiry of 0 seconds or less means the token never expires.
     */
    public VKAccessToken(long userId, String accessToken, long created, long expiresInSec) {
        mUserId = userId;
        mAccessToken = accessToken;
        mCreated = created;
        mExpiresInSec = expiresInSec;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public boolean isValid() {
        return mExpiresInSec <= 0 || mCreated + mExpiresInSec * 1000 > System.currentTimeMillis();
    }

    public void save(VKPreferencesKeyValueStorage storage) {
        storage.put(KEY_ACCESS_TOKEN, mAccessToken);
        storage.put(KEY_USER_ID, Long.toString(mUserId));
        storage.put(KEY_CREATED, Long.toString(mCreated));
        storage.put(KEY_EXPIRES_IN, Long.toString(mExpiresInSec));
    }

    public static final class Companion {
        private Companion() {
        }

        public VKAccessToken restore(VKPreferencesKeyValueStorage storage) {
            String accessToken = storage.get(KEY_ACCESS_TOKEN);
            if (accessToken == null) {
                return null;
            }
            return new VKAccessToken(Long.parseLong(storage.get(KEY_USER_ID)), accessToken,
                    Long.parseLong(storage.get(KEY_CREATED)), Long.parseLong(storage.get(KEY_EXPIRES_IN)));
        }

        public void remove(VKPreferencesKeyValueStorage storage) {
            storage.remove(KEY_ACCESS_TOKEN);
            storage.remove(KEY_USER_ID);
            storage.remove(KEY_CREATED);
            storage.remove(KEY_EXPIRES_IN);
        }
    }
}
