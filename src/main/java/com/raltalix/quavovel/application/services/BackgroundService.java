/*
 * Runs a repeating timer on the main looper. Every POLLING_FREQUENCY milliseconds it starts a new
 * thread that sends queued statistics and, when the user id is positive, syncs bookmarks.
 * startWatch sets the handler and tick that stopWatch later removes.
 */
package com.raltalix.quavovel.application.services;

import android.os.Handler;
import android.os.Looper;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.data.bookmarks.EvtUserBookmarkService;
import com.raltalix.quavovel.ui.components.StatsManager;

/**
 * Attività periodiche in background mentre l'app è attiva.
 */
public class BackgroundService {

    /**
     * Every POLLING_FREQUENCY ms sends the queued statistics and, for a logged user, syncs the
     * bookmarks, on a worker thread.
     */
    public static class Watcher {

        private Handler handler;
        private Runnable tick;

        public void startWatch(final Quavovel quavovel) {
            final long frequency = quavovel.getConfigConstants().POLLING_FREQUENCY;
            // Ticks are posted on the main thread, but the network work runs on the thread each
            // tick starts, and the tick does not wait for it.
            handler = new Handler(Looper.getMainLooper());
            tick = new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatsManager.getInstance().sendStats(quavovel);
                                if (quavovel.getApplicationData().ID_USER() > 0) {
                                    EvtUserBookmarkService.syncBookmarks(quavovel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // Rescheduling itself keeps the chain going until stopWatch removes the next
                    // pending tick; a worker thread already started still runs to its end.
                    handler.postDelayed(this, frequency);
                }
            };
            handler.postDelayed(tick, frequency);
        }

        public void stopWatch(Quavovel quavovel) {
            // handler is null until startWatch has run.
            if (handler != null) {
                handler.removeCallbacks(tick);
            }
        }
    }
}
