// Stand-in for an Azure Notification Hub client (the push hub is a server these machines cannot
// reach): a hub needs an "Endpoint=" connection string, and each registration gets a new id.
package com.microsoft.windowsazure.messaging;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class NotificationHub {

    private final String mHubName;

    public NotificationHub(String hubName, String connectionString, Context context) {
        if (connectionString == null || !connectionString.startsWith("Endpoint=")) {
            throw new IllegalArgumentException("Invalid connection string");
        }
        mHubName = hubName;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        Registration registration = new Registration(UUID.randomUUID().toString());
        Log.i("NotificationHub", mHubName + " registered " + pnsHandle + " " + Arrays.toString(tags)
                + " as " + registration.getRegistrationId());
        return registration;
    }
}
