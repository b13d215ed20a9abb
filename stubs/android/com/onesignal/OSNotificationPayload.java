/*
 * Stand-in for the OneSignal Android SDK 3.x (not served by a reachable registry; push delivery
 * needs Google's and OneSignal's servers): only the members this app calls.
 */
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

/** Content of a notification. */
public class OSNotificationPayload {
    public String launchURL;
    public JSONObject additionalData;

    /** The payload as JSON, keys "launchURL", "additionalData" when set. */
    public JSONObject toJSONObject() {
        // Fewer keys than the real SDK's JSON.
        JSONObject json = new JSONObject();
        try {
            if (launchURL != null)
                json.put("launchURL", launchURL);
            if (additionalData != null)
                json.put("additionalData", additionalData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
