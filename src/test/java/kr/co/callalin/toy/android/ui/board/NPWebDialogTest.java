/*
 * Shows the titled and the full-screen web dialogs on a bare MainActivity, without the hub, and
 * checks that each loads its URL and goes away fully on the close button. shownDialog runs the
 * main looper first so the pending fragment transaction has shown the dialog. closeAndCheck runs
 * it again so the fragment's removal is applied before the lookup by tag.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NPWebDialogTest {

    private static final String URL = "https://m-page.toy.example/term/text/3";

    @Test
    public void titleBarAndFullScreenOpenTheUrlAndCloseOnTheCloseButton() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        NPWebDialogTitleBar.newInstance(activity, "Terms of service", URL).showDialog(activity, NPWebDialogTitleBar.TAG);
        Dialog dialog = shownDialog(activity, NPWebDialogTitleBar.TAG);
        // The title passed to newInstance is shown in tvWebtitle; the full-screen variant takes no
        // title.
        assertEquals("Terms of service", ((TextView) dialog.findViewById(R.id.tvWebtitle)).getText().toString());
        closeAndCheck(activity, dialog, NPWebDialogTitleBar.TAG);

        NPWebDialogFullScreen.newInstance(activity, URL).showDialog(activity, NPWebDialogFullScreen.TAG);
        closeAndCheck(activity, shownDialog(activity, NPWebDialogFullScreen.TAG), NPWebDialogFullScreen.TAG);
    }

    private Dialog shownDialog(MainActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((NPWebDialogBase) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
        assertTrue(dialog.isShowing());
        WebView webView = (WebView) dialog.findViewById(R.id.npcommon_webview);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        return dialog;
    }

    private void closeAndCheck(MainActivity activity, Dialog dialog, String tag) {
        dialog.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A null lookup shows that closing removed the fragment as well as hiding its dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag(tag));
    }
}
