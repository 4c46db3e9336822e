package kr.co.callalin.toy.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a request runs. The user cannot cancel it; the screen that
 * shows it dismisses it.
 */
public class NPLoadingDialog extends Dialog {

    public NPLoadingDialog(Activity activity) {
        super(activity);

        // Must run before setContentView, since Android refuses window features once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        // The transparent window background leaves only the spinner visible, with no dialog frame
        // behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back key and outside taps do nothing, so only the screen's own dismiss() closes it.
        setCancelable(false);
    }
}
