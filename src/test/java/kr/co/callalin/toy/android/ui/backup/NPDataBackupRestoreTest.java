/*
 * Drives the guest data-transfer flow through NPAccount and its dialogs. A guest backup shows a
 * 16-character code in four groups, and a guest session on another device redeems that code
 * through the restore dialogs. Each test logs in, clicks the buttons a user would, and reads the
 * outcome from the results the listener collects and from the server's recorded state. backupCode
 * and enterCode convert between the spaced display form and the four input boxes, so both rely on
 * the code being exactly four groups of four.
 */
package kr.co.callalin.toy.android.ui.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.HubTestBase;
import kr.co.callalin.npaccount.NPAccount;

/**
 * Data backup and restore as the game starts them (NPAccount.showDataBackup / showDataRestore),
 * against the stand-in server.
 */
public class NPDataBackupRestoreTest extends HubTestBase {

    private NPAccount account;
    /**
     * Collects every result the backup and restore listeners deliver. The tests read index 0, so
     * the list must be cleared between flows, as it is after the first backup in the restore test.
     */
    private final List<NXToyResult> results = new ArrayList<>();

    @Before
    public void hub() {
        account = NPAccount.getInstance(activity);
    }

    @Test
    public void backupShowsACodeForAGuestAndRefusesOtherAccounts() {
        call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        String code = backupCode();
        assertTrue(server.state().moveCodes.containsKey(code));

        call(l -> account.logout(l));
        call(l -> account.loginWithGCID(activity, "player-1", l));
        // The refusal arrives asynchronously through the listener, so the test polls the list
        // before it reads index 0.
        account.showDataBackup(activity, null, results::add);
        waitFor(() -> !results.isEmpty());
        assertEquals(NXToyErrorCode.BACKUP_NOT_GUEST_USER.getCode(), results.get(0).errorCode);
        assertEquals(NXToyRequestTag.DataBackup.getValue(), results.get(0).requestTag);
    }

    @Test
    public void restoreMovesTheBackedUpGuestAccountToThisDevice() {
        // The npsn of the first guest is the one the restore must carry to the second device; the
        // last asserts check it.
        long npsn = call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        String code = backupCode();
        dialog(NPDataBackupDialog.TAG).findViewById(R.id.closeBtn).performClick();
        // Clearing here keeps the backup's own result out of index 0 when the restore's result is
        // read.
        results.clear();

        // Another device, with its own guest account, takes the code.
        call(l -> account.logout(l));
        // The changed stored UUID makes the next guest login come from a different device. The
        // server's record for npsn can only end up with uuid device-b if the restore moved it.
        NXToyCommonPreferenceController.getInstance().setUUID("device-b");
        call(l -> account.login(activity, NPAccount.LoginTypeGuest, l));
        account.showDataRestore(activity, null, results::add);
        enterCode(code);
        dialog(NPDataRestoreConfirmDialog.TAG).findViewById(R.id.doubleBtn_second).performClick();
        Dialog message = message("Your data was restored.");
        message.findViewById(R.id.singleBtn).performClick();

        waitFor(() -> !results.isEmpty());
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
        // The code has sixteen characters, so enterCode's four slices fill every box, but the
        // server knows no such code.
        enterCode("WRNGWRNGWRNGWRNG");
        Dialog message = message("The code is not valid.");
        message.findViewById(R.id.singleBtn).performClick();
        // idle runs any work still pending after the message closes, so an empty list shows that
        // the listener was not called.
        idle();

        assertTrue(results.isEmpty());
        assertTrue(dialog(NPDataRestoreDialog.TAG).isShowing());
    }

    /** Shows the backup of the signed-in guest and reads its code. */
    private String backupCode() {
        account.showDataBackup(activity, null, results::add);
        String shown = ((TextView) dialog(NPDataBackupDialog.TAG).findViewById(R.id.mgToken)).getText().toString();
        // The shown code is four groups of four uppercase letters or digits joined by single
        // spaces. For example, "AB12 CD34 EF56 GH78" becomes "AB12CD34EF56GH78" for the server
        // lookup and the restore boxes.
        assertTrue(shown, shown.matches("[A-Z0-9]{4}( [A-Z0-9]{4}){3}"));
        return shown.replace(" ", "");
    }

    /** Types the code into the restore dialog's four boxes and confirms. */
    private void enterCode(String code) {
        Dialog restore = dialog(NPDataRestoreDialog.TAG);
        int[] boxes = {R.id.dataRestoreInputCodeA, R.id.dataRestoreInputCodeB, R.id.dataRestoreInputCodeC, R.id.dataRestoreInputCodeD};
        // Box i gets characters i*4 to i*4+3. A code shorter than 16 characters would throw
        // StringIndexOutOfBoundsException here.
        for (int i = 0; i < 4; i++) {
            ((EditText) restore.findViewById(boxes[i])).setText(code.substring(i * 4, i * 4 + 4));
        }
        restore.findViewById(R.id.dataRestoreCodeLoginBtn).performClick();
    }

    /** The message dialog, once it shows text. */
    private Dialog message(String text) {
        // Polls on the text because the same message dialog tag serves both the success text and
        // the error text.
        waitFor(() -> text.equals(((TextView) dialog(NPDataTransferMessageDialog.TAG).findViewById(R.id.errorText)).getText().toString()));
        return dialog(NPDataTransferMessageDialog.TAG);
    }
}
