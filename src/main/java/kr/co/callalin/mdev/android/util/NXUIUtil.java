package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NXUIUtil {

    private static final int PADDING_DIP = 20;

    /**
     * A padded text view for the body of an alert; gravity 0 keeps the default (top, start).
     */
    public static View makeTextView(Context context, String text, int gravity) {
        TextView textView = new TextView(context);
        // 20 dip in pixels, used on all four sides.
        int padding = NXGraphicUtil.dipToPix(context, PADDING_DIP);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(gravity);
        textView.setText(text);
        return textView;
    }
}
