// Stand-in for a Google Analytics tracker (a client of Google Play services, a program on the
// device that these machines lack): each hit is logged with the tracking id.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        if (mScreenName != null) {
            hit.put("screen", mScreenName);
        }
        Log.i(GoogleAnalytics.TAG, "hit " + mTrackingId + " " + hit);
    }
}
