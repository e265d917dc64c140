/*
 * Converts dip to pixels through the context's display metrics, e.g. 16 dip at density 2 gives 32;
 * a null context yields 0.
 */
package com.fenvolor;

import android.content.Context;
import android.util.TypedValue;

public class Dips {
    public static float dipToPx(Context c, float dip) {        
        if (c != null) {
            return TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, dip, c.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
