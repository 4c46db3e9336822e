package kr.co.callalin.mdev.android.view;

import android.app.Activity;
import android.widget.Toast;

/**
 * Toasts of the SDK screens.
 */
public class NXToast {

    /**
     * A toast at its usual place, moved sideways by xOffset pixels.
     */
    public static Toast makeText(Activity activity, String text, int duration, int xOffset) {
        Toast toast = Toast.makeText(activity, text, duration);
        // Keeps the toast's own gravity and vertical offset, so only the horizontal position
        // changes.
        toast.setGravity(toast.getGravity(), xOffset, toast.getYOffset());
        return toast;
    }
}
