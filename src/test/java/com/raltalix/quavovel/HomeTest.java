/*
 * Checks Home's function list, built from event 1434's content. The tests check that each position
 * opens its screen with the expected extras, and that an application subclass can filter the list
 * and take over clicks. They also check that logout clears the user, the cookie, the password, the
 * user table and the scheduled watcher. Logout with a change of event also resets the event and
 * replaces the database helper.
 */
package com.raltalix.quavovel;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.quavovel.edge2019.TestEdge;
import com.raltalix.quavovel.activities.*;
import com.raltalix.quavovel.application.DatabaseHelper;
import com.raltalix.quavovel.domain.models.Funzione;
import com.raltalix.quavovel.domain.services.EvtUserMinimalService;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 (Home) and 14 (logout and change of event). */
public class HomeTest extends EdgeTestSupport {

    /** Tapping each kind of function opens its screen with the extras that screen reads. */
    @Test
    public void functionsOpenTheirScreens() throws Exception {
        ListView list = home();
        tap(list, 0, AgendaActivity.class, "IdTipoOggetto", 10L, "titolo", "Agenda");
        tap(list, 2, OggettoListaActivity.class, "IdTipoOggetto", 20L);
        // A function that lists chosen objects passes their ids as one comma-separated string
        // together with its own title.
        tap(list, 4, OggettoListaActivity.class, "idList", "2003,2007,2101", "titolo", "Da non perdere");
        tap(list, 5, OggettoListaActivity.class, "bookmarks", "1");
        tap(list, 6, BeaconSessionListActivity.class);
        tap(list, 7, EventiActivity.class, "ID_CLIENTE", 7L);
        tap(list, 8, HtmlActivity.class, "url", "https://example.org/edge2019", "titolo", "Sito web");
    }

    /** Edge whose checkFunzioniBeforeRender drops the agenda and whose handleFunzioneClick takes web pages. */
    public static class CustomEdge extends TestEdge {
        @Override
        public void checkFunzioniBeforeRender(List<Funzione> funzioni) {
            // Removes every AGENDA function before Home displays the list.
            funzioni.removeIf(f -> f.getTipo().equals("AGENDA"));
        }

        @Override
        public boolean handleFunzioneClick(Activity activity, Funzione funzione) {
            // Returning true for WEB functions marks them as handled, so Home starts no screen for
            // them.
            return funzione.getTipo().equals("WEB");
        }
    }

    /** Home shows the functions after checkFunzioniBeforeRender; one that handleFunzioneClick takes opens nothing. */
    @Test
    @Config(application = CustomEdge.class)
    public void appTakesFunction() throws Exception {
        ListView list = home();
        // Seven functions remain once the agenda is dropped, so position 0 is now the object list
        // of type 20.
        assertEquals(7, list.getCount());
        tap(list, 0, OggettoListaActivity.class, "IdTipoOggetto", 20L);
        // Position 6 is now the web function, which the subclass takes over.
        list.performItemClick(null, 6, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Logout forgets the user and cookie, stops the watcher and drops the tables; a change of event closes the database. */
    @Test
    public void logout() throws Exception {
        app.getApplicationData().ID_USER(app, 101);
        app.getPrefHelper().authCookie("QUAVOVEL_AUTH=t");
        Utility.saveUserPreference(app, "PASSWORD", "anna2019");
        home();
        EvtUserMinimalService users = app.getService(EvtUserMinimalService.class);
        assertFalse(users.loadFromDb().isEmpty());
        // A non-zero time for the next scheduled task shows that opening Home scheduled the
        // watcher on the main looper.
        assertNotEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());

        // With false, logout keeps the current event but clears the user state and cancels the
        // scheduled task.
        OptionsActivity.caseLogout(app, false);
        assertEquals(0, app.getApplicationData().ID_USER());
        assertEquals(0, app.getPrefHelper().userId());
        assertEquals("", app.getPrefHelper().authCookie());
        assertNull(Utility.loadUserPreference(app, "PASSWORD"));
        assertTrue(users.loadFromDb().isEmpty());
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());

        // The old helper is kept so the test can show that a change of event replaces it with a
        // new one.
        DatabaseHelper db = app.getDbHelper();
        OptionsActivity.caseLogout(app, true);
        assertEquals(0, app.getPrefHelper().eventId());
        assertEquals(0, app.getApplicationData().ID_EVENTO());
        assertNotSame(db, app.getDbHelper());
    }

    private ListView home() throws Exception {
        downloadEvent();
        return open(HomeActivity.class, new Intent(app, HomeActivity.class)).findViewById(R.id.lvFunzioni);
    }

    /**
     * Extras come as alternating key and value pairs and are compared with equals, so long extras
     * must be given as Long literals.
     */
    private void tap(ListView list, int position, Class<?> screen, Object... extras) {
        list.performItemClick(null, position, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        for (int i = 0; i < extras.length; i += 2)
            assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
    }
}
