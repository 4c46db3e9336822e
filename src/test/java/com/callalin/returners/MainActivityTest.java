/*
 * Checks the game's main activity: it is the launcher entry, hosts a UnityPlayer view, sets
 * immersive full-screen flags again on resume, keeps the back key from finishing it, answers the
 * calls the Unity side makes, and forwards activity results to listeners registered with
 * NPActivityResultManager.
 */
package com.callalin.returners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAsLauncherWithUnityPlayerInImmersiveModeAndKeepsBackKey() {
        Intent launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.callalin.returners");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(((android.view.ViewGroup) content).getChildAt(0) instanceof UnityPlayer);

        // Clearing the flags before pause and resume shows they are set again on resume, not only
        // at creation.
        content.setSystemUiVisibility(0);
        controller.pause().resume();
        int flags = content.getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Back press must not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void answersUnityCalls() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.javaCallTest();
        // UnityPlayer.messages holds the messages sent, so the call is checked by its recorded
        // text.
        assertTrue(UnityPlayer.messages.contains("_SceneHandler.CallFromJavaTest(Called From Java!)"));

        assertEquals(1, activity.getApplicationVersionCode());

        final List<MotionEvent> touches = new ArrayList<>();
        View content = activity.findViewById(android.R.id.content);
        // The event is copied with obtain because a dispatched MotionEvent may be recycled after
        // the listener returns; simulateTouchUp must dispatch exactly one ACTION_UP at the given
        // point.
        content.setOnTouchListener((v, e) -> touches.add(MotionEvent.obtain(e)));
        activity.simulateTouchUp(12f, 34f);
        assertEquals(1, touches.size());
        assertEquals(MotionEvent.ACTION_UP, touches.get(0).getAction());
        assertEquals(12f, touches.get(0).getX(), 0f);

        ShadowLog.clear();
        activity.OnLog("hello");
        // SendPacket returns 0 here and logs the byte count under the Returners tag, next to the
        // OnLog text.
        assertEquals(0, activity.SendPacket(new byte[7]));
        String log = ShadowLog.getLogsForTag("Returners").toString();
        assertTrue(log.contains("OnLog=hello"));
        assertTrue(log.contains("bytes count = 7"));

        // With the linker's package not installed, RT_URL is opened.
        activity.openFacebook();
        assertEquals(FacebookLinker.RT_URL, shadowOf(activity).getNextStartedActivity().getData().toString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = FacebookLinker.Facebook;
        // At versionCode 3002850 the FB_NEW link is opened, while at 3002849, one lower, FB_OLD is
        // used, so 3002850 is the lowest code that takes the new form.
        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.openFacebook();
        assertEquals(FacebookLinker.FB_NEW, shadowOf(activity).getNextStartedActivity().getData().toString());

        facebook.versionCode = 3002849;
        // Installing again replaces the package info with the lower code.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.openFacebook();
        assertEquals(FacebookLinker.FB_OLD, shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void activityResultReachesTheRegisteredListener() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final int[] got = new int[2];
        // Listener keyed by request code 4242; the array records the codes it is called with.
        NPActivityResultManager.getInstance().registerActivityResultCallback(4242,
                (requestCode, resultCode, data) -> { got[0] = requestCode; got[1] = resultCode; });

        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 4242);
        // receiveResult delivers the result to the activity, which must hand it to the listener
        // registered for 4242.
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals(4242, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
    }
}
