/*
 * Drives the beacon check-in flow through its screens under Robolectric: the session list, the
 * login form and the login status page. Each test first downloads event 1434 through the shared
 * base class. It then changes the content or the user state and follows the intents the app
 * starts, opening each target screen with the intent it received. The tests cover a full login,
 * empty and wrong credentials, no active session, and a single active session that skips the list.
 */
package com.raltalix.quavovel;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.quavovel.activities.BeaconLoginStatusActivity;
import com.raltalix.quavovel.activities.BeaconSessionListActivity;
import com.raltalix.quavovel.activities.LoginActivity;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CheckinLoginTest extends EdgeTestSupport {

    /**
     * Each call builds and sets up a new list activity, so a later call reflects any login or
     * content change made since the earlier one.
     */
    private BeaconSessionListActivity sessions() {
        return open(BeaconSessionListActivity.class, new Intent(app, BeaconSessionListActivity.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks login without waiting for a result, so callers check toasts or started activities
     * themselves, waiting when the outcome depends on background work.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity a = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) a.findViewById(R.id.etUser)).setText(user);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    /** Marks the sessions whose name ends with each suffix inactive in the downloaded content. */
    private void deactivate(String... suffixes) throws Exception {
        // The replaced text includes the name's closing quote and the Attiva key, so only an
        // "Attiva":true entry that directly follows a name ending in the suffix is flipped;
        // editContent reloads the content after each edit.
        for (String s : suffixes) editContent(s + "\",\"Attiva\":true", s + "\",\"Attiva\":false");
    }

    @Test
    public void sessionListThroughLoginToStatus() throws Exception {
        downloadEvent();
        // The push provider is initialized here so that the login below can set the event and chat
        // channels that the test checks afterwards.
        app.initPushProvider();
        ListView lv = (ListView) sessions().findViewById(R.id.lvList);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // A red icon in the first row means that session is not yet checked in; the icon is
        // compared by the resource it was created from.
        assertEquals(R.drawable.red, shadowOf(((ImageView) row.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());
        lv.performItemClick(row, 0, 0);
        // nextActivity polls until an activity has been started, because the list may start the
        // login screen only after background work.
        Intent toLogin = nextActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.etUser)).setText("anna");
        ((EditText) login.findViewById(R.id.etPassword)).setText("anna2019");
        login.findViewById(R.id.btnLogin).performClick();
        Intent toStatus = nextActivity();
        assertEquals(BeaconLoginStatusActivity.class.getName(), toStatus.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is missing, so reading 1 proves that the
        // first row's session id was handed through login to the status screen.
        assertEquals(1, toStatus.getLongExtra("idSessione", 0));
        assertEquals(101, app.getApplicationData().ID_USER());
        // The cookie held by Preferences must equal the one stored as the AUTH_COOKIE user
        // preference, so both stores are written on login.
        assertEquals(Preferences.instance(app).authCookie(), Utility.loadUserPreference(app, "AUTH_COOKIE"));
        assertTrue(Preferences.instance(app).authCookie().startsWith("QUAVOVEL_AUTH="));
        assertEquals("event_1434,event_1434_EN", app.getPushProvider().getPushParams().getPushChannelsUniqueString());
        assertEquals("chat_101", app.getPushProvider().getPushParams().getChatChannel());

        BeaconLoginStatusActivity status = open(BeaconLoginStatusActivity.class, toStatus);
        assertEquals("Sala A - Plenaria", text(status, R.id.tvSessionName));
        assertEquals(app.getString(R.string.checked_in), text(status, R.id.tvStatus));

        // logged in now: green mark, a tap goes straight to the status page
        lv = (ListView) sessions().findViewById(R.id.lvList);
        row = lv.getAdapter().getView(0, null, lv);
        assertEquals(R.drawable.verde, shadowOf(((ImageView) row.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());
        lv.performItemClick(row, 0, 0);
        assertEquals(BeaconLoginStatusActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldAndWrongPassword() throws Exception {
        downloadEvent();
        login("anna", "");
        assertEquals(app.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());

        login("anna", "sbagliata");
        // A wrong password is rejected by the server in the background, so the failure toast is
        // waited for rather than read at once.
        waitFor(() -> app.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, app.getApplicationData().ID_USER());
        // A failed login leaves no cookie: the stored value is the empty string rather than null.
        assertEquals("", Preferences.instance(app).authCookie());
    }

    @Test
    public void noSessions() throws Exception {
        downloadEvent();
        // With both sessions inactive, the list shows the no-sessions text as its title instead of
        // rows and starts no other screen.
        deactivate("Plenaria", "Workshop");
        BeaconSessionListActivity a = sessions();
        assertEquals(app.getString(R.string.no_sessions_available), text(a, R.id.tvTitoloList));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void singleSessionGoesStraightOn() throws Exception {
        downloadEvent();
        // Only the Workshop session stays active, so the list finishes itself and hands that
        // session's id, 2, straight to the login screen.
        deactivate("Plenaria");
        assertTrue(sessions().isFinishing());
        Intent next = nextActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getLongExtra("idSessione", 0));

        // With a user id set, the same single session skips login and goes directly to the status
        // page.
        app.getApplicationData().ID_USER(app, 101);
        BeaconSessionListActivity a = sessions();
        next = nextActivity();
        assertEquals(BeaconLoginStatusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getLongExtra("idSessione", 0));
        assertTrue(a.isFinishing());
    }
}
