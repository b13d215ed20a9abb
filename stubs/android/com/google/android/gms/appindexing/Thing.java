/*
 * Stand-in for Google Play services App Indexing and GoogleApiClient (not served by a reachable
 * registry): only the members this app calls.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/** The indexed page: a name and a URL. */
public class Thing {

    public static class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
