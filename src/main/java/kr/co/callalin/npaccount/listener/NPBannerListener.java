package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Events of the full-screen banner.
 */
public interface NPBannerListener {
    /** The banner could not be shown (no banner, load error). */
    void onFailed(NXToyResult result);

    /**
     * Called from NXBannerManager.dismissBannerDialog, after the dialog itself is dismissed.
     */
    void onDismissBanner();

    /** A banner whose landing is left to the game was clicked; landInfo is its landing data. */
    void onBannerClick(Activity activity, String landInfo);
}
