/*
 * Covers the event list of a client, opened from Home's events function with client id 7. The list
 * shows the client's other events, newest first, and choosing one switches the current event
 * before handing over to the splash screen. Further tests cover an event protected by a password,
 * the search box filtering while the list loads, and the fallback to the splash screen when no
 * client is given.
 */
package com.raltalix.quavovel;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvezo.pushnotifications.dto.PushParams;
import com.raltalix.quavovel.activities.EventiActivity;
import com.raltalix.quavovel.activities.HomeActivity;
import com.raltalix.quavovel.activities.SplashActivity;
import com.raltalix.quavovel.domain.models.Evento;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the event list of a client, from Home's events function. */
public class EventiTest extends EdgeTestSupport {

    /**
     * Holds the list of the most recently opened screen; row and click read it, so it must be set
     * before they are called.
     */
    private ListView lv;

    private EventiActivity openList(Intent intent) throws Exception {
        EventiActivity a = open(EventiActivity.class, intent);
        lv = a.findViewById(R.id.lvEventi);
        // The adapter is set only after the events arrive in the background, so its presence is
        // the sign that the list has loaded.
        waitFor(() -> lv.getAdapter() != null);
        return a;
    }

    private View row(int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private void click(int i) {
        // Builds the row view from the adapter and passes the position as both the position and
        // the id.
        lv.performItemClick(row(i), i, i);
    }

    @Test
    public void choosingAnEventOpensItsHome() throws Exception {
        downloadEvent();
        ListView funzioni = open(HomeActivity.class, new Intent()).findViewById(R.id.lvFunzioni);
        // Position 7 of Home's functions is the events function; a null view is enough for Home's
        // click handler.
        funzioni.performItemClick(null, 7, 7);
        Intent eventi = nextActivity();
        assertEquals(7L, eventi.getLongExtra("ID_CLIENTE", 0));

        openList(eventi);
        // without the current event 1434, newest first
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals(1436, ((Evento) lv.getAdapter().getItem(0)).getId());
        assertEquals(1433, ((Evento) lv.getAdapter().getItem(2)).getId());
        assertEquals("Cloud Day 2019", text(row(1).findViewById(R.id.tvNomeEvento)));
        assertEquals("20/09/2019", text(row(1).findViewById(R.id.tvDataEvento)));

        click(1);
        Intent splash = nextActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Before the splash screen even opens, the stored event id, the push app id and channels,
        // and the database name have all switched to event 1435.
        assertEquals(1435, Preferences.instance(app).eventId());
        assertEquals("os-app-1435", app.getPushProvider().getProviderAppId());
        assertEquals("event_1435,event_1435_EN", app.getPushProvider().getPushParams().getPushChannelsUniqueString());
        assertTrue(app.getDbHelper().getDatabaseName().contains("1435"));
        // The splash screen loads the new event and then starts Home, whose title and first
        // function come from event 1435's content.
        open(SplashActivity.class, splash);
        Intent next = nextActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = open(HomeActivity.class, next);
        assertEquals("Cloud Day 2019", text(home.findViewById(R.id.tvTitoloHome)));
        ListView f = home.findViewById(R.id.lvFunzioni);
        assertEquals("Programma", text(f.getAdapter().getView(0, null, f)));
    }

    @Test
    public void privateEventAsksItsPassword() throws Exception {
        openList(new Intent().putExtra("ID_CLIENTE", 7L));
        // The first row is tried first with a wrong and then with the right password; each click
        // opens a new dialog whose view is the password field.
        for (String pwd : new String[]{"sbagliata", "segreto"}) {
            click(0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText(pwd);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (pwd.equals("sbagliata")) {
                waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
                // A rejected password keeps 1434 as the current event and starts no screen.
                assertEquals(1434, app.getApplicationData().ID_EVENTO());
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The accepted password makes 1436, the event in the first row, current.
        assertEquals(1436, app.getApplicationData().ID_EVENTO());
    }

    @Test
    public void searchBoxFiltersTheList() throws Exception {
        EventiActivity a;
        // Holding the server's monitor delays its answer until the first search text has been
        // typed, so the list loads while the box already holds text.
        synchronized (server) { // the server answers once the user has typed, while the list loads
            a = open(EventiActivity.class, new Intent().putExtra("ID_CLIENTE", 7L));
            ((EditText) a.findViewById(R.id.etSearch)).setText("e");
        }
        lv = a.findViewById(R.id.lvEventi);
        waitFor(() -> lv.getAdapter() != null);
        ((EditText) a.findViewById(R.id.etSearch)).setText("edge");
        // The filter runs in the background: "edge" leaves only event 1433, and clearing the box
        // brings back all three events.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals(1433, ((Evento) lv.getAdapter().getItem(0)).getId());
        ((EditText) a.findViewById(R.id.etSearch)).setText("");
        waitFor(() -> lv.getAdapter().getCount() == 3);
        // Edge 2018's content is not served: push keeps its keys until Splash's own download
        PushParams push = app.getPushProvider().getPushParams();
        click(2);
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
        // assertSame shows that the push parameters object was not replaced when the chosen
        // event's content could not be downloaded.
        assertSame(push, app.getPushProvider().getPushParams());
    }

    @Test
    public void withoutClientHandsOverToSplash() throws Exception {
        // Without a client id, the screen starts the splash screen with no_main set to true
        // instead of listing events.
        open(EventiActivity.class, new Intent());
        Intent next = nextActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("no_main", false));
    }
}
