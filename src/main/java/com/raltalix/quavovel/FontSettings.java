/*
 * Returns the bold or the regular typeface for the app. When Quavovel gives an asset name, the
 * font is loaded from the assets once and cached by name in a static map. A null or empty name
 * returns the platform default.
 */
package com.raltalix.quavovel;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's typefaces: the asset fonts named by the application, or the system ones.
 */
public class FontSettings {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static Typeface getFontBold(Quavovel quavovel) {
        return load(quavovel, quavovel.getFontBoldName(), Typeface.DEFAULT_BOLD);
    }

    public static Typeface getFontRegular(Quavovel quavovel) {
        return load(quavovel, quavovel.getFontRegularName(), Typeface.DEFAULT);
    }

    /**
     * Synchronized, so two threads cannot both miss the cache and load the same asset into the
     * HashMap.
     */
    private static synchronized Typeface load(Quavovel quavovel, String assetName, Typeface fallback) {
        if (assetName == null || assetName.isEmpty()) {
            return fallback;
        }
        Typeface tf = fonts.get(assetName);
        if (tf == null) {
            tf = Typeface.createFromAsset(quavovel.getAssets(), assetName);
            fonts.put(assetName, tf);
        }
        return tf;
    }
}
