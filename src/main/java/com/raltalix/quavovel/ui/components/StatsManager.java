/*
 * Collects usage statistics in a single lazily created instance and sends them to the server in
 * one batch per call. addStats appends under the queue's lock. sendStats copies the queue, posts
 * the copy with the stored auth cookie and, only on an HTTP success, removes the entries it sent.
 * Entries added during the request stay for the next call.
 */
package com.raltalix.quavovel.ui.components;

import com.raltalix.quavovel.Quavovel;
import com.raltalix.quavovel.application.services.ServiceFactory;
import com.raltalix.quavovel.domain.models.Statistica;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Coda delle statistiche d'uso, inviate al server a gruppi.
 */
public class StatsManager {

    public enum StatsType {
        UNKNOWN, APPOPENING
    }

    private static StatsManager instance;

    private final List<Statistica> queue = new ArrayList<>();

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager();
        }
        return instance;
    }

    public void addStats(Statistica statistica) {
        synchronized (queue) {
            queue.add(statistica);
        }
    }

    /**
     * A copy of the statistics not sent yet.
     */
    private List<Statistica> pending() {
        synchronized (queue) {
            return new ArrayList<>(queue);
        }
    }

    /**
     * Sends the queued statistics and removes those sent; on failure keeps them.
     */
    public void sendStats(Quavovel quavovel) {
        // Working on a copy keeps the lock free during the network call, so addStats is not
        // blocked by it.
        List<Statistica> toSend = pending();
        if (toSend.isEmpty()) {
            return;
        }
        try {
            Response<Object> resp = ServiceFactory.getService()
                    .sendStats(quavovel.getPrefHelper().authCookie(), toSend).execute();
            if (resp.isSuccessful()) {
                synchronized (queue) {
                    // removeAll drops the sent entries by equals and leaves those queued after the
                    // copy was taken.
                    queue.removeAll(toSend);
                }
            }
        } catch (Exception e) {
            // A network or parse error is printed and the whole queue is kept for a later send.
            e.printStackTrace();
        }
    }
}
