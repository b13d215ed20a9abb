package com.raltalix.quavovel.ui.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the FontAwesome typeface, so its text is an icon glyph.
 */
public class TextAwesome extends TextView {

    private static Typeface fontAwesome;

    public TextAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The typeface is loaded from assets once and shared by every instance.
        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(getContext().getAssets(), "fonts/fontawesome-webfont.ttf");
        }
        setTypeface(fontAwesome);
    }
}
