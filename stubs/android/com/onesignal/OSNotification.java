/*
 * Stand-in for the OneSignal Android SDK 3.x (not served by a reachable registry; push delivery
 * needs Google's and OneSignal's servers): only the members this app calls.
 */
package com.onesignal;

/** A received notification as handed to the handlers. */
public class OSNotification {
    public OSNotificationPayload payload;
    public int androidNotificationId;
    public boolean isAppInFocus;
}
