/*
 * Tests the analytics plugin against the log that UnityHost keeps. With no current activity every
 * call logs nothing. With an activity, the report calls and the hits appear in call order.
 */
package com.jalnorix.tech.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;
import com.zalrivik.bravelandbattles.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @Test
    public void hitsReachTheTrackerOfGlobalTrackerAndNothingHappensWithoutAnActivity() {
        // With currentActivity cleared, every call in this block must leave the log empty.
        UnityPlayer.currentActivity = null;
        Plugin.logEvent("battle", "won", "level 3", 5);
        Plugin.logSessionStart();
        Plugin.reportStart();
        Plugin.reportStop();
        assertTrue(UnityHost.logs("GoogleAnalytics").isEmpty());

        UnityHost.launch();
        Plugin.reportStart();
        Plugin.logEvent("battle", "won", "level 3", 5);
        Plugin.logSessionStart();
        Plugin.reportStop();

        String main = "com.zalrivik.bravelandbattles.platform.MainActivity";
        assertEquals(List.of(
                "activityStart " + main,
                "hit UA-00000000-1 {action=won, category=battle, label=level 3, type=event, value=5}",
                "hit UA-00000000-1 {screen=Game, session=start, type=screenview}",
                "activityStop " + main), UnityHost.logs("GoogleAnalytics"));
    }
}
