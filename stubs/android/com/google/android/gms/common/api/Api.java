/*
 * Stand-in for Google Play services App Indexing and GoogleApiClient (not served by a reachable
 * registry): only the members this app calls.
 */
package com.google.android.gms.common.api;

/** Marks an API a GoogleApiClient is built with. */
public class Api {
}
