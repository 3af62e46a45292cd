package com.zalrivik.bravelandbattles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;
import com.zalrivik.bravelandbattles.platform.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Unity's part for the tests: starts the game's activity from the launcher intent, makes it
 * Unity's current activity, and reads back what Unity was sent.
 */
public final class UnityHost {

    private UnityHost() {
    }

    public static ActivityController<MainActivity> launchController() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        UnityPlayer.currentActivity = controller.get();
        return controller;
    }

    public static MainActivity launch() {
        return launchController().get();
    }

    /**
     * Every message Unity was sent, as "gameObject.method(message)", after the main thread ran.
     */
    public static List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        return logs("Unity");
    }

    /**
     * What was logged under the tag, as a stand-in reports what reached it.
     */
    public static List<String> logs(String tag) {
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logged.add(item.msg);
        }
        return logged;
    }

    /**
     * Waits up to ten seconds for a message that starts with the prefix, for work off the main
     * thread.
     */
    public static String awaitMessage(String prefix) {
        long end = SystemClock.uptimeMillis() + 10000;
        do {
            for (String message : messages()) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (SystemClock.uptimeMillis() < end);
        throw new AssertionError("Unity was not sent " + prefix + ": " + messages());
    }

    /**
     * A field of an object handed to Unity, read the way Unity reads it: by name, whatever its
     * class's access.
     */
    public static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * What Unity was sent in the first message that starts with the prefix: the id of the data.
     */
    public static String lastId(String prefix) {
        String message = awaitMessage(prefix);
        return message.substring(message.indexOf('(') + 1, message.length() - 1);
    }
}
