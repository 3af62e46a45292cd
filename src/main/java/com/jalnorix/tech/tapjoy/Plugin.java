/*
 * Starts a Tapjoy connection for the Unity game, reports the outcome back to Unity asynchronously,
 * and forwards pause, resume and user-ID changes. connect returns a notification id at once. The
 * later success or failure callback sends that same id with true or false to a Unity object, so
 * the caller matches results by id. The other three methods do nothing until a connect instance
 * exists.
 */
package com.jalnorix.tech.tapjoy;

import com.jalnorix.tech.core.UnityCallbackManager;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

public final class Plugin {
	/**
	 * Unity scene object that receives connect results through its _PP_Callback_Connect method.
	 */
	private static final String UNITY_OBJECT            = "PPTapjoyManager";
	
	public static String connect(String gameId, String appKey, String userId) {
		Hashtable<String,String> hashtable = new Hashtable<String,String>();
		// A null or empty user id is left out of the connect flags rather than sent blank.
		if (userId != null && userId.length() > 0) {
			hashtable.put("user_id", userId);
		}
		
		// Taken before the request so both callbacks can capture it and the caller receives it
		// too.
		final String notificationId = UnityCallbackManager.getInstance().acquireNewId();
		TapjoyConnect.requestTapjoyConnect(UnityPlayer.currentActivity.getApplicationContext(), 
					gameId, appKey, hashtable, new TapjoyConnectNotifier() {
			public void connectSuccess() {
				UnityCallbackManager.getInstance()
					.notifyUnityObject(UNITY_OBJECT, "_PP_Callback_Connect",
							notificationId, Boolean.valueOf(true));
			}
			
			public void connectFail() {
				UnityCallbackManager.getInstance()
					.notifyUnityObject(UNITY_OBJECT, "_PP_Callback_Connect",
							notificationId, Boolean.valueOf(false));
			}
		});

		// The caller gets this id immediately and waits for a callback carrying the same id.
		return notificationId;
	}

	public static void reportPause() {
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			instance.appPause();
		}
	}
	
	public static void reportResume() {
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			instance.appResume();
		}
	}

	public static void setUser(String userId) {
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			instance.setUserID(userId);
		}
	}
}
