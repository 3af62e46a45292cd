/*
 * Adapts the shared alarm receiver to this app: a subclass passes the fully qualified name of the
 * activity to open, Extras styles each notification, and each launch intent carries a fixed URI.
 */
package com.zalrivik.bravelandbattles.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public abstract class AlarmReceiver extends com.jalnorix.tech.notifications.AlarmReceiver {
    private String mActivityClass;

    protected AlarmReceiver(String activityClass) {
        mActivityClass = activityClass;
    }

    @Override
    protected Class getTargetActivityClass() {
        try {
            // Resolved by name on each call, so a misspelled name yields null here.
            return Class.forName(mActivityClass);
        } catch(java.lang.ClassNotFoundException ex) { }
        return null;
    }

    @Override
    protected void configureNotification(Context ctx, NotificationCompat.Builder builder) {
        Extras.configureNotification(null, ctx, builder);
    }

    @Override
    protected void configureIntent(Intent intent) {
        intent.setData(Uri.fromParts("braveland-battles", "local-notification", null));
    }
}
