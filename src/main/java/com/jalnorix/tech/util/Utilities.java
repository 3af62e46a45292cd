package com.jalnorix.tech.util;

import com.unity3d.player.UnityPlayer;

public final class Utilities {

    /**
     * One shared object that stands for "no value" where Unity needs a non-null object.
     */
    private static final Object DUMMY_NULL = new Object();

    private Utilities() {
    }

    public static Object getDummyNull() {
        return DUMMY_NULL;
    }

    /**
     * Makes sure the current activity's OBB folder exists before the expansion file is looked up.
     */
    public static void checkObb() {
        UnityPlayer.currentActivity.getObbDir().mkdirs();
    }
}
