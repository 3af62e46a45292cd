// Stand-in for the Azure notifications handler base (the push service that delivers to it is not
// on these machines): the base ignores a notification.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
