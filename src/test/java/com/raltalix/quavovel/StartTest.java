/*
 * Covers app start. It checks the state after a fresh install, how a repeated app.onCreate()
 * treats the stored version, statistics queued by Home and the image loader's cookie rule. Calling
 * onCreate again acts as a new boot, since TestEdge resets the static state kept between runs. A
 * stored version of 8 keeps the session and 7 clears it; both runs leave version 9 stored
 * afterwards.
 */
package com.raltalix.quavovel;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.quavovel.edge2019.Edge;
import com.raltalix.quavovel.activities.HomeActivity;
import com.raltalix.quavovel.activities.OptionsActivity;
import com.raltalix.quavovel.activities.SplashActivity;
import com.raltalix.quavovel.application.ApplicationData_V2;
import com.raltalix.quavovel.domain.models.Statistica;
import com.raltalix.quavovel.domain.services.EvtUserMinimalService;
import com.raltalix.quavovel.ui.components.StatsManager;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1 (start): Edge's boot, version migration, the stored event, app-opening statistics. */
public class StartTest extends EdgeTestSupport {

    /** Edge boots as a fresh install and the launcher, SplashActivity, opens Home. */
    @Test
    public void bootsAndOpensLauncher() throws Exception {
        assertTrue(app instanceof Edge);
        // A fresh install records version 9.
        assertEquals(9, app.getPrefHelper().currentAppVersion());
        assertEquals(1434, app.getPrefHelper().eventId());
        assertNotNull(app.getService(EvtUserMinimalService.class));
        assertTrue(ImageLoader.getInstance().isInited());
        // The event is stored before Splash opens; SplashTest shows that with no chosen event,
        // Splash opens the event list instead of Home.
        downloadEvent();
        // The launcher intent comes from the manifest, so this checks which activity it declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        open(SplashActivity.class, launcher);
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /** A boot from version 8 keeps the session and reads the stored event back, starting push; below 8 logs out. */
    @Test
    public void migratesStoredVersion() throws Exception {
        downloadEvent();
        app.getApplicationData().ID_USER(app, 101);
        app.getPrefHelper().authCookie("QUAVOVEL_AUTH=t");
        Utility.saveUserPreference(app, "USER", "anna");
        // Push has not started yet, so the later provider app id can only come from the stored
        // event read back by onCreate.
        assertNull(app.getPushProvider().getPushParams());
        // Storing 8 and booting again runs the migration from version 8.
        app.getPrefHelper().currentAppVersion(8);
        app.onCreate();
        assertEquals(101, app.getApplicationData().ID_USER());
        assertEquals("QUAVOVEL_AUTH=t", app.getPrefHelper().authCookie());
        assertEquals(1434, app.getApplicationData().evento().getId());
        assertEquals("os-app-1434", app.getPushProvider().getProviderAppId());

        app.getPrefHelper().currentAppVersion(7);
        app.onCreate();
        // Version 7 clears the user in both the application data and the preferences, as well as
        // the cookie and the saved USER.
        assertEquals(0, app.getApplicationData().ID_USER());
        assertEquals(0, app.getPrefHelper().userId());
        assertEquals("", app.getPrefHelper().authCookie());
        assertNull(Utility.loadUserPreference(app, "USER"));
        assertEquals(9, app.getPrefHelper().currentAppVersion());
    }

    /** The app opening queued when Home starts reaches the stand-in through the watcher after POLLING_FREQUENCY; a second Home replaces the watcher, and after logout none sends. */
    @Test
    public void statisticsReachServer() throws Exception {
        downloadEvent();
        open(HomeActivity.class, new Intent(app, HomeActivity.class));
        open(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Idling without moving the clock runs queued work but not the delayed watcher, so nothing
        // is sent yet.
        shadowOf(getMainLooper()).idle();
        assertTrue(server.statistics().isEmpty());
        Duration polling = Duration.ofMillis(app.getConfigConstants().POLLING_FREQUENCY);
        // Moving the clock by POLLING_FREQUENCY lets the watcher fire once.
        shadowOf(getMainLooper()).idleFor(polling);
        // The send happens off the main thread, so the test polls the server instead of asserting
        // at once.
        waitFor(() -> server.statistics().stream().anyMatch(
                s -> s.get("Tipo").getAsString().equals("APPOPENING") && s.get("IdEvento").getAsLong() == 1434));

        OptionsActivity.caseLogout(app, false);
        int sent = server.statistics().size();
        // A statistic is queued after logout to see whether the watcher still sends it.
        StatsManager.getInstance().addStats(new Statistica(app, 0, StatsManager.StatsType.APPOPENING, 0, StatsManager.StatsType.UNKNOWN));
        shadowOf(getMainLooper()).idleFor(polling);
        // Any send happens in the background, so a fixed pause gives it time to arrive before the
        // count is compared.
        Thread.sleep(500);
        assertEquals(sent, server.statistics().size());
    }

    /** The image loader sends the session cookie to the app's own server only. */
    @Test
    public void imageCookieOnlyForOwnServer() throws Exception {
        app.getPrefHelper().authCookie("QUAVOVEL_AUTH=t");
        // Reflection reaches the loader's private downloader so createConnection can be called
        // directly; it builds a connection without opening it.
        Field config = ImageLoader.class.getDeclaredField("configuration");
        Field downloader = ImageLoaderConfiguration.class.getDeclaredField("downloader");
        Method connection = BaseImageDownloader.class.getDeclaredMethod("createConnection", String.class, Object.class);
        config.setAccessible(true);
        downloader.setAccessible(true);
        connection.setAccessible(true);
        Object images = downloader.get(config.get(ImageLoader.getInstance()));
        // A URL under BASE_URL gets the stored session cookie.
        HttpURLConnection own = (HttpURLConnection) connection.invoke(images, ApplicationData_V2.BASE_URL + "storage/a.png", null);
        assertEquals("QUAVOVEL_AUTH=t", own.getRequestProperty("Cookie"));
        HttpURLConnection other = (HttpURLConnection) connection.invoke(images, "http://images.example/a.png", null);
        // Any other host gets no Cookie header.
        assertNull(other.getRequestProperty("Cookie"));
    }
}
