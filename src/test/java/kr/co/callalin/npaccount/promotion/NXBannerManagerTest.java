package kr.co.callalin.npaccount.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.ToyStubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NPAccountForUnity;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;

/**
 * Banners as the game starts them: through the hub (NPAccount / Unity's NPAccountForUnity) against
 * the stand-in server, whose group 1 has two banners (101 opens a web page, 102 goes to the game).
 */
@RunWith(RobolectricTestRunner.class)
public class NXBannerManagerTest {

    private ToyStubServer server;
    private MainActivity activity;
    private NPAccountForUnity unity;
    private final List<String> heard = new ArrayList<>();

    private final NPBannerListener listener = new NPBannerListener() {
        @Override
        public void onFailed(NXToyResult result) {
            heard.add("failed " + result.errorCode);
        }

        @Override
        public void onDismissBanner() {
            heard.add("dismissed");
        }

        @Override
        public void onBannerClick(Activity activity, String landInfo) {
            heard.add("click " + landInfo);
        }
    };

    @Before
    public void start() {
        server = ToyStubServer.start();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        unity = NPAccountForUnity.getInstance(activity, "1000");
    }

    @After
    public void stop() {
        ToyStubServer.stop();
    }

    @Test
    public void showBannerKeepsDontShowTodayCountsClicksAndReportsTheClose() {
        NPAccount.getInstance(activity).showBanner(activity, 1, listener);
        Dialog dialog = await(NPFullBannerDialog.TAG);
        assertEquals("Open the event", ((TextView) dialog.findViewById(R.id.npbanner_go_text_tv)).getText().toString());

        dialog.findViewById(R.id.npbanner_toggle_ll).performClick();
        assertEquals(NXDateUtil.getCurrentTimeFormat("yyyyMMdd"),
                NXToyCommonPreferenceController.getInstance().getNotShowDateForBanner(101));

        dialog.findViewById(R.id.npbanner_go_ll).performClick();
        Dialog page = await(NPWebDialogFullScreen.TAG);
        assertEquals("https://m-page.toy.example/event/101",
                shadowOf((WebView) page.findViewById(R.id.npcommon_webview)).getLastLoadedUrl());
        page.dismiss();
        long deadline = System.currentTimeMillis() + 10000;
        while (server.state().bannerClicks.get("1/101") == null && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals(Integer.valueOf(1), server.state().bannerClicks.get("1/101"));

        dialog.findViewById(R.id.npbanner_close_iv).performClick();
        dialog.findViewById(R.id.npbanner_close_iv).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[dismissed]", heard.toString());

        // Banner 101 is hidden today: the next start shows 102 only, whose button goes to the game.
        NPAccount.getInstance(activity).showBanner(activity, 1, listener);
        dialog = await(NPFullBannerDialog.TAG);
        assertEquals("Go to the shop", ((TextView) dialog.findViewById(R.id.npbanner_go_text_tv)).getText().toString());
        dialog.findViewById(R.id.npbanner_go_ll).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[dismissed, click shop]", heard.toString());
    }

    @Test
    public void endingBannerButtonsReachUnity() {
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        long deadline = System.currentTimeMillis() + 10000;
        while (prefs.getEndingBanner().isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
        }

        unity.showEndingBanner(activity, "OnEndingBanner");
        Dialog dialog = await(NPEndingBannerDialog.TAG);
        Button custom = (Button) dialog.findViewById(R.id.npendingbanner_custom_btn);
        assertEquals("See you soon", custom.getText().toString());
        custom.performClick();
        assertEquals("{\"method\":\"onBannerClick\",\"landInfo\":\"event201\"}", unityMessage("OnEndingBanner", 0));
        assertFalse(dialog.isShowing());

        unity.showEndingBanner(activity, "OnEndingBanner");
        dialog = await(NPEndingBannerDialog.TAG);
        dialog.findViewById(R.id.npendingbanner_endgame_btn).performClick();
        assertEquals("{\"method\":\"onExit\"}", unityMessage("OnEndingBanner", 1));
        idle();
        assertFalse(dialog.isShowing());

        unity.showEndingBanner(activity, "OnEndingBanner");
        dialog = await(NPEndingBannerDialog.TAG);
        dialog.onBackPressed();
        assertEquals("{\"method\":\"onDismissBanner\"}", unityMessage("OnEndingBanner", 2));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getPromotionAnswersForThePlacement() {
        unity.ExecuteMethod(activity, "getPromotion", "{\"placementId\":\"main\"}", "OnPromotion");
        JsonObject answer = JsonParser.parseString(unityMessage("OnPromotion", 0)).getAsJsonObject();
        assertEquals(0, answer.get("errorCode").getAsInt());
        assertEquals(NXToyRequestTag.GetPromotion.getValue(), answer.get("requestTag").getAsInt());
    }

    @Test
    public void emptyBannerGroupClosesAtOnceWithTheListenerTold() {
        NPAccount.getInstance(activity).showBanner(activity, 5, listener);
        long deadline = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertEquals("[failed 90001]", heard.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFullBannerDialog.TAG));
    }

    /** The showing dialog of the fragment tagged tag. */
    private Dialog await(String tag) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            android.app.DialogFragment fragment = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                return fragment.getDialog();
            }
        }
        fail("no " + tag);
        return null;
    }

    /** The index-th message Unity got on callback. */
    private static String unityMessage(String callback, int index) {
        String prefix = "NPAccount." + callback + "(";
        List<String> messages = new ArrayList<>();
        long deadline = System.currentTimeMillis() + 10000;
        while (messages.size() <= index && System.currentTimeMillis() < deadline) {
            idle();
            messages.clear();
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    if (message.startsWith(prefix)) {
                        messages.add(message.substring(prefix.length(), message.length() - 1));
                    }
                }
            }
        }
        assertTrue("Unity got " + messages, messages.size() > index);
        return messages.get(index);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
