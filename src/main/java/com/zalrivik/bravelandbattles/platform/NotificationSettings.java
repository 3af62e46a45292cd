/*
 * Holds one notification hub configuration per instance and reads the list reflectively from the
 * static CONFIGS field of the app package's AzureNotificationsConfig class;
 * RegistrationIntentService keys stored state by id and compares configVersion.
 */
package com.zalrivik.bravelandbattles.platform;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public final class NotificationSettings {
    public String connectionString;
    public String hubName;
    public int configVersion;
    public String id;

    public static int NotificationId = 100;

    public static String getSenderId(final Context context) {
        final Resources res = context.getResources();
        final int resourceId = res.getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
        // If the resource is absent, getIdentifier yields 0 and getString throws
        // Resources.NotFoundException.
        return res.getString(resourceId);
    }

    public static NotificationSettings[] getNotificationSettings(final Context context) {
        // Read the static CONFIGS field of the app's AzureNotificationsConfig class to
        // grab the Azure notifications configurations.
        try {
            final Class handlerClass = Class.forName(context.getApplicationContext().getPackageName() + ".AzureNotificationsConfig");
            final Field configsField = handlerClass.getField("CONFIGS");
            return (NotificationSettings[])configsField.get(null);
        } catch(Exception ex) {
            // Any failure, such as a missing class or field or a wrong type, gives null.
            return null;
        }
    }
}
