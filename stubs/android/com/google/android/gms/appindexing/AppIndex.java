/*
 * Stand-in for Google Play services App Indexing and GoogleApiClient (not served by a reachable
 * registry): only the members this app calls.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/** Entry point of App Indexing: the API to add to a client and the start/end calls. */
public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    /** Keeps the actions started and not yet ended (an end matches a start by its values). */
    public static class AppIndexApi {
        public final List<Action> started = new ArrayList<Action>();

        public void start(GoogleApiClient client, Action action) {
            started.add(action);
        }

        public void end(GoogleApiClient client, Action action) {
            for (int i = 0; i < started.size(); i++) {
                Action a = started.get(i);
                if (same(a.getType(), action.getType()) && same(a.getActionStatus(), action.getActionStatus())
                        && a.getObject() != null && action.getObject() != null
                        && same(a.getObject().getName(), action.getObject().getName())
                        && same(a.getObject().getUrl(), action.getObject().getUrl())) {
                    started.remove(i);
                    return;
                }
            }
        }

        private static boolean same(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
