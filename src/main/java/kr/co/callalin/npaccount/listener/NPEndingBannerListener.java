package kr.co.callalin.npaccount.listener;

import android.app.Activity;

/**
 * Events of the banner shown when the game is left.
 */
public interface NPEndingBannerListener {
    /**
     * The dialog is already dismissed when this is called.
     */
    void onBannerClick(Activity activity, String landInfo);

    /** The user chose to leave the game. */
    void onExit(Activity activity);

    void onDismissBanner();
}
