package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;

/**
 * Opens the SDK's web pages (board screens).
 */
public class NXBoardManager {

    private static NXBoardManager instance;

    /**
     * Synchronized, so two threads making the first call still get the same single instance.
     */
    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXBoardManager();
        }
        return instance;
    }

    /** The page at url in the full-screen web dialog, without a title bar. */
    public void showWebNotitle(Activity activity, String url) {
        // Each dialog is shown under the same TAG.
        NPWebDialogFullScreen.newInstance(activity, url).showDialog(activity, NPWebDialogFullScreen.TAG);
    }
}
