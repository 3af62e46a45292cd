/*
 * Declares the notification hub settings this game registers with, built once when the class
 * loads.
 */
package com.zalrivik.bravelandbattles;

import com.zalrivik.bravelandbattles.platform.NotificationSettings;

/**
 * The push hubs that RegistrationIntentService registers with, read by
 * NotificationSettings.getNotificationSettings.
 */
public final class AzureNotificationsConfig {
    /**
     * Built during class initialization and holds exactly one entry, whose id is main.
     */
    public static final NotificationSettings[] CONFIGS = { hub() };

    private static NotificationSettings hub() {
        NotificationSettings settings = new NotificationSettings();
        settings.id = "main";
        settings.hubName = "game-hub";
        // The connection string is kept as given and is not parsed here.
        settings.connectionString = "Endpoint=sb://localhost/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=none";
        settings.configVersion = 1;
        return settings;
    }
}
