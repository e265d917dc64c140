/*
 * Shows text in an extra-light typeface from the app's assets. The first view constructed loads it
 * into a static field, and every later instance reuses that same Typeface.
 */
package com.pellavik.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView in the extra-light font from the assets. The font is loaded once, then reused.
 */
public class ExtraLightTextView extends TextView {
    private static final String EXTRA_LIGHT_FONT_PATH = "fonts/Lantinghei_ExtraLight.ttf";

    private static Typeface sExtraLightFont;

    public ExtraLightTextView(Context context) {
        super(context);
        if (sExtraLightFont == null) {
            sExtraLightFont = Typeface.createFromAsset(context.getAssets(), EXTRA_LIGHT_FONT_PATH);
        }
        setTypeface(sExtraLightFont);
    }
}
