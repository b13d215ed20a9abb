/*
 * Checks the crash handler, the REST client built by ServiceFactory, and rules of the models and
 * config. A crash is simulated by calling the installed default uncaught-exception handler. The
 * handler must post the stack trace with the event id to the server, append it to errors.log and
 * kill the process. The remaining tests parse JSON with the shared Gson into models and check the
 * values those models derive, along with ConfigConstants.reset.
 */
package com.raltalix.quavovel;

import android.os.Process;

import com.google.gson.Gson;
import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.application.services.ServiceResponse;
import com.raltalix.quavovel.domain.models.Evento;
import com.raltalix.quavovel.domain.models.EvtUser;
import com.raltalix.quavovel.domain.models.EvtUserSuper;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;

public class CrashReportTest extends EdgeTestSupport {

    /**
     * The shared converter is used both to build the models in these tests and as the reference
     * for default date parsing.
     */
    private static final Gson GSON = ServiceFactory.getGsonConvert();

    /**
     * The installed handler is called directly on the current thread instead of letting an
     * exception escape; ShadowProcess records the kill that the handler must perform.
     */
    private void crash() {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException(new IllegalStateException("boom")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void crashReachesServer() throws Exception {
        downloadEvent();
        crash();
        assertEquals(1, server.exceptions().size());
        String trace = server.exceptions().get(0).get("StackTrace").getAsString();
        // The message of the wrapped cause appears in the posted trace, so the report includes the
        // cause chain and not only the outer RuntimeException.
        assertTrue(trace.contains("IllegalStateException: boom"));
        assertEquals(1434, server.exceptions().get(0).get("IdEvento").getAsLong());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "errors.log").toPath())).contains(trace));
    }

    @Test
    public void crashWithoutEventPostsNothing() {
        // No event has been chosen here, so nothing is posted, although crash still asserts that
        // the process was killed.
        crash();
        assertTrue(server.exceptions().isEmpty());
    }

    @Test
    public void restClient() throws Exception {
        EvtUser user = GSON.fromJson("{Id:101,IdEvento:1434,Azienda:'Nuova Srl'}", EvtUser.class);
        // The reply carries the company sent in the request and also a first name the request did
        // not contain, taken from the server's copy of the user.
        ServiceResponse<EvtUser> saved = ServiceFactory.getServiceForUserSave().saveUser("", user).execute().body();
        assertTrue(saved.Success);
        assertEquals("Nuova Srl", saved.Data.getAzienda());
        assertEquals("Anna", saved.Data.getNome());

        Gson dates = ServiceFactory.getGsonConvert(true);
        // getGsonConvert(true) writes dates in the /Date(millis)/ form, reads that form with an
        // offset suffix without shifting the milliseconds, and still parses plain ISO strings the
        // same way the default converter does.
        assertEquals("\"/Date(1557817200000)/\"", dates.toJson(new Date(1557817200000L)));
        assertEquals(1557817200000L, dates.fromJson("'/Date(1557817200000+0100)/'", Date.class).getTime());
        assertEquals(GSON.fromJson("'2019-05-14T09:00:00'", Date.class), dates.fromJson("'2019-05-14T09:00:00'", Date.class));
    }

    @Test
    public void modelRules() {
        ApplicationData_V2 data = app.getApplicationData();
        data.LINGUA = "EN";
        // With LINGUA EN, an event offering only IT yields IT, and a list with en yields it with
        // its case kept; with LINGUA DE, which is not listed, the first language wins; an event
        // without languages falls back to the device language in upper case.
        assertEquals("IT", evento("{Languages:'IT'}").getLinguaEvento(data));
        assertEquals("en", evento("{Languages:'IT,en'}").getLinguaEvento(data));
        data.LINGUA = "DE";
        assertEquals("IT", evento("{Languages:'IT,en'}").getLinguaEvento(data));
        assertEquals(Locale.getDefault().getLanguage().toUpperCase(), evento("{}").getLinguaEvento(data));

        // Only the first zone of a comma list is the default. A # is added to a colour that lacks
        // it and kept where present, while an empty colour stays empty.
        Evento e = evento("{TimeZoneIANA:'Europe/Rome,UTC',TopBar:'FF0000',BgCellColor:'#00FF00',FontColor:''}");
        assertEquals("Europe/Rome", e.getTimeZoneIANADefault());
        assertEquals("#FF0000", e.getTopBar());
        assertEquals("#00FF00", e.getBgCellColor());
        assertEquals("", e.getFontColor());

        assertEquals(EvtUserSuper.EvtUserInsertType.APP, user("{IdInsertType:5}").getInsertType());
        // A staff prefix, a hostess prefix and exactly ADMIN all count as hostess, while
        // administrator does not, so ADMIN is an exact match and not a prefix; a user without a
        // name is not a hostess.
        assertTrue(user("{User:'Staff.lucia'}").isHostess() && user("{User:'hostess2'}").isHostess()
                && user("{User:'ADMIN'}").isHostess());
        assertFalse(user("{User:'administrator'}").isHostess() || user("{}").isHostess());

        ConfigConstants config = new ConfigConstants(app);
        config.ASSIFIERA = true;
        config.EVT_BBR = 90;
        config.PROFILE_EDITABLE = false;
        config.ALLOW_EDIT_PROFILE_PICTURE = false;
        config.MAX_RATING = 10;
        config.ENABLE_BACKGROUND_SERVICE = false;
        // reset restores the defaults whatever was set before: both flags false, both edit
        // permissions true, EVT_BBR 66 and MAX_RATING 5.
        config.reset();
        assertFalse(config.ASSIFIERA || config.ENABLE_BACKGROUND_SERVICE);
        assertTrue(config.PROFILE_EDITABLE && config.ALLOW_EDIT_PROFILE_PICTURE);
        assertEquals(66, config.EVT_BBR);
        assertEquals(5, config.MAX_RATING);
    }

    private static Evento evento(String json) {
        return GSON.fromJson(json, Evento.class);
    }

    private static EvtUser user(String json) {
        return GSON.fromJson(json, EvtUser.class);
    }
}
