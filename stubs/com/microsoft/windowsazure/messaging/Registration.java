// Stand-in for an Azure Notification Hub registration (the push hub is a server these machines
// cannot reach).
package com.microsoft.windowsazure.messaging;

public class Registration {

    private final String mRegistrationId;

    Registration(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }
}
