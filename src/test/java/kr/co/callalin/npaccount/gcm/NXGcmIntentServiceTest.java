/*
 * Sends pushes with PushSender as an ordered RECEIVE broadcast, lets the game's receiver start
 * NXGcmIntentService, then runs that service's onHandleIntent directly and checks where the push
 * went. In front it becomes an OnReceiveNotification message to Unity; with the screen off it
 * becomes grouped notifications whose tap opens MainActivity; in the other cases nothing. Before
 * each test a user logs in and registers a device, and Unity's messages are cleared.
 * Acknowledgements and taps are read back from the server's device record as counters.
 */
package kr.co.callalin.npaccount.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.StatusBarNotification;

import com.callalin.returners.MainActivity;
import com.callalin.stub.server.PushSender;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.push.PushTestBase;

/**
 * A push from the push server, delivered as GCM does (an ordered RECEIVE broadcast), through the
 * game's receiver and NXGcmIntentService.
 */
public class NXGcmIntentServiceTest extends PushTestBase {

    private Application app;
    private long npsn;

    @Before
    public void signedIn() {
        app = RuntimeEnvironment.getApplication();
        versions(2, 2);
        npsn = login();
        registered(npsn);
        // The login leaves its own messages behind, so clearing them here leaves only what the
        // push sends.
        UnityPlayer.messages.clear();
    }

    @Test
    public void pushInFrontReachesUnityAndIsAcknowledged() {
        handle(deliver(PushSender.push("Hello", "{\"event\":7}")));

        // In front the push goes to Unity with its payload as the message and raises no
        // notification.
        assertTrue(UnityPlayer.messages.contains("NPAccount.OnReceiveNotification({\"event\":7})"));
        assertEquals(0, activeNotifications().length);
        // The acknowledgement reaches the server after the handler returns, so the counter is
        // waited on, not read at once.
        waitFor(() -> device(npsn).acks == 1);
    }

    @Test
    public void pushInTheBackgroundIsGroupedAcknowledgedAndItsTapReported() {
        // A non-interactive screen sends pushes down the notification path instead of to Unity.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        handle(deliver(PushSender.push("First", "{}")));
        handle(deliver(PushSender.push("Second", "{}")));

        StatusBarNotification[] active = activeNotifications();
        // Worked count: two pushes give two notifications plus the group summary, found by
        // NOTIFICATION_GROUP_SUMMARY_ID.
        assertEquals(3, active.length);
        Notification summary = null;
        Notification second = null;
        for (StatusBarNotification n : active) {
            assertEquals(app.getPackageName(), n.getNotification().getGroup());
            if (n.getId() == NXBaseGcmIntentService.NOTIFICATION_GROUP_SUMMARY_ID) {
                summary = n.getNotification();
            } else if ("Second".equals(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString())) {
                second = n.getNotification();
            }
        }
        assertEquals("New messages from Returners", summary.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // Pushes shown as notifications send nothing to Unity, yet each is still acknowledged, so
        // the count reaches 2.
        assertTrue(UnityPlayer.messages.isEmpty());
        waitFor(() -> device(npsn).acks == 2);

        // The tap's intent targets MainActivity; starting that activity with it is what reports
        // the click to the server.
        Intent tap = shadowOf(second.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        waitFor(() -> device(npsn).clicks == 1);
    }

    @Test
    public void pushOfAnotherGroupIsDroppedAndReleasesItsWakeLock() {
        versions(1, 2); // a push of version 1 names its group
        Bundle push = PushSender.push("Other group", "{\"event\":8}");
        push.putString("msgType", "5");
        // The push is handled but dropped: Unity gets nothing, and the wake lock the handling took
        // is released.
        handle(deliver(push));

        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushOfAnotherSenderIsLeftForTheOtherReceivers() {
        List<Intent> others = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PushSender.ACTION_RECEIVE);
        // A priority of -1 puts this receiver after the game's in the ordered broadcast, so it
        // sees only what the game's receiver lets through.
        filter.setPriority(-1);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                others.add(intent);
            }
        }, filter);

        Bundle foreign = PushSender.push("Not ours", "{}");
        // Without senderNPSN the push passes on to the other receiver, and no service is started
        // for it.
        foreign.remove("senderNPSN");
        PushSender.send(app, foreign);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, others.size());
        assertNull(shadowOf(app).getNextStartedService());

        // A push of our own stops at the game's receiver, so the other receiver's count stays at
        // 1.
        deliver(PushSender.push("Ours", "{}"));
        assertEquals(1, others.size());
    }

    /** Sends the push; returns the service start the receiver made. */
    private Intent deliver(Bundle push) {
        PushSender.send(app, push);
        // Idling the main looper delivers the broadcast; the receiver must then have started
        // NXGcmIntentService, whose intent is returned for handling.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NXGcmIntentService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void handle(Intent intent) {
        // Builds and creates the service, then calls onHandleIntent on the test thread, so the
        // push is fully handled when this returns.
        Robolectric.buildService(NXGcmIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private StatusBarNotification[] activeNotifications() {
        // Lists the notifications currently posted by the app.
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }
}
