package com.raltalix.quavovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.raltalix.quavovel.synchro.ContentDownloader;
import com.raltalix.quavovel.synchro.IoUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Common ground of the app's tests: a fresh stand-in server state and the booted app (TestEdge). */
@RunWith(RobolectricTestRunner.class)
public abstract class EdgeTestSupport {

    protected StandInServer server;
    protected Quavovel app;

    @Before
    public void startServer() {
        // reset() clears whatever an earlier test left on the server.
        server = StandInServer.start();
        server.reset();
        app = (Quavovel) RuntimeEnvironment.getApplication();
    }

    /** Chooses event 1434 and downloads it as the launcher does. */
    protected void downloadEvent() throws Exception {
        app.getApplicationData().ID_EVENTO(app, 1434);
        // The event id must be set before the event is read, and the parameters are read after it.
        app.getApplicationData().setEvento(ContentDownloader.readEvento(app));
        ContentDownloader.readParametriEvento(app);
    }

    /** Replaces text in event 1434's downloaded content, as a changed download would, and has the app read it again. */
    protected void editContent(String from, String to) throws Exception {
        File f = app.getApplicationData().getContenutiFile(1434);
        // A `from` that is not found leaves the file unchanged, with no error.
        IoUtils.writeText(f, IoUtils.readText(f).replace(from, to));
        // The app holds the content in memory, so the edited file counts only after this reload.
        app.getApplicationData().reloadContenuti();
    }

    /** Runs the main looper and lets background threads work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 passes of 25 ms give background work about 10 s. Idling the main looper each pass
        // runs the callbacks it posts.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** The next activity the app started, waiting for background work to start it. */
    protected Intent nextActivity() throws Exception {
        // A one-element array carries the intent out of the anonymous class.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so a second call returns the one
                // after it.
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the screen that an intent names, as the system would. */
    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
