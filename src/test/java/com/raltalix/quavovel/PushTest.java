/*
 * Exercises the push layer end to end. start() stores the event, sets the user, starts the push
 * provider and blocks until the server holds exactly the event tags for this install's player. The
 * tests then drive the provider or the received-push handler and check pending counts, server-side
 * user status, OneSignal tags and Home's unread badge. push() builds a notification that is handed
 * straight to a handler as if it had arrived. Tests that read provider or player must call start
 * first.
 */
package com.raltalix.quavovel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garvezo.pushnotifications.callbacks.PushCallback;
import com.garvezo.pushnotifications.callbacks.PushReceivedCallback;
import com.garvezo.pushnotifications.dto.MessagesCount;
import com.garvezo.pushnotifications.providers.PushProvider;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.raltalix.quavovel.activities.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class PushTest extends EdgeTestSupport {

    /**
     * Set only by start; paramsRules never calls start, so it stays null there.
     */
    private PushProvider provider;
    /**
     * The player id that keys the server's tag and status lookups; start fills it through the
     * idsAvailable callback.
     */
    private String player;

    /** The event is stored and push started as the app does, for user (0: none); OneSignal's REST calls go to the stand-in (TestEdge). */
    private void start(long user) throws Exception {
        downloadEvent();
        app.getApplicationData().ID_USER(app, user);
        app.initPushProvider();
        provider = app.getPushProvider();
        // idsAvailable answers synchronously, so player is already set when the wait below reads
        // it.
        OneSignal.idsAvailable((id, registration) -> player = id);
        Map<String, String> tags = new HashMap<>();
        tags.put("event_1434", "event_1434");
        tags.put("event_1434_EN", "event_1434_EN");
        // Equality means the server holds exactly these two tags, so registration has finished
        // before the test body runs.
        waitFor(() -> tags.equals(server.playerTags(player)));
    }

    private static OSNotification push(String data, boolean inApp) throws Exception {
        OSNotification n = new OSNotification();
        n.payload = new OSNotificationPayload();
        // A null data string leaves additionalData null instead of creating an empty object, which
        // paramsRules relies on; org.json accepts unquoted keys such as message_ID.
        n.payload.additionalData = data == null ? null : new JSONObject(data);
        n.isAppInFocus = inApp;
        return n;
    }

    @Test
    public void receivedPushRefreshesHomeCount() throws Exception {
        start(0);
        HomeActivity home = open(HomeActivity.class, new Intent());
        TextView unread = home.findViewById(R.id.tvUnread);
        // The badge is cleared only after it first shows, so the later check sees text written by
        // the push refresh and not by the initial load.
        waitFor(() -> unread.getVisibility() == View.VISIBLE);
        unread.setText("");
        // The handler is the one the app passed to OneSignal.init.
        OneSignal.notificationReceivedHandler.notificationReceived(push("{message_ID:9003}", true));
        waitFor(() -> unread.getText().toString().contains("3"));
    }

    @Test
    public void paramsRules() throws Exception {
        // The one-element array carries params out of the anonymous callback; it keeps the last
        // value across calls.
        final PushCallback.PushCallbackParams[] got = new PushCallback.PushCallbackParams[1];
        PushReceivedCallback callback = new PushReceivedCallback(app) {
            @Override
            protected void onPushReceived(boolean toFront, PushCallbackParams params, String launchUrl) {
                got[0] = params;
            }
        };
        callback.notificationReceived(push(null, true));
        // A push with no extras never reaches onPushReceived.
        assertNull(got[0]);
        callback.notificationReceived(push("{sender_ID:102}", true));
        // sender_ID alone yields params, but none of the three kinds.
        assertFalse(got[0].isChatMessage() || got[0].isPushMessage() || got[0].isSocialPush());
        callback.notificationReceived(push("{sender_ID:102,recipient_ID:101,message_ID:9,function_moduleType_assocation_ID:1}", true));
        assertTrue(got[0].isChatMessage() && got[0].isPushMessage() && got[0].isSocialPush());
        // getPushData nests the extras under "additionalData", the same key that
        // OSNotificationPayload.toJSONObject uses.
        assertEquals(102, got[0].getPushData().getJSONObject("additionalData").getLong("sender_ID"));
    }

    @Test
    public void countsForUserAndDevice() throws Exception {
        start(101);
        MessagesCount count = provider.getMessagesPendingCount();
        // User 101 gets 3 messages and 1 chat, and the total is their sum, 4.
        assertEquals(Arrays.asList(3L, 1L, 4L), Arrays.asList(count.messages, count.chats, count.total));
        provider.getPushParams().setUserId(0);
        count = provider.getMessagesPendingCount();
        // With the user id set to 0 the chat count drops to 0 but messages stay at 3, so the total
        // is 3.
        assertEquals(Arrays.asList(3L, 0L, 3L), Arrays.asList(count.messages, count.chats, count.total));
    }

    @Test
    public void chatAndSocialPushStatusOnAndOff() throws Exception {
        start(101);
        provider.setChatStatus(101, true);
        assertTrue(server.userStatus(1434, 101, "Chat"));
        assertEquals("chat_101", OneSignal.tags.get("chat_101"));
        provider.setSocialPushStatus(101, true);
        assertTrue(server.userStatus(1434, 101, "SocialPush"));
        assertEquals("social_1434", OneSignal.tags.get("social_1434"));
        provider.setSocialPushStatus(101, false);
        assertFalse(server.userStatus(1434, 101, "SocialPush"));
        assertFalse(OneSignal.tags.containsKey("social_1434"));
        // Turning social push off leaves chat on, because the two statuses are independent.
        assertTrue(server.userStatus(1434, 101, "Chat"));
        provider.setChatStatus(101, false);
        assertFalse(server.userStatus(1434, 101, "Chat"));
        assertFalse(OneSignal.tags.containsKey("chat_101"));
    }

    @Test
    public void subscribeAllLeavesExactlyTheRequestedTags() throws Exception {
        start(0);
        provider.subscribeAllChannels(player, Arrays.asList("a", "b"));
        // The second call replaces the first set rather than adding to it, so "a" is dropped.
        provider.subscribeAllChannels(player, Arrays.asList("b", "c"));
        Map<String, String> tags = new HashMap<>();
        tags.put("b", "b");
        tags.put("c", "c");
        assertEquals(tags, server.playerTags(player));
        provider.unsubscribeAllChannels(player);
        assertTrue(server.playerTags(player).isEmpty());
    }
}
