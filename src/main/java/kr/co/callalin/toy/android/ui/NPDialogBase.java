/*
 * Base class for the toy dialog fragments. onCreate takes the host activity and creates a loading
 * dialog for subclasses to show and dismiss. onCreateDialog shows nothing when the fragment is
 * being restored. getToyDefaultTheme picks a full-screen or normal theme from the activity
 * window's flags.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NPDialogFragment {
    public static final String TAG = "NPDialogBase";

    protected Activity activity;
    protected NPLoadingDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and progress dialog are set before super.onCreate, so both are ready for
        // subclass code that runs after it.
        activity = getActivity();

        progressDialog = new NPLoadingDialog(activity);

        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = null;
        // if savedInstanceState is nonnull, dialog fragment is restored and no dialog is shown.
        if(savedInstanceState != null) {
            // On restore, showsDialog is turned off and null is returned, so the restored fragment
            // shows no dialog.
            setShowsDialog(false);
        } else {
            dialog = super.onCreateDialog(savedInstanceState);
        }

        return dialog;
    }

    /**
     * Does nothing when no progress dialog exists or it is not showing.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    public static int getToyDefaultTheme(Activity activity) {

        int currentActivityFlags = activity.getWindow().getAttributes().flags;
        // Masking keeps only the full-screen bit. A window with that flag set gets
        // ToyDialogThemeFullScreen, and any other window gets ToyDialogTheme.
        int flag = currentActivityFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
        return (flag == WindowManager.LayoutParams.FLAG_FULLSCREEN ? R.style.ToyDialogThemeFullScreen : R.style.ToyDialogTheme);
    }
}
