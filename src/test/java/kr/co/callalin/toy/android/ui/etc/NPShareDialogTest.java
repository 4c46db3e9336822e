/*
 * Starts the share dialog the way Unity does, by method name through unity.ExecuteMethod. It
 * checks the six target labels, the intent sent for an installed target, the store page opened for
 * a missing one, and the OnShare messages sent back to Unity. The package manager is set up so
 * that only one target package has an activity for ACTION_SEND with text/plain.
 */
package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.HubTestBase;

public class NPShareDialogTest extends HubTestBase {

    private static final String URL = "https://m-page.toy.example/invite";
    private static final String ARGUMENTS = "{\"title\":\"Returners\",\"content\":\"Play with me\",\"url\":\"" + URL + "\"}";

    @Test
    public void aTapSharesToThatTargetAndReportsIt() throws Exception {
        // The Facebook app is installed; LINE is not.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        // Without a filter that matches the share intent's action, type and DEFAULT category,
        // resolving the intent would find no activity in that package.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, send);

        unity.ExecuteMethod(activity, "share", ARGUMENTS, "OnShare");
        Dialog dialog = dialog(NPShareDialog.TAG);
        int[] targets = { R.id.npshare_band, R.id.npshare_line, R.id.npshare_twitter, R.id.npshare_facebook, R.id.npshare_sms, R.id.npshare_email };
        StringBuilder names = new StringBuilder();
        for (int target : targets) {
            names.append(((TextView) dialog.findViewById(target)).getText()).append(',');
        }
        assertEquals("Band,LINE,Twitter,Facebook,Text message,Email,", names.toString());

        dialog.findViewById(R.id.npshare_facebook_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals(URL, intent.getStringExtra(Intent.EXTRA_TEXT));
        idle();
        // Sharing closes the dialog; idle first runs the pending dismissal.
        assertFalse(dialog.isShowing());

        unity.ExecuteMethod(activity, "share", ARGUMENTS, "OnShare");
        dialog(NPShareDialog.TAG).findViewById(R.id.npshare_line_btn).performClick();
        // A target whose app is missing opens that app's store page instead of sending.
        assertEquals("market://details?id=jp.naver.line.android", shadowOf(activity).getNextStartedActivity().getDataString());

        List<String> shared = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("NPAccount.OnShare(")) {
                // The regex keeps only the shareAppNo digits of each OnShare message, so
                // ..."shareAppNo":3... gives "3". The list shows the installed target reported as
                // 3 and then the missing one as 1, in the order tapped.
                shared.add(message.replaceAll(".*\"shareAppNo\":(\\d+).*", "$1"));
            }
        }
        assertEquals("[3, 1]", shared.toString());
    }
}
