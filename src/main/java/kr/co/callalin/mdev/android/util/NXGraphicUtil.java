package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.util.TypedValue;

public class NXGraphicUtil {

    /**
     * The number of pixels of dip density-independent pixels on this screen.
     */
    public static int dipToPix(Context context, int dip) {
        // Rounded to the nearest pixel: 20 dip at density 1.5 gives 30 pixels, and 1 dip at 0.75
        // gives 1.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }
}
