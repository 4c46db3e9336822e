/*
 * Drives the plate menu and the screens next to it through NPAccount and the hub's JSON entry
 * point, then checks the views the dialogs build and what comes back to the caller. The @Before
 * step runs before every test and leaves the current locale without a kept plate, so each plate
 * shown here comes from a server request. Dialogs are looked up by their fragment tags. The two
 * helpers at the end read or find buttons inside plate_list, so the layout assertions depend on
 * its rows holding only Buttons.
 */
package kr.co.callalin.npaccount.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.stub.server.Reply;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.toy.android.ui.auth.NPTermsViewDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPCustomerServiceDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPPlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog;
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;

/**
 * The plate (settings menu) and its screens as the game opens them through the hub, against the
 * stand-in server: plate group 1 is the help menu, group 7 does not exist.
 */
public class NXToyPlateManagerTest extends HubTestBase {

    @Before
    public void noPlatesKept() {
        // The start keeps the plates of the EnterToy answer; with none kept (as after a locale
        // change) showPlate fetches the plate of its group.
        NXToyCommonPreferenceController prefs = NXToyCommonPreferenceController.getInstance();
        // Base plates are kept per locale code, so the key must be the locale the hub will look up
        // when showPlate runs.
        String locale = NXToyLocaleManager.getInstance().getLocale().getLocaleCode();
        // Waiting first matters: blanking the value before the start has written it would let that
        // later write put the plate back.
        waitFor(() -> !prefs.getBasePlate(locale).isEmpty());
        prefs.setBasePlate(locale, "");
    }

