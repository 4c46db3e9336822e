/*
 * Checks the permission request flow on a real MainActivity. The explanation dialog comes first,
 * the system request follows only after confirmation, and the result the activity receives is
 * passed to the listener with its request code and grant array. The system request shows up as an
 * activity started for result, so the test reads that record and answers it with an intent
 * carrying the platform's permission-result extras.
 */
package kr.co.callalin.mdev.android.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.callalin.returners.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NXRuntimePermissionManagerTest {

    @Test
    public void explainsAsksAndHandsTheActivitysGrantResultsToTheListener() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One-element arrays let the anonymous listener store values in locals it can only capture
        // as effectively final.
        final int[][] received = new int[1][];
        final int[] receivedCode = new int[1];
        String[] permissions = { Manifest.permission.READ_PHONE_STATE };

        NXRuntimePermissionManager.getInstance().requestPermissions(activity, permissions, 100001, "Needed for the phone number", new NXRuntimePermissionListener() {
            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {
                receivedCode[0] = requestCode;
                received[0] = grantResults;
            }
        });

        // The explanation comes first; the system is asked once it is confirmed.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Needed for the phone number", shadowOf(alert).getMessage().toString());
        // Before the explanation is confirmed, no request has been started.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work the click posted runs.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100001, asked.requestCode);
        // The listener is called only once the answer comes back, not when the request is made.
        assertNull(received[0]);

        // The answer uses the platform's extra keys for permission names and results, granting the
        // single permission that was asked for.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { PackageManager.PERMISSION_GRANTED });
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);

        // The listener receives the original request code 100001 and the grant array unchanged.
        assertEquals(100001, receivedCode[0]);
        assertArrayEquals(new int[] { PackageManager.PERMISSION_GRANTED }, received[0]);
    }
}
