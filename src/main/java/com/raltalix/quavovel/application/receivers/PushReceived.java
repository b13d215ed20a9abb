/*
 * Reacts to a push that arrives while the app is in the foreground by sending a local broadcast. A
 * chat message sends the sender id plus the notification id, a push message sends only the
 * notification id, and a social push sends a bare UI update. Arrivals outside the app, and types
 * not matching these cases, send nothing.
 */
package com.raltalix.quavovel.application.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvezo.pushnotifications.callbacks.PushCallback;
import com.garvezo.pushnotifications.callbacks.PushReceivedCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceived extends PushReceivedCallback {
	public PushReceived(Context context) {
		super(context);
	}

	@Override
	protected void onPushReceived(boolean inApp, PushCallback.PushCallbackParams params, String launchUrl) {
		if (params == null) {
			return;
		}
		try {
			JSONObject additionalData = params.getPushData();
			if (additionalData != null && additionalData.has("additionalData")) {
				// Reads fields from the nested "additionalData" object when present, matching the
				// unwrapping done when a notification is opened.
				additionalData = additionalData.getJSONObject("additionalData");
			}
			if (inApp) {
				if (params.isChatMessage()) {
					final Intent intent = new Intent("com.quavovel.action.CHAT_MESSAGE_RECEIVED");
					// A missing sender_ID throws JSONException, which is only printed, so no
					// broadcast is sent.
					intent.putExtra("idUser", additionalData.getLong("sender_ID"));
					intent.putExtra("notificationId", params.getAndroidNotificationId());
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				} else if (params.isPushMessage()) {
					final Intent intent = new Intent("com.quavovel.action.PUSH_MESSAGE_RECEIVED");
					intent.putExtra("notificationId", params.getAndroidNotificationId());
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
				else if(params.isSocialPush()){
					final Intent intent = new Intent("com.quavovel.action.UPDATE_UI");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			}
		}catch (JSONException e){
			// JSON errors are printed and otherwise ignored.
			e.printStackTrace();
		}
	}
}
