package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.ToyStubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccountForUnity;

@RunWith(RobolectricTestRunner.class)
public class NPShareDialogTest {

    private static final String URL = "https://m-page.toy.example/invite";
    private static final String ARGUMENTS = "{\"title\":\"Returners\",\"content\":\"Play with me\",\"url\":\"" + URL + "\"}";

    @After
    public void stop() {
        ToyStubServer.stop();
    }

    @Test
    public void aTapSharesToThatTargetAndReportsIt() throws Exception {
        ToyStubServer.start();
        UnityPlayer.messages.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NPAccountForUnity unity = NPAccountForUnity.getInstance(activity, "1000");
        // The Facebook app is installed; LINE is not.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, send);

        unity.ExecuteMethod(activity, "share", ARGUMENTS, "OnShare");
        Dialog dialog = shown(activity);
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
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        unity.ExecuteMethod(activity, "share", ARGUMENTS, "OnShare");
        shown(activity).findViewById(R.id.npshare_line_btn).performClick();
        assertEquals("market://details?id=jp.naver.line.android", shadowOf(activity).getNextStartedActivity().getDataString());

        List<String> shared = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            if (message.startsWith("NPAccount.OnShare(")) {
                shared.add(message.replaceAll(".*\"shareAppNo\":(\\d+).*", "$1"));
            }
        }
        assertEquals("[3, 1]", shared.toString());
    }

    private static Dialog shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(NPShareDialog.TAG)).getDialog();
    }
}
