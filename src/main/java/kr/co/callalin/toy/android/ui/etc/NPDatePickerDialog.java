/*
 * Builds a dialog of two number pickers, year and month, above Cancel and OK buttons, and reports
 * the choice through the listener. Both pickers start at today's year and month. Years run from
 * 1900 up to the current one, so no later year can be picked, though a later month of this year
 * can. Cancel goes through the dialog's cancel path, so the button and the back key both end in
 * onClickCancelButton.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import java.util.Calendar;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Year and month pickers with OK and Cancel, built in code (no layout). OK reports the year and
 * the month (1-12); Cancel and the back key report the cancel.
 */
public class NPDatePickerDialog extends Dialog {

    /**
     * The lowest year the year picker offers.
     */
    private static final int FIRST_YEAR = 1900;

    public interface NXToyDatePickerDialogListener {
        void onClickConfirmButton(int year, int month);

        void onClickCancelButton();
    }

    public NPDatePickerDialog(Activity activity, final NXToyDatePickerDialogListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Calendar now = Calendar.getInstance();
        // The current year is both the picker's maximum and its starting value.
        final NumberPicker yearPicker = picker(activity, FIRST_YEAR, now.get(Calendar.YEAR), now.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January's 0 becomes 1, which fits the picker's 1-12
        // range and the month reported on OK.
        final NumberPicker monthPicker = picker(activity, 1, 12, now.get(Calendar.MONTH) + 1);

        LinearLayout pickers = new LinearLayout(activity);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(yearPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        pickers.addView(monthPicker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        Button cancelButton = new Button(activity);
        cancelButton.setText(localeManager.getString(R.string.npres_cancel));
        Button confirmButton = new Button(activity);
        confirmButton.setText(localeManager.getString(R.string.confirm));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pickers);
        root.addView(buttons);
        setContentView(root);

        // This one listener serves the Cancel button and the back key, since both end in cancel().
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onClickCancelButton();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not fire the cancel listener, so OK reports only
                // the confirm. The values are read from the pickers when OK is tapped.
                dismiss();
                listener.onClickConfirmButton(yearPicker.getValue(), monthPicker.getValue());
            }
        });
    }

    private static NumberPicker picker(Activity activity, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Stops scrolling past an end from wrapping around, for example from December to January,
        // or from the current year back to 1900.
        picker.setWrapSelectorWheel(false);
        return picker;
    }
}
