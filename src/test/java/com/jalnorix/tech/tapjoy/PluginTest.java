/*
 * Tests the Tapjoy plugin through UnityHost's log. Before any connect, pause, resume and setUser
 * log nothing. Each connect answers on its own callback id with a Boolean, and later calls reach
 * the connected instance under its app id.
 */
package com.jalnorix.tech.tapjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnorix.tech.core.UnityCallbackManager;
import com.zalrivik.bravelandbattles.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @Test
    public void connectAnswersOnItsIdAndTheSharedInstanceGetsPauseResumeAndUser() {
        UnityHost.launch();
        Plugin.reportPause();
        Plugin.reportResume();
        Plugin.setUser("before");
        assertTrue(UnityHost.logs("Tapjoy").isEmpty());

        // An empty app id fails, so FALSE is recovered. The attempt is still logged as "connect
        // {}", with an empty id and no options.
        String failed = Plugin.connect("", "key", "");
        assertEquals("PPTapjoyManager._PP_Callback_Connect(" + failed + ")", UnityHost.messages().get(0));
        assertEquals(Boolean.FALSE, UnityCallbackManager.getInstance().recoverData(failed));

        // The user id passed to connect appears in the connect options as user_id.
        String connected = Plugin.connect("app", "key", "player-1");
        assertEquals("PPTapjoyManager._PP_Callback_Connect(" + connected + ")", UnityHost.messages().get(1));
        assertEquals(Boolean.TRUE, UnityCallbackManager.getInstance().recoverData(connected));

        Plugin.reportPause();
        Plugin.reportResume();
        Plugin.setUser("player-2");
        // After the successful connect, pause, resume and setUser are logged against app.
        assertEquals(List.of("connect  {}", "connect app {user_id=player-1}",
                "appPause app", "appResume app", "setUserID app player-2"), UnityHost.logs("Tapjoy"));
    }
}
