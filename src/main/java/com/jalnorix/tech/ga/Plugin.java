/*
 * Static bridge from a Unity game's current Android activity to Google Analytics that sends event
 * and screen-view hits and forwards activity start and stop. The tracker is built lazily from an
 * XML resource named global_tracker and cached in a static field shared by both hit-sending
 * methods. Every method returns silently while Unity has no current activity.
 */
package com.jalnorix.tech.ga;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

public final class Plugin {
	/**
	 * Stays null until an activity is available, so calls made before then retry creation instead
	 * of failing.
	 */
	private static Tracker sTracker = null;

	public static Tracker getDefaultTracker() {
		if (sTracker == null) {
			Activity activity = UnityPlayer.currentActivity;
			if (activity == null) {
				return null;
			}
	
			// Obtain a reference to the shared Tracker object.
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplication());
			// The resource ID is resolved by name at runtime, so the XML file must ship in the app
			// package under exactly that name.
			sTracker = analytics.newTracker(activity.getResources()
					.getIdentifier("global_tracker", "xml", activity.getPackageName()));
		}
		
		return sTracker;
	}
	
	public static void logEvent(String category, String action, String label, long value) {
		Tracker tracker = getDefaultTracker();
		if (tracker == null) {
			return;
		}
		
		tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build()
		);
	}
	
	public static void logSessionStart() {
		Tracker tracker = getDefaultTracker();
		if (tracker == null) {
			return;
		}
		
		// The screen name is stored on the tracker itself, so later hits sent through it carry it
		// too.
		tracker.setScreenName("Game");
		tracker.send(
			new HitBuilders.ScreenViewBuilder()
						   .setNewSession()
						   .build());		
	}

	public static void reportStart() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}
		
        // Goes straight to the GoogleAnalytics instance instead of the cached tracker, so it works
        // before any hit has been sent.
        GoogleAnalytics.getInstance(activity.getApplication()).reportActivityStart(activity);
	}
	
	public static void reportStop() {
		Activity activity = UnityPlayer.currentActivity;
		if (activity == null) {
			return;
		}
		
		GoogleAnalytics.getInstance(activity.getApplication()).reportActivityStop(activity);
	}
}
