/*
 * Stand-in for the OneSignal Android SDK 3.x (not served by a reachable registry; push delivery
 * needs Google's and OneSignal's servers): only the members this app calls.
 */
package com.onesignal;

/** What NotificationOpenedHandler receives when a notification is opened. */
public class OSNotificationOpenResult {
    public OSNotification notification;
}
