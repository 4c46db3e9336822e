package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click arriving soon after the first, so a double tap
 * does not run an action twice.
 */
public abstract class NXClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    /**
     * Starts one interval back, so the first click always passes, even when uptime is still below
     * 600 ms.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        // A swallowed click doesn't move this, so the 600 ms window counts from the last click
        // that ran.
        lastClickTime = now;

        onSwallowClick(v);
    }

    protected abstract void onSwallowClick(View v);
}
