/*
 * Walks the account menu dialogs by clicking their buttons and checks the session each path leaves
 * behind. Results passed to showAccountMenu collect in one list, while a second list receives
 * results through a listener registered with NPAccount; the @After step unregisters it so it does
 * not outlive the test. Dialogs are found with shown(), the menu only once its description is
 * filled, and login icons are matched by their view tag, which holds the login type. The code test
 * plays both devices in turn on the same hub, with a logout between the two sign-ins.
 */
package kr.co.callalin.toy.android.ui.auth.accountmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The account menu as the game opens it (NPAccount.showAccountMenu), tapped through against the
 * stand-in server.
 */
public class NPAccountMenuDialogTest extends HubTestBase {

    private final List<NXToyResult> results = new ArrayList<>();
    /**
     * Filled only through registeredListener, so its size counts results broadcast to registered
     * listeners.
     */
    private final List<NXToyResult> registered = new ArrayList<>();
    private final NPListener registeredListener = registered::add;

    private NPAccount account;

    @Before
    public void hub() {
        account = NPAccount.getInstance(activity);
    }

    @After
    public void unregister() {
        account.unregisterResultListener(registeredListener);
    }

    @Test
    public void menuShowsTheGuestAndLinksItToGameCenterTellingTheRegisteredListeners() {
        long npsn = call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        call(l -> account.linkGCIDToNPSN("player-9", l));
        // The listener is added only after login and linking, so it counts only what the menu
        // produces.
        account.registerResultListener(registeredListener);

        account.showAccountMenu(activity, results::add);
        NPAccountMenuDialog menu = menu();
        assertTrue(text(menu, R.id.account_menu_desc).startsWith("You are signed in with Guest."));
        assertEquals(View.GONE, menu.findViewById(R.id.account_menu_gcid).getVisibility());
        assertEquals("Link account", text(menu, R.id.account_menu_etc_link_account_btn));

        menu.findViewById(R.id.account_menu_etc_link_account_btn).performClick();
        // Opening the change dialog hides the menu.
        NPAccountMenuChangeDialog change = shown(NPAccountMenuChangeDialog.class);
        assertFalse(menu.isShowing());
        // Icons carry their login type as tag, so the search walks the icon container's tree for
        // the GameCenter one.
        View gameCenter = withTag(change.findViewById(R.id.account_menu_login_icon), NPAccount.LoginTypeGameCenter);
        gameCenter.performClick();

        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0).errorCode);
        // The registered listener got exactly one result besides the menu's own callback.
        assertEquals(1, registered.size());
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The npsn is kept while the session type changes to GameCenter.
        assertEquals(npsn, session.getNpsn());
        assertEquals(NPAccount.LoginTypeGameCenter, session.getType());
        assertFalse(change.isShowing());
    }

    @Test
    public void changeAccountOffersTheLoginTypesOfTheGamesOptions() {
        call(l -> account.loginWithGCID(activity, "player-1", l));
        // The game's options list the login types; the change dialog must then offer at least the
        // email, Google and LegoId icons.
        send("setOptions", "{\"options\":{\"defaultLoginTypeList\":[4,103,106,9998,9999]}}");
        account.showAccountMenu(activity, results::add);
        // With a GCID session the menu's link button is the gcid one, not the etc one.
        menu().findViewById(R.id.account_menu_gcid_link_account_btn).performClick();
        View icons = shown(NPAccountMenuChangeDialog.class).findViewById(R.id.account_menu_login_icon);
        for (int loginType : new int[] {NPAccount.LoginTypeEmail, NPAccount.LoginTypeGoogle, NPAccount.LoginTypeLegoId}) {
            assertNotNull(withTag(icons, loginType));
        }
    }

    @Test
    public void aCodeIssuedOnOneDeviceMovesItsAccountToTheDeviceThatEntersIt() {
        long npsnA = call(l -> account.loginWithGCID(activity, "player-a", l));
        account.showAccountMenu(activity, results::add);
        menu().findViewById(R.id.account_menu_link_other_device_btn).performClick();
        shown(NPAccountMenuLinkDialog.class).findViewById(R.id.account_menu_link_other_device_generate_btn).performClick();
        shown(NPAccountMenuSelectPlatformDialog.class).findViewById(R.id.account_menu_select_ios_link_other_device_btn).performClick();
        NPAccountMenuGenerateCodeDialog issued = shown(NPAccountMenuGenerateCodeDialog.class);
        String code = text(issued, R.id.account_menu_generate_code_text);
        // The code must be four groups of four uppercase letters or digits separated by spaces;
        // the code itself is the message on failure.
        assertTrue(code, code.matches("[A-Z0-9]{4}( [A-Z0-9]{4}){3}"));
        issued.onCloseBtnClick();

        // The other device, signed in to its own Game Center account, enters the code.
        call(l -> account.logout(l));
        long npsnB = call(l -> account.loginWithGCID(activity, "player-b", l));
        // The second GCID gets its own npsn, so a move to device A's account is visible
        // afterwards.
        assertNotEquals(npsnA, npsnB);
        account.showAccountMenu(activity, results::add);
        menu().findViewById(R.id.account_menu_link_other_device_btn).performClick();
        shown(NPAccountMenuLinkDialog.class).findViewById(R.id.account_menu_link_other_device_enter_btn).performClick();
        NPAccountConfirmCodeDialog enter = shown(NPAccountConfirmCodeDialog.class);
        // The code is entered in lower case, one group per box, so entry must accept either case.
        String[] parts = code.toLowerCase().split(" ");
        int[] boxes = {R.id.account_menu_link_other_device_code_a, R.id.account_menu_link_other_device_code_b,
                R.id.account_menu_link_other_device_code_c, R.id.account_menu_link_other_device_code_d};
        for (int i = 0; i < 4; i++) {
            ((EditText) enter.findViewById(boxes[i])).setText(parts[i]);
        }
        enter.findViewById(R.id.account_menu_link_other_device_code_btn).performClick();
        // Confirming asks again in an alert; its positive button is pressed once that new alert
        // shows.
        positiveButtonOfNextAlert().performClick();

        waitFor(() -> !results.isEmpty());
        assertEquals(0, results.get(0).errorCode);
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // The session now holds device A's npsn with device B's GCID and the GameCenter type.
        assertEquals(npsnA, session.getNpsn());
        assertEquals(NPAccount.LoginTypeGameCenter, session.getType());
        assertEquals("player-b", session.getGcId());
        assertFalse(enter.isShowing());
    }

    /** The menu, once the user info has come and its views are filled. */
    private NPAccountMenuDialog menu() {
        NPAccountMenuDialog menu = shown(NPAccountMenuDialog.class);
        // The description stays empty until the user info arrives.
        waitFor(() -> !text(menu, R.id.account_menu_desc).isEmpty());
        return menu;
    }

    private static View positiveButtonOfNextAlert() {
        // The alert shown before waiting is kept, so an earlier alert is not mistaken for the new
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static View withTag(View view, Object tag) {
        // Depth-first search that checks a view before its children; the first match wins, and
        // null means no view has the tag.
        if (tag.equals(view.getTag())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
