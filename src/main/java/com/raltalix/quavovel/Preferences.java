/*
 * Reads and writes typed values in one private SharedPreferences file. Each getter and setter pair
 * handles one key. Getters return a fixed default when the key is missing. Setters use apply():
 * the in-memory value changes at once, the disk write happens in the background, and no write
 * error is reported. Utility opens this same file through PREFS_NAME.
 */
package com.raltalix.quavovel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Accesso tipizzato alle preferenze dell'app (un solo file "quavovel_prefs").
 */
public class Preferences {

    public static final String PREFS_NAME = "quavovel_prefs";

    /**
     * These key names are also used by Utility, which stores DEVICE_ID in this file. Renaming a
     * key leaves any stored value under the old name.
     */
    public static final String APP_VERSION = "APP_VERSION";
    public static final String EVENT_ID = "EVENT_ID";
    public static final String CUSTOMER_ID = "CUSTOMER_ID";
    public static final String PUSH_APP_KEY = "PUSH_APP_KEY";
    public static final String PUSH_REST_KEY = "PUSH_REST_KEY";
    public static final String AUTH_COOKIE = "AUTH_COOKIE";
    public static final String PUSH_DEVICE_ID = "PUSH_DEVICE_ID";
    public static final String PUSH_ENABLED = "PUSH_ENABLED";
    public static final String PRIVACY_AGREED = "PRIVACY_AGREED";
    public static final String ID_USER = "ID_USER";
    public static final String DEVICE_ID = "DEVICE_ID";

    private final SharedPreferences prefs;

    public Preferences(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Restituisce l'istanza condivisa, la stessa di Quavovel.getPrefHelper().
     */
    public static Preferences instance(Context ctx) {
        // Casts the application context to Quavovel, so it throws ClassCastException if the app
        // runs with another Application class.
        return ((Quavovel) ctx.getApplicationContext()).getPrefHelper();
    }

    public long currentAppVersion() {
        return prefs.getLong(APP_VERSION, 0);
    }

    public void currentAppVersion(long version) {
        // A read right after this call already sees the new value, even though the disk write may
        // not have finished.
        prefs.edit().putLong(APP_VERSION, version).apply();
    }

    public long eventId() {
        return prefs.getLong(EVENT_ID, 0);
    }

    public void eventId(long id) {
        prefs.edit().putLong(EVENT_ID, id).apply();
    }

    public long customerId() {
        return prefs.getLong(CUSTOMER_ID, 0);
    }

    public void customerId(long id) {
        prefs.edit().putLong(CUSTOMER_ID, id).apply();
    }

    public String pushProviderAppKey() {
        return prefs.getString(PUSH_APP_KEY, null);
    }

    public void pushProviderAppKey(String key) {
        prefs.edit().putString(PUSH_APP_KEY, key).apply();
    }

    public String pushProviderRESTKey() {
        return prefs.getString(PUSH_REST_KEY, null);
    }

    public void pushProviderRESTKey(String key) {
        prefs.edit().putString(PUSH_REST_KEY, key).apply();
    }

    public String authCookie() {
        // A missing cookie gives "" here, while the two key getters give null.
        return prefs.getString(AUTH_COOKIE, "");
    }

    public void authCookie(String cookie) {
        prefs.edit().putString(AUTH_COOKIE, cookie).apply();
    }

    public void pushClientDeviceId(String id) {
        prefs.edit().putString(PUSH_DEVICE_ID, id).apply();
    }

    public boolean pushEnabled() {
        // Push counts as enabled until false is stored under PUSH_ENABLED.
        return prefs.getBoolean(PUSH_ENABLED, true);
    }

    public void privacyAgreed(boolean agreed) {
        prefs.edit().putBoolean(PRIVACY_AGREED, agreed).apply();
    }

    public long userId() {
        return prefs.getLong(ID_USER, 0);
    }

    public void userId(long id) {
        prefs.edit().putLong(ID_USER, id).apply();
    }
}
