/*
 * Binds the shared platform alarm receiver to this game's MainActivity.
 */
package com.zalrivik.bravelandbattles;

import com.zalrivik.bravelandbattles.platform.MainActivity;

public final class AlarmReceiver extends com.zalrivik.bravelandbattles.platform.AlarmReceiver {
    public AlarmReceiver() {
        // The activity is passed by its fully qualified class name string.
        super(MainActivity.class.getName());
    }
}
