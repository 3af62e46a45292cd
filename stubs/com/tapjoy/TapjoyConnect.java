// Stand-in for the Tapjoy ad service's client (the ad service is not rebuilt here): a connect
// makes the shared instance and succeeds when app id and secret key are both given; the instance
// logs what it is told under the tag "Tapjoy".
package com.tapjoy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Hashtable;

public class TapjoyConnect {

    private static final String TAG = "Tapjoy";

    private static TapjoyConnect sInstance;

    private final String mAppId;

    private TapjoyConnect(String appId) {
        mAppId = appId;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
                                            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
        sInstance = new TapjoyConnect(appId);
        Log.i(TAG, "connect " + appId + " " + flags);
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey)) {
            notifier.connectSuccess();
        } else {
            notifier.connectFail();
        }
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void appPause() {
        Log.i(TAG, "appPause " + mAppId);
    }

    public void appResume() {
        Log.i(TAG, "appResume " + mAppId);
    }

    public void setUserID(String userId) {
        Log.i(TAG, "setUserID " + mAppId + " " + userId);
    }
}
