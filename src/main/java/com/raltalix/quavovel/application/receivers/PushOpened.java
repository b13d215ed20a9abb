/*
 * Handles a tap on a push notification. When the app is not in the foreground it launches
 * SplashActivity, adding extras that name the screen to open (chat, message, social or none). When
 * the app is in the foreground it sends a local broadcast for chat and push messages, or opens the
 * social screen directly. Payload fields come from the push data, or from its nested
 * "additionalData" object when that key is present. Any exception ends in a plain SplashActivity
 * launch.
 */
package com.raltalix.quavovel.application.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.garvezo.pushnotifications.callbacks.PushCallback;
import com.garvezo.pushnotifications.callbacks.PushOpenedCallback;
import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.activities.SplashActivity;

import org.json.JSONObject;

public class PushOpened extends PushOpenedCallback {
	public PushOpened(Context context) {
		super(context);
	}

	@Override
	protected void onPushOpened(boolean inApp, final PushCallback.PushCallbackParams params, final String launchUrl) {
		try {
			// A background tap without payload only opens the splash screen. A foreground tap with
			// null params skips this branch and returns at the next check.
			if ((params == null || params.getPushData() == null) && !inApp) {
				final Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
				// NEW_TASK is required because startActivity is called from the application
				// context rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				if (launchUrl != null && !launchUrl.isEmpty()) {
					// Only URLs beginning with "http" are passed on as Launch-Url. Other values
					// are dropped, but the splash screen still opens.
					if (launchUrl.startsWith("http"))
						intent.putExtra("Launch-Url", launchUrl);
				}
				getApplicationContext().startActivity(intent);
				return;
			}
			// In the foreground a tap without data has nothing to open.
			if (params == null)
				return;

			JSONObject additionalData = params.getPushData();
			// Unwraps the nested object, so {"additionalData":{"sender_ID":5}} is read as
			// {"sender_ID":5}.
			if (additionalData != null && additionalData.has("additionalData"))
				additionalData = additionalData.getJSONObject("additionalData");

			if (inApp) {
				if (params.isChatMessage()) {
					final Intent intent = new Intent("com.quavovel.action.CHAT_MESSAGE_OPENED");
					// getLong throws JSONException when sender_ID is missing, and the catch block
					// then launches SplashActivity instead of broadcasting.
					intent.putExtra("idUser", additionalData.getLong("sender_ID"));
					intent.putExtra("notificationId", params.getAndroidNotificationId());
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				} else if (params.isPushMessage()) {
					final Intent intent = new Intent("com.quavovel.action.PUSH_MESSAGE_OPENED");
					intent.putExtra("notificationId", params.getAndroidNotificationId());
					intent.putExtra("messageId", additionalData.getLong("message_ID"));
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				} else if (additionalData.optBoolean("is_from_social")) {
					// id_tipo_oggetto is required, while id_wall and id_post default to 0 when
					// absent.
					long idTipoOggetto = additionalData.getLong("id_tipo_oggetto");
					long idWall = 0;
					if (additionalData.has("id_wall")) {
						idWall = additionalData.getLong("id_wall");
					}

					long idPost = 0;
					if (additionalData.has("id_post")) {
						idPost = additionalData.getLong("id_post");
					}

					// Requires the application context to be a Quavovel instance. A failing cast
					// lands in the catch block.
					SplashActivity.startSocialActivity((Quavovel) getApplicationContext(), idTipoOggetto, idWall, idPost, true);
				}
				return;
			}

			if (additionalData != null) {
				final Intent intent;
				// Cases are checked in order (chat, push message, social, other), so a payload
				// flagged as chat never reaches the social check.
				if (params.isChatMessage()) {
					intent = new Intent(getApplicationContext(), SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.putExtra("idUser", additionalData.getLong("sender_ID"));
					// TARGET_ACTIVITY tags the intent as CHAT, MESSAGE or SOCIAL. Each case
					// carries its ids under its own extra keys.
					intent.putExtra("TARGET_ACTIVITY", "CHAT");
					getApplicationContext().startActivity(intent);
				} else if (params.isPushMessage()) {
					long messageId = additionalData.getLong("message_ID");
					intent = new Intent(getApplicationContext(), SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.putExtra("message_ID", messageId);
					intent.putExtra("TARGET_ACTIVITY", "MESSAGE");
					getApplicationContext().startActivity(intent);
				} else if (additionalData.optBoolean("is_from_social")) {
					long idTipoOggetto = additionalData.getLong("id_tipo_oggetto");
					long idWall = 0;
					if (additionalData.has("id_wall")) {
						idWall = additionalData.getLong("id_wall");
					}
					long idPost = 0;
					if (additionalData.has("id_post")) {
						idPost = additionalData.getLong("id_post");
					}

					intent = new Intent(getApplicationContext(), SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					intent.putExtra("TARGET_ACTIVITY", "SOCIAL");
					// Social ids travel as ID_TO, ID_W and ID_P, where 0 marks an absent wall or
					// post.
					intent.putExtra("ID_TO", idTipoOggetto);
					intent.putExtra("ID_W", idWall);
					intent.putExtra("ID_P", idPost);
					getApplicationContext().startActivity(intent);
				} else {
					// A payload with no recognised type opens the splash screen without extras.
					intent = new Intent(getApplicationContext(), SplashActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					getApplicationContext().startActivity(intent);
				}

			}
		} catch (Exception e) {
			// Any failure, including a missing JSON key, still opens the app through the splash
			// screen.
			e.printStackTrace();
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			getApplicationContext().startActivity(intent);
		}
	}
}
