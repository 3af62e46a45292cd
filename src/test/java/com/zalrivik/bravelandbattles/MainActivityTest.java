/*
 * Launches the game's activity from the launcher intent under Robolectric, then checks that it
 * ends up resumed and that its content view has the sticky immersive full-screen system UI flags
 * set.
 */
package com.zalrivik.bravelandbattles;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.zalrivik.bravelandbattles.platform.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentStartsMainActivityResumedAndImmersive() {
        MainActivity activity = UnityHost.launch();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        int flags = activity.findViewById(android.R.id.content).getSystemUiVisibility();
        // Masking with these three flags checks only that each one is set, so other visibility
        // bits the activity adds do not fail the test.
        int immersive = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(immersive, flags & immersive);
    }
}
