package com.raltalix.quavovel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.raltalix.quavovel.domain.models.Evento;

/**
 * Colours of the current event (Evento's FontColor, BgCellColor, CellFontColor, TopBar), with
 * fixed defaults when there is no event or no colour.
 */
public class ThemeSettings {

    /**
     * Opaque ARGB values; the top byte 0xFF is full alpha.
     */
    private static final int DEFAULT_CELL_BACKGROUND = 0xFFEEEEEE;
    private static final int DEFAULT_FILL = 0xFF1565C0;

    public static int textColorDefault(Quavovel quavovel) {
        Evento e = quavovel.getApplicationData().evento();
        // No current event, or an empty colour, gives the default.
        return parse(e == null ? null : e.getFontColor(), Color.BLACK);
    }

    /** "#RRGGBB" style text to a colour; empty text gives the default. */
    private static int parse(String color, int def) {
        if (color == null || color.isEmpty()) {
            return def;
        }
        // Color.parseColor throws IllegalArgumentException on text it doesn't recognise, so a
        // malformed event colour reaches the caller.
        return Color.parseColor(color);
    }

    public static class Cell {

        private static int background(Quavovel quavovel) {
            Evento e = quavovel.getApplicationData().evento();
            return parse(e == null ? null : e.getBgCellColor(), DEFAULT_CELL_BACKGROUND);
        }

        public static Drawable getBackgroundDrawable(Quavovel quavovel) {
            return new ColorDrawable(background(quavovel));
        }

        /** The cell colour 25% darker, for the selected state. */
        public static Drawable getBackgroundDrawableDark(Quavovel quavovel) {
            int c = background(quavovel);
            // Each channel times 3/4 with integer division, alpha kept: 0xFFEEEEEE (238 per
            // channel) becomes 178, i.e. 0xFFB2B2B2.
            int dark = Color.argb(Color.alpha(c), Color.red(c) * 3 / 4, Color.green(c) * 3 / 4, Color.blue(c) * 3 / 4);
            return new ColorDrawable(dark);
        }

        public static int textColor(Quavovel quavovel) {
            Evento e = quavovel.getApplicationData().evento();
            return parse(e == null ? null : e.getCellFontColor(), Color.BLACK);
        }

        public static int fillColor(Quavovel quavovel) {
            Evento e = quavovel.getApplicationData().evento();
            // The fill takes the event's top bar colour.
            return parse(e == null ? null : e.getTopBar(), DEFAULT_FILL);
        }
    }
}
