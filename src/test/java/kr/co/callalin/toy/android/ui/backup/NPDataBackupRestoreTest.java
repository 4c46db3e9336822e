package kr.co.callalin.toy.android.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.ToyStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Data backup and restore as the game starts them (NPAccount.showDataBackup / showDataRestore),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NPDataBackupRestoreTest {

    private ToyStubServer server;
    private MainActivity activity;
    private NPAccount account;
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void start() {
        server = ToyStubServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        account = NPAccount.getInstance(activity, "1000");
    }

    @After
    public void stop() {
        ToyStubServer.stop();
    }

    @Test
    public void backupShowsACodeForAGuestAndRefusesOtherAccounts() {
        call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        String code = backupCode();
        assertTrue(server.state().moveCodes.containsKey(code));

        call(l -> account.logout(l));
        call(l -> account.loginWithGCID(activity, "player-1", l));
        account.showDataBackup(activity, null, results::add);
        await(results);
        assertEquals(NXToyErrorCode.BACKUP_NOT_GUEST_USER.getCode(), results.get(0).errorCode);
        assertEquals(NXToyRequestTag.DataBackup.getValue(), results.get(0).requestTag);
    }

    @Test
    public void restoreMovesTheBackedUpGuestAccountToThisDevice() {
        long npsn = call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        String code = backupCode();
        dialog(NPDataBackupDialog.TAG).findViewById(R.id.closeBtn).performClick();
        results.clear();

        // Another device, with its own guest account, takes the code.
        call(l -> account.logout(l));
        NXToyCommonPreferenceController.getInstance().setUUID("device-b");
        call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        account.showDataRestore(activity, null, results::add);
        enterCode(code);
        dialog(NPDataRestoreConfirmDialog.TAG).findViewById(R.id.doubleBtn_second).performClick();
        Dialog message = message("Your data was restored.");
        message.findViewById(R.id.singleBtn).performClick();

        await(results);
        assertEquals(0, results.get(0).errorCode);
        assertEquals(NXToyRequestTag.DataRestore.getValue(), results.get(0).requestTag);
        assertEquals(npsn, NXToySessionManager.getInstance().getSession().getNpsn());
        assertEquals(NPAccount.LoginTypeGuest, NXToySessionManager.getInstance().getSession().getType());
        assertEquals("device-b", server.state().accountByNpsn(npsn).uuid);
    }

    @Test
    public void aWrongCodeShowsTheMessageAndKeepsTheRestoreOpen() {
        call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        account.showDataRestore(activity, "Restore", results::add);
        enterCode("WRNGWRNGWRNGWRNG");
        Dialog message = message("The code is not valid.");
        message.findViewById(R.id.singleBtn).performClick();
        idle();

        assertTrue(results.isEmpty());
        assertTrue(dialog(NPDataRestoreDialog.TAG).isShowing());
    }

    /** Shows the backup of the signed-in guest and reads its code. */
    private String backupCode() {
        account.showDataBackup(activity, null, results::add);
        String shown = ((TextView) dialog(NPDataBackupDialog.TAG).findViewById(R.id.mgToken)).getText().toString();
        assertTrue(shown, shown.matches("[A-Z0-9]{4}( [A-Z0-9]{4}){3}"));
        return shown.replace(" ", "");
    }

    /** Types the code into the restore dialog's four boxes and confirms. */
    private void enterCode(String code) {
        Dialog restore = dialog(NPDataRestoreDialog.TAG);
        int[] boxes = {R.id.dataRestoreInputCodeA, R.id.dataRestoreInputCodeB, R.id.dataRestoreInputCodeC, R.id.dataRestoreInputCodeD};
        for (int i = 0; i < 4; i++) {
            ((EditText) restore.findViewById(boxes[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
        restore.findViewById(R.id.dataRestoreCodeLoginBtn).performClick();
    }

    /** The message dialog, once it shows text. */
    private Dialog message(String text) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            Dialog message = dialog(NPDataTransferMessageDialog.TAG);
            if (((TextView) message.findViewById(R.id.errorText)).getText().toString().equals(text)) {
                return message;
            }
            idle();
        }
        fail("no message " + text);
        return null;
    }

    private interface HubCall {
        void run(NPListener listener);
    }

    /** Runs a hub call to its successful end; gives the npsn of the session then. */
    private long call(HubCall hubCall) {
        List<NXToyResult> answer = new ArrayList<>();
        hubCall.run(answer::add);
        await(answer);
        assertEquals(answer.get(0).errorText, 0, answer.get(0).errorCode);
        return NXToySessionManager.getInstance().getSession().getNpsn();
    }

    private Dialog dialog(String tag) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        fail(tag + " was not shown");
        return null;
    }

    private static void await(List<NXToyResult> results) {
        long deadline = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            assertTrue("no result in time", System.currentTimeMillis() < deadline);
            idle();
        }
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
