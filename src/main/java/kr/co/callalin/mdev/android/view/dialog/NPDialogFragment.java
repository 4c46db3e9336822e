package kr.co.callalin.mdev.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Base of the SDK's dialog screens. The theme comes from the "android:theme" argument, the dialog
 * has no title, and its back key reaches {@link #onBackPressed()}.
 */
public abstract class NPDialogFragment extends DialogFragment {

    /**
     * The theme argument's key. Without it, the dialog keeps DialogFragment's default style and
     * theme.
     */
    private static final String KEY_THEME = "android:theme";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_THEME)) {
            // STYLE_NORMAL: the title is removed in onCreateDialog instead, because subclasses set
            // the dialog's content there and a window feature can not be requested after that.
            setStyle(STYLE_NORMAL, args.getInt(KEY_THEME));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the theme setStyle gave in onCreate, or the default. The back key is
        // sent on to the fragment, so subclasses override the fragment's onBackPressed, not the
        // dialog's.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                NPDialogFragment.this.onBackPressed();
            }
        };
        // Requested before any content is set, because a window feature can't be requested after
        // that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Called for the back key of the dialog; closes the dialog unless a subclass decides otherwise.
     */
    public void onBackPressed() {
        dismiss();
    }

    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    public View findViewById(int id) {
        Dialog dialog = getDialog();
        // Null before the dialog is created and after it is gone, so callers must check the
        // result.
        return dialog == null ? null : dialog.findViewById(id);
    }
}