    @Test
    public void showPlateFromUnityListsItsButtonsInBothOrientationsAndReportsAnAction() {
        // Group 1 goes in as the hub's JSON argument with empty params; the value returned is read
        // only later by await, once the Coupon click has produced the result event.
        String plate = send("showPlate", "{\"group\":1,\"params\":{}}");
        Dialog dialog = dialog(NPPlateDialog.TAG);
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // In portrait each of the five buttons sits in its own row; rows() renders this as nested
        // lists in layout order.
        assertEquals("[[FAQ], [Game information], [Homepage], [Customer center], [Coupon]]", rows(dialog));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A copy of the current configuration with only the orientation changed is fed to the
        // controller; in landscape the same five buttons are packed two per row, which leaves
        // Coupon alone in the third row.
        controller.configurationChange(landscape);
        assertEquals("[[FAQ, Game information], [Homepage, Customer center], [Coupon]]", rows(dialog));

        // Clicking a plate button is what resolves the pending showPlate call started above.
        button(dialog, "Coupon").performClick();
        JsonObject event = await(plate);
        assertEquals("onActionPerformedResult", event.get("method").getAsString());
        JsonObject result = event.getAsJsonObject("result");
        assertEquals(NXToyRequestTag.PlateButtonClick.getValue(), result.get("requestTag").getAsInt());
        // The button's action payload arrives as a JSON string, not a nested object, so it is
        // compared as text.
        assertEquals("{\"screen\":\"coupon\"}", result.get("result").getAsString());
        // The dialog closes after the event is sent, so the main looper must run before isShowing
        // turns false.
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customerServiceGameInfoTermsListAndMyAccountShowTheirData() {
        NPAccount account = NPAccount.getInstance(activity);

        // This first request succeeds and fills the customer-service info that the failed request
        // further down falls back to.
        account.showCustomerService(activity, null);
        Dialog cs = dialog(NPCustomerServiceDialog.TAG);
        assertEquals("12 and over", ((TextView) cs.findViewById(R.id.ageRating)).getText().toString());
        // This screen adds one rating view here; the game-info screen below adds two, the second
        // holding an image.
        assertEquals(1, ((ViewGroup) cs.findViewById(R.id.gameGrbInfo)).getChildCount());
        ListView items = (ListView) cs.findViewById(R.id.customServiceItemList);
        assertEquals(4, items.getAdapter().getCount());
        // Of the four adapter items, position 2 is Terms; getView builds the row on demand, so the
        // button is looked up inside the returned view rather than among the list's children.
        Button term = (Button) items.getAdapter().getView(2, null, items).findViewById(R.id.customerServiceItemsPortrait);
        assertEquals("Terms", term.getText().toString());
        term.performClick();
        Dialog termView = dialog(NPTermsViewDialog.TAG);
        assertEquals("Terms of Service", ((TextView) termView.findViewById(R.id.nptermview_title)).getText().toString());
        // a failed request opens the kept customer-service info
        cs.dismiss();
        // The route is swapped only after the successful call, so the earlier assertions saw
        // server data; from here getSvcInfoForCS answers with the internal-server-error code.
        server.routes().bolt("POST", "/sdk/getSvcInfoForCS.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON,
                call -> Reply.error(NXToyErrorCode.TOYSERVER_INTERNAL_SERVER_ERROR.getCode(), "Busy."));
        account.showCustomerService(activity, null);
        // The same age rating shows again, so the dialog opened from the kept info instead of
        // reporting the error.
        assertEquals("12 and over", ((TextView) dialog(NPCustomerServiceDialog.TAG).findViewById(R.id.ageRating)).getText().toString());

        account.showGameInfo(activity);
        Dialog gameInfo = dialog(NPGameInfoDialog.TAG);
        assertEquals("Returners", ((TextView) gameInfo.findViewById(R.id.serviceTitle)).getText().toString());
        assertEquals("12 and over", ((TextView) gameInfo.findViewById(R.id.ageRating)).getText().toString());
        ViewGroup fields = (ViewGroup) gameInfo.findViewById(R.id.gameGrbInfo);
        assertEquals(2, fields.getChildCount());
        // A drawable on the second child shows the image was actually set, not just that the view
        // exists.
        assertNotNull(((ImageView) fields.getChildAt(1)).getDrawable());

        account.showTermsList(activity, "Terms");
        Dialog terms = dialog(NPTermsListDialog.TAG);
        button(terms, "Terms of Service").performClick();
        Dialog page = dialog(NPWebDialogTitleBar.TAG);
        // The terms page URL is the page server base plus the term's path, read back from the
        // WebView shadow's last load.
        assertEquals(NXToyServerURL.getPageServerURL() + "/term/text/1",
                shadowOf((WebView) page.findViewById(R.id.npcommon_webview)).getLastLoadedUrl());

        // The session type is set to guest before opening My account, so the guest wording is the
        // text the screen must show.
        NXToySessionManager.getInstance().getSession().setType(NPAccount.LoginTypeGuest);
        account.showMyAccount(activity, "My account");
        Dialog myAccount = dialog(NPUserInfoDialog.TAG);
        // The resource string contains square brackets that the screen removes, so they are
        // stripped from the expected text as well.
        assertEquals(activity.getString(R.string.nplogin_login_text_msg_guest).replace("[", "").replace("]", ""),
                ((TextView) myAccount.findViewById(R.id.login_text)).getText().toString());
    }

    @Test
    public void failedPlateRequestReachesTheListener() {
        final List<NXToyResult> results = new ArrayList<>();
        // Group 7 fails on the server; the failure reaches the listener as an INVALID_ARGS result
        // and also shows an alert.
        NPAccount.getInstance(activity).showPlate(activity, 7, null, new NPPlateListener() {
            @Override
            public void onActionPerformedResult(NXToyResult result) {
                results.add(result);
            }
        });
        // The listener is called asynchronously, so the test polls until it has run; the size
        // check then rules out a second call.
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
        assertEquals(NXToyErrorCode.INVALID_ARGS.getCode(), results.get(0).errorCode);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The alert's title is the same errorText the listener received.
        assertEquals(results.get(0).errorText, shadowOf(alert).getTitle().toString());
    }

    /** The button texts of plate_list, row by row. */
    private static String rows(Dialog dialog) {
        ViewGroup list = (ViewGroup) dialog.findViewById(R.id.plate_list);
        List<List<String>> rows = new ArrayList<>();
        // Each child of plate_list is cast to a row ViewGroup and each of its children to a
        // Button; any other view there would throw ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < row.getChildCount(); j++) {
                texts.add(((Button) row.getChildAt(j)).getText().toString());
            }
            rows.add(texts);
        }
        // List.toString gives the "[[A], [B, C]]" form the assertions compare against.
        return rows.toString();
    }

    private static View button(Dialog dialog, String text) {
        for (Button button : views(dialog.findViewById(R.id.plate_list), Button.class)) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        // fail throws AssertionError, so the null below is never actually returned.
        fail("no button " + text);
        return null;
    }
}
