/*
 * Stand-in for Google Play services App Indexing and GoogleApiClient (not served by a reachable
 * registry): only the members this app calls.
 */
package com.google.android.gms.appindexing;

/** A user action on a Thing, with its schema.org type and status. */
public class Action {

    public static class Builder {

        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        /**
         * All values set are ignored here, unlike the real builder.
         */
        public Action build() {
            return new Action();
        }
    }
}
