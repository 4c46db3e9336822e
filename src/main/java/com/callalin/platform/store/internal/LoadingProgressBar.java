package com.callalin.platform.store.internal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * The spinner shown while a payment runs. Both calls may come from any thread; the dialog is
 * handled on the UI thread (at once when already on it).
 */
public class LoadingProgressBar {

    /**
     * The one dialog on screen. It is only touched inside runnables run on the UI thread, so it
     * needs no lock.
     */
    private static ProgressDialog dialog;

    /**
     * Does nothing without an activity (or with one that is finishing).
     */
    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is checked on the UI thread because the activity may start finishing
                // between the call and the posted run.
                if (activity.isFinishing()) {
                    return;
                }
                // A second show() replaces the earlier dialog instead of stacking another one on
                // top.
                dismissDialog();
                dialog = new ProgressDialog(activity);
                dialog.setCancelable(false);
                dialog.setIndeterminate(true);
                dialog.show();
            }
        });
    }

    public static void dismiss() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    private static void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once; from other threads it is posted in call order,
        // so show then dismiss keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
