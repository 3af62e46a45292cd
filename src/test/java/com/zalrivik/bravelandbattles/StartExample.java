package com.zalrivik.bravelandbattles;

import com.jalnorix.tech.googleplay.BillingManager;
import com.jalnorix.tech.googleplay.GooglePlayLicensing;
import com.jalnorix.tech.notifications.NotificationManager;
import com.zalrivik.bravelandbattles.platform.Extras;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the game's activity and calls a few entry points as Unity's scripts would,
 * then prints what Unity was sent. Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        UnityHost.launch();

        Object intentData = Extras.getIntentData();
        System.out.println("Extras.getIntentData: action=" + UnityHost.field(intentData, "action")
                + " data=" + UnityHost.field(intentData, "data"));
        Extras.installReferrerInit();
        NotificationManager.scheduleLocalNotification(60, 1, "Your army is ready");
        System.out.println("GooglePlayLicensing.checkLicense: " + GooglePlayLicensing.checkLicense());
        BillingManager.getInstance().initialize();
        System.out.println("BillingManager.requestProducts: "
                + BillingManager.getInstance().requestProducts(new String[] {"gems_100"}));

        for (String message : UnityHost.messages()) {
            System.out.println("Unity <- " + message);
        }
    }
}
