/*
 * Checks where SplashActivity sends the user. route() starts Splash with the given extras and
 * returns the intent of the next activity it opened, and assertScreen compares that intent's
 * component class. The first test covers the event download and Home's function list. The second
 * walks each routing case in one app state, so its order matters: user 101 is set first and the
 * event id is cleared last.
 */
package com.raltalix.quavovel;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.raltalix.quavovel.activities.*;
import com.raltalix.quavovel.application.receivers.PushOpened;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** Job 2 (launch and routing). */
public class SplashTest extends EdgeTestSupport {

    /** Splash downloads event 1434 from the stand-in, keeps its push keys, starts push, and Home lists the functions served. */
    @Test
    public void downloadsEventAndHomeListsFunctions() throws Exception {
        // An empty intent, with the event downloaded, leads to Home.
        Intent home = route(new Intent());
        assertScreen(HomeActivity.class, home);
        assertEquals("Edge 2019", app.getApplicationData().evento().getDenominazione());
        // Both push keys come from the downloaded event, so push can start.
        assertEquals("os-rest-1434", app.getPrefHelper().pushProviderRESTKey());
        assertEquals("os-app-1434", app.getPushProvider().getProviderAppId());
        ListView list = open(HomeActivity.class, home).findViewById(R.id.lvFunzioni);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            shown.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        assertEquals(Arrays.asList("Agenda", "Workshop", "Espositori", "Relatori", "Da non perdere", "Preferiti",
                "Check-in", "Altri eventi", "Sito web"), shown);
    }

    /** A tapped push's target, Launch-Url, no_main and no chosen event each open their screen with its extras. */
    @Test
    public void routesToTargets() throws Exception {
        // The user must be set before the tap so the message can be looked up for user 101.
        app.getApplicationData().ID_USER(app, 101);
        OSNotificationOpenResult tap = new OSNotificationOpenResult();
        tap.notification = new OSNotification();
        tap.notification.payload = new OSNotificationPayload();
        tap.notification.payload.additionalData = new JSONObject("{message_ID:9001}");
        // The handler starts an activity; nextActivity returns its intent, which route then
        // replays through Splash.
        new PushOpened(app).notificationOpened(tap);
        Intent message = route(nextActivity());
        assertScreen(MessaggioActivity.class, message);
        assertEquals("Benvenuti a Edge 2019", message.getStringExtra("subject"));
        // The message is marked read in the background, so the test polls for it.
        waitFor(() -> app.getPushProvider().getPushMessage(9001).Letto);
        open(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("TARGET_ACTIVITY", "MESSAGE").putExtra("message_ID", 9999L));
        // Message 9999 doesn't exist, so no screen opens and a download_error toast is shown
        // instead.
        waitFor(() -> app.getString(R.string.download_error).equals(ShadowToast.getTextOfLatestToast()));

        Intent chat = route(new Intent().putExtra("TARGET_ACTIVITY", "CHAT").putExtra("idUser", 102L));
        assertScreen(MessaggioActivity.class, chat);
        // The subject names the chat partner, and the body holds the conversation history.
        assertEquals("Chat con Marco Bianchi", chat.getStringExtra("subject"));
        assertTrue(chat.getStringExtra("body").contains("Certo, alle 11."));

        Intent social = route(new Intent().putExtra("TARGET_ACTIVITY", "SOCIAL").putExtra("ID_TO", 20L));
        assertScreen(OggettoListaActivity.class, social);
        // The ID_TO extra is passed on as IdTipoOggetto.
        assertEquals(20L, social.getLongExtra("IdTipoOggetto", 0));

        Intent web = route(new Intent().putExtra("Launch-Url", "https://example.org/news"));
        assertScreen(HtmlActivity.class, web);
        assertEquals("https://example.org/news", web.getStringExtra("url"));

        assertScreen(HomeActivity.class, route(new Intent().putExtra("no_main", true)));

        app.getApplicationData().ID_CLIENTE(7);
        // Event id 0 with client 7 sends Splash to the event list for that client.
        app.getApplicationData().ID_EVENTO(app, 0);
        Intent eventi = route(new Intent());
        assertScreen(EventiActivity.class, eventi);
        assertEquals(7L, eventi.getLongExtra("ID_CLIENTE", 0));
    }

    private Intent route(Intent extras) throws Exception {
        // The given intent is changed in place: its target class becomes SplashActivity.
        open(SplashActivity.class, extras.setClass(app, SplashActivity.class));
        return nextActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        // This works only on explicit intents; an implicit one has a null component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
