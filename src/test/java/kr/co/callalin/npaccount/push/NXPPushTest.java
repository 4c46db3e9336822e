/*
 * Exercises push registration, the push agreement and push policies through NPAccount, and reads
 * the outcome back from the push server's device records. Two settings choose the path: the push
 * service version, where 1 keeps an on/off flag on the device and 2 a token and a map of policies,
 * and the policy API version, which together with it picks one of four settings screens. Each test
 * fixes these with versions() once the start is done and logs in as a guest; with version 2 it
 * waits for the device's token before touching policies. Helpers at the end find a screen by
 * fragment tag and read a switch's state from its drawable.
 */
package kr.co.callalin.npaccount.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.PushRoutes;
import com.callalin.stub.server.Reply;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;

public class NXPPushTest extends PushTestBase {

    @Test
    public void loginRegistersTheTokenWithThePushServerOfTheServicesVersion() {
        versions(2, 2);
        long npsn = login();
        // With version 2 the login registers the device under the ANDROID_ID the base class puts
        // in place before the start.
        PushRoutes.Device device = registered(npsn);
        assertEquals("android-id-1", device.udid);

        // Under version 1 the second login reports the same token as pushKey on the same device
        // record, keyed by the unchanged npsn.
        NXToyCommonPreferenceController.getInstance().setPushServiceVersion(1);
        await(l -> NPAccount.getInstance(activity).logout(l));
        // A second guest login on the same device comes back with the same npsn.
        assertEquals(npsn, login());
        waitFor(() -> device(npsn).pushKey != null);
        assertEquals(device.pushToken, device(npsn).pushKey);
    }

    @Test
    public void pushAgreementAndPolicyChangesReachTheServerAndComeBack() {
        versions(1, 1);
        NPAccount account = NPAccount.getInstance(activity);
        long npsn = login();
        // Agreement 1 turns push on and 2 turns it off; each reply has its own request tag, and
        // the choice is also kept in the preferences.
        NXToyResult on = await(l -> account.setPushAgreement(1, l));
        assertEquals(NXToyRequestTag.OnPush.getValue(), on.requestTag);
        assertTrue(device(npsn).pushOn);
        assertEquals(1, NXToyCommonPreferenceController.getInstance().getPushAgree());
        NXToyResult off = await(l -> account.setPushAgreement(2, l));
        assertEquals(NXToyRequestTag.OffPush.getValue(), off.requestTag);
        assertFalse(device(npsn).pushOn);

        // Version 2 needs a token, so registerPush is called and the server's record awaited
        // before any policy is set.
        NXToyCommonPreferenceController.getInstance().setPushServiceVersion(2);
        account.registerPush("token-of-the-game");
        registered(npsn);
        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setEnableAdPolicy(true);
        policies.setEnableNightPolicy(true);
        assertEquals(0, await(l -> account.setPushPolicy(policies, l)).errorCode);
        // getPushPolicy's result is cast to its own result type to reach the policies.
        NXPPushPolicies got = ((NXToyGetPushPolicyResult) await(account::getPushPolicy)).result.policies;
        assertTrue(got.getAdPolicy().isEnabled());
        assertTrue(got.getNightPolicy().isEnabled());

        policies.setEnableAdPolicy(false);
        assertEquals(0, await(l -> account.setPushPolicy(policies, l)).errorCode);
        got = ((NXToyGetPushPolicyResult) await(account::getPushPolicy)).result.policies;
        assertFalse(got.getAdPolicy().isEnabled());
        // Night reads back disabled as well once only the ad policy was turned off, and the test
        // expects exactly that.
        assertFalse(got.getNightPolicy().isEnabled());
    }

    @Test
    public void eachSettingsScreenTogglesAdPushOnTheServer() {
        versions(1, 1);
        long npsn = login();
        // {push version, policy API version} -> the screen the menu opens
        int[][] versions = {{1, 1}, {1, 2}, {2, 1}, {2, 2}};
        // The tag at index i is the screen expected for versions[i].
        String[] screens = {"NPPushSettingDialog", "NPAdInformationDialog", "NXPPushSettingDialog", "NXPAdInformationDialog"};
        for (int i = 0; i < versions.length; i++) {
            int version = versions[i][0];
            NXToyCommonPreferenceController.getInstance().setPushServiceVersion(version);
            NXToyCommonPreferenceController.getInstance().setPolicyApiVer(versions[i][1]);
            // Only version 2 needs the token registered before its screen can change a policy.
            if (version == 2) {
                NPAccount.getInstance(activity).registerPush("token-of-the-game");
                registered(npsn);
            }
            View dialog = show(activity, screens[i], new NXPPushMenuOption("Alerts " + i, "Game news", "Text messages"));
            assertEquals("Alerts " + i, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            ImageView adPush = dialog.findViewById(R.id.push_set_on_off);
            // Whatever the starting state, the switch must agree with the server before the click.
            boolean wasOn = isOn(adPush);
            assertEquals(wasOn, adPushOn(npsn, version));

            adPush.performClick();
            // The server record and the drawable must both flip; they are polled together because
            // the request and the redraw finish asynchronously.
            waitFor(() -> adPushOn(npsn, version) != wasOn && isOn(adPush) != wasOn);
        }
    }

    @Test
    public void refusedPolicyChangeKeepsTheSwitchAndSaysWhy() {
        versions(2, 1);
        long npsn = login();
        registered(npsn);
        // From here policy requests fail with code 120000, and its message is the text the toast
        // must show.
        server.routes().push("POST", "/sdk/push/policy", call -> Reply.error(120000, "Push server is busy."));
        View dialog = show(activity, "NXPPushSettingDialog", null);
        ImageView adPush = dialog.findViewById(R.id.push_set_on_off);

        adPush.performClick();
        waitFor(() -> "Push server is busy.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the switch stays off and entry "1" in the server's policy map stays
        // false.
        assertFalse(isOn(adPush));
        assertFalse(device(npsn).push.get("1"));
    }

    /** Opens the push settings as the game does; returns the screen, once its ad push row shows. */
    private static View show(MainActivity activity, String screen, NXPPushMenuOption option) {
        NPAccount.getInstance(activity).showPushSetting(activity, option, null);
        // The screen is ready only once its fragment exists, its dialog is built and
        // pushset_layout is visible.
        waitFor(() -> {
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(screen);
            return fragment != null && fragment.getDialog() != null
                    && fragment.getDialog().findViewById(R.id.pushset_layout).getVisibility() == View.VISIBLE;
        });
        // The decor view is returned so findViewById searches the whole window.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(screen)).getDialog().getWindow().getDecorView();
    }

    private boolean adPushOn(long npsn, int version) {
        PushRoutes.Device device = device(npsn);
        // Version 1 keeps ad push in the device's pushOn flag; version 2 keeps it as entry "1" of
        // its policy map, where a missing entry counts as off.
        return version == 1 ? device.pushOn : Boolean.TRUE.equals(device.push.get("1"));
    }

    private static boolean isOn(ImageView check) {
        // A switch is on when its current drawable was created from check_t; any other drawable
        // counts as off.
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.check_t;
    }
}
