/*
 * Stand-in for the OneSignal Android SDK 3.x (not served by a reachable registry; push delivery
 * needs Google's and OneSignal's servers): only the members this app calls.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the app id, the handlers and the tags of this install; a push is delivered by calling the
 * kept handlers.
 */
public class OneSignal {

    static String appId;
    private static boolean initDone;

    static Context appContext;
    public static NotificationOpenedHandler notificationOpenedHandler;
    public static NotificationReceivedHandler notificationReceivedHandler;
    public static final Map<String, String> tags = new HashMap<String, String>();

    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void init(Context context, String googleProjectNumber, String oneSignalAppId,
                            NotificationOpenedHandler openedHandler,
                            NotificationReceivedHandler receivedHandler) {
        appContext = context;
        appId = oneSignalAppId;
        notificationOpenedHandler = openedHandler;
        notificationReceivedHandler = receivedHandler;
        initDone = true;
    }

    /** Answers at once with this install's player id, made on first use and kept. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal_stub", Context.MODE_PRIVATE);
        String playerId = prefs.getString("player_id", null);
        if (playerId == null) {
            playerId = UUID.randomUUID().toString();
            prefs.edit().putString("player_id", playerId).commit();
        }
        // Answers at once with a random local id and a null registration id; the real SDK answers
        // after registering with OneSignal.
        handler.idsAvailable(playerId, null);
    }

    public static void setInFocusDisplaying(OSInFocusDisplayOption displayOption) {
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static void deleteTag(String key) {
        tags.remove(key);
    }
}
