/*
 * Checks that NPDialogFragment.showDialog adds the fragment under its tag and shows its dialog
 * with the theme given in its arguments. It also checks that a back key on the dialog goes through
 * onBackPressed, which dismisses the dialog and removes the fragment. Main-looper idles after each
 * step let the fragment transactions run.
 */
package kr.co.callalin.mdev.android.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPDialogFragmentTest {

    /**
     * Counts each call and then calls super, so the base class still performs the dismissal.
     */
    public static class CountingDialog extends NPDialogFragment {
        int backPresses;

        @Override
        public void onBackPressed() {
            backPresses++;
            super.onBackPressed();
        }
    }

    @Test
    public void showsOnTheActivityAndTheBackKeyDismissesThroughOnBackPressed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CountingDialog fragment = new CountingDialog();
        Bundle args = new Bundle();
        // The theme is passed under the "android:theme" argument; the getTheme assertion below
        // shows the fragment takes its theme from there.
        args.putInt("android:theme", R.style.ToyDialogTheme);
        fragment.setArguments(args);

        fragment.showDialog(activity, "counting");
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(fragment, activity.getFragmentManager().findFragmentByTag("counting"));
        assertEquals(R.style.ToyDialogTheme, fragment.getTheme());
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());

        // A full down-and-up pair is sent, and the test expects exactly one onBackPressed call for
        // it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, fragment.backPresses);
        assertFalse(dialog.isShowing());
        // Dismissing through back also removes the fragment from the manager, so the tag no longer
        // finds it.
        assertNull(activity.getFragmentManager().findFragmentByTag("counting"));
    }
}
