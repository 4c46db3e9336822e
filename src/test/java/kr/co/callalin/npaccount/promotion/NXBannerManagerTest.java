/*
 * Opens banners through NPAccount and through the Unity entry point and follows each button to
 * where it leads: the preferences, the web page dialog, the server's click counts, the listener
 * and the Unity callback. One list records every listener callback as text in arrival order, so
 * each test checks the whole sequence it expects with a single string comparison. The first test
 * relies on its own earlier step: toggling don't-show-today for banner 101 is what makes the
 * second showBanner show banner 102 only.
 */
package kr.co.callalin.npaccount.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXDateUtil;
import com.callalin.npaccount.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPEndingBannerDialog;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogFullScreen;

/**
 * Banners as the game starts them: through the hub (NPAccount / Unity's NPAccountForUnity) against
 * the stand-in server, whose group 1 has two banners (101 opens a web page, 102 goes to the game).
 */
public class NXBannerManagerTest extends HubTestBase {

    /**
     * Appended to by the listener in callback order; each test gets a fresh instance, so it starts
     * empty.
     */
    private final List<String> heard = new ArrayList<>();

    private final NPBannerListener listener = new NPBannerListener() {
        @Override
        public void onFailed(NXToyResult result) {
            // The error code is included so the expected string names the exact failure.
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

    @Test
    public void showBannerKeepsDontShowTodayCountsClicksAndReportsTheClose() {
        NPAccount.getInstance(activity).showBanner(activity, 1, listener);
        Dialog dialog = dialog(NPFullBannerDialog.TAG);
        assertEquals("Open the event", ((TextView) dialog.findViewById(R.id.npbanner_go_text_tv)).getText().toString());

        // The toggle stores today's date as yyyyMMdd against banner 101, which keeps that banner
        // hidden for the rest of the day.
        dialog.findViewById(R.id.npbanner_toggle_ll).performClick();
        assertEquals(NXDateUtil.getCurrentTimeFormat("yyyyMMdd"),
                NXToyCommonPreferenceController.getInstance().getNotShowDateForBanner(101));

        // Banner 101's button opens its landing page in a full-screen web dialog.
        dialog.findViewById(R.id.npbanner_go_ll).performClick();
        Dialog page = dialog(NPWebDialogFullScreen.TAG);
        assertEquals("https://m-page.toy.example/event/101",
                shadowOf((WebView) page.findViewById(R.id.npcommon_webview)).getLastLoadedUrl());
        page.dismiss();
        // The server counts clicks under a "group/banner" key, 1/101 here; the count arrives
        // asynchronously, so the test polls for the key first.
        waitFor(() -> server.state().bannerClicks.get("1/101") != null);
        assertEquals(Integer.valueOf(1), server.state().bannerClicks.get("1/101"));

        // Two close clicks are needed before the dialog is gone, yet the listener hears only a
        // single dismissal.
        dialog.findViewById(R.id.npbanner_close_iv).performClick();
        dialog.findViewById(R.id.npbanner_close_iv).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[dismissed]", heard.toString());

        // Banner 101 is hidden today: the next start shows 102 only, whose button goes to the game.
        NPAccount.getInstance(activity).showBanner(activity, 1, listener);
        dialog = dialog(NPFullBannerDialog.TAG);
        assertEquals("Go to the shop", ((TextView) dialog.findViewById(R.id.npbanner_go_text_tv)).getText().toString());
        // This button lands in the game rather than on a page, so the listener gets click with
        // landInfo shop and the dialog closes.
        dialog.findViewById(R.id.npbanner_go_ll).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("[dismissed, click shop]", heard.toString());
    }

    @Test
    public void endingBannerButtonsReachUnity() {
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        // The ending banner is read from data the start saves, so the test waits until it is
        // stored before asking Unity to show it.
        waitFor(() -> !prefs.getEndingBanner().isEmpty());

        // Each opening names OnEndingBanner as the callback; answer reads that callback's messages
        // by index, 0, 1 and 2 across the three openings.
        unity.ExecuteMethod(activity, "showEndingBanner", null, "OnEndingBanner");
        Dialog dialog = dialog(NPEndingBannerDialog.TAG);
        Button custom = (Button) dialog.findViewById(R.id.npendingbanner_custom_btn);
        assertEquals("See you soon", custom.getText().toString());
        custom.performClick();
        assertEquals("{\"method\":\"onBannerClick\",\"landInfo\":\"event201\"}", answer("OnEndingBanner", 0));
        // The custom button closes the dialog at once, while the end-game button and the back
        // press below need the looper run first.
        assertFalse(dialog.isShowing());

        unity.ExecuteMethod(activity, "showEndingBanner", null, "OnEndingBanner");
        dialog = dialog(NPEndingBannerDialog.TAG);
        dialog.findViewById(R.id.npendingbanner_endgame_btn).performClick();
        assertEquals("{\"method\":\"onExit\"}", answer("OnEndingBanner", 1));
        idle();
        assertFalse(dialog.isShowing());

        unity.ExecuteMethod(activity, "showEndingBanner", null, "OnEndingBanner");
        dialog = dialog(NPEndingBannerDialog.TAG);
        // A back press counts as a dismissal and is reported as onDismissBanner.
        dialog.onBackPressed();
        assertEquals("{\"method\":\"onDismissBanner\"}", answer("OnEndingBanner", 2));
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void getPromotionAnswersForThePlacement() {
        // A named placement answers error code 0; an empty placementId is rejected with
        // INVALID_ARGS.
        assertEquals(0, call("getPromotion", "{\"placementId\":\"main\"}").get("errorCode").getAsInt());
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), call("getPromotion", "{\"placementId\":\"\"}").get("errorCode").getAsInt());
    }

    @Test
    public void emptyBannerGroupClosesAtOnceWithTheListenerTold() {
        // Group 5 has no banners, so the listener hears failed with code 90001 and no banner
        // fragment is ever added.
        NPAccount.getInstance(activity).showBanner(activity, 5, listener);
        waitFor(() -> !heard.isEmpty());
        assertEquals("[failed 90001]", heard.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag(NPFullBannerDialog.TAG));
    }
}
