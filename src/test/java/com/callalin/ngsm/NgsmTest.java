/*
 * Drives the Ngsm singleton inside a Robolectric sandbox: init and run callbacks, whether starting
 * the account SDK starts Ngsm depending on the useNgsm preference, and how a reported abuse code
 * reaches the game. Setting the ngsm.stub.abuse system property before ngsmRun makes the run
 * report abuse; its value is a code, optionally followed by :exit. tearDown clears that property
 * and stops the stub server, so one test's setup does not carry into the next.
 */
package com.callalin.ngsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.returners.MainActivity;
import com.callalin.stub.server.ToyStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import kr.co.callalin.npaccount.NPAccount;

/**
 * All Ngsm tests stay in this one class: the JNI library binds to the class loader of the first
 * Robolectric sandbox that loads Ngsm.
 */
@RunWith(RobolectricTestRunner.class)
public class NgsmTest {

    /** A game activity that takes abuse reports itself, as Ngsm looks it up by name. */
    public static class ListeningActivity extends MainActivity {
        /**
         * Set from OnHackDetected; stays 0 until an abuse report arrives.
         */
        int abuseCode;

        public void OnHackDetected(int code, String msg) {
            abuseCode = code;
        }
    }

    private final Ngsm ngsm = Ngsm.getInst();

    @After
    public void tearDown() {
        System.clearProperty("ngsm.stub.abuse");
        ToyStubServer.stop();
    }

    @Test
    public void initAndRunCallBackSuccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Array slots let the lambdas record their results; both are read right after the calls,
        // so each callback must run before ngsmInit or ngsmRun returns.
        NgsmResult[] results = new NgsmResult[2];

        ngsm.ngsmInit(activity, 1001, result -> results[0] = result);
        ngsm.ngsmRun("npaCode", "npaSN", result -> results[1] = result);

        assertEquals(0, results[0].getErrorCode());
        assertEquals(0, results[1].getErrorCode());
    }

    @Test
    public void accountStartLeavesNgsmOffWithoutTheOption() {
        assertEquals(0, startAccount(0));
    }

    @Test
    public void accountStartRunsNgsmWithTheOption() {
        assertEquals(1, startAccount(1));
    }

    /** Starts the SDK with the Ngsm option as given; answers how often Ngsm was started. */
    private int startAccount(int useNgsm) {
        // The number of log lines under the NGSM tag is taken as the number of Ngsm starts, so the
        // log is cleared first; the server is started so the SDK's requests are answered.
        ToyStubServer.start();
        ShadowLog.clear();
        NXToyCommonPreferenceController.getInstance().initialize(RuntimeEnvironment.getApplication());
        NXToyCommonPreferenceController.getInstance().setUseNgsm(useNgsm);
        NPAccount.getInstance(Robolectric.buildActivity(MainActivity.class).setup().get(), "1000");
        return ShadowLog.getLogsForTag("NGSM").size();
    }

    @Test
    public void abuseReachesTheGamesListener() {
        ListeningActivity activity = Robolectric.buildActivity(ListeningActivity.class).setup().get();
        ngsm.ngsmInit(activity, 1001, null);
        // Set after init, so only the run reports code 7, which must go to OnHackDetected with no
        // dialog shown.
        System.setProperty("ngsm.stub.abuse", "7");

        ngsm.ngsmRun("npaCode", "npaSN", null);

        assertEquals(7, activity.abuseCode);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void abuseWithoutListenerShowsDialogThatEndsTheGame() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ngsm.ngsmInit(activity, 1001, null);
        System.setProperty("ngsm.stub.abuse", "9:exit");

        ngsm.ngsmRun("npaCode", "npaSN", null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Abuse detected (code 9).", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button and idling the main looper runs the dialog's action: a HOME
        // intent is started and the process is killed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The kill is polled for up to 5000 ms with 10 ms sleeps between checks, instead of being
        // asserted at once.
        long deadline = System.currentTimeMillis() + 5000;
        while (!ShadowProcess.wasKilled(Process.myPid()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
