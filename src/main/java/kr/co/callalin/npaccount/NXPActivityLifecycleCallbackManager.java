package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import kr.co.callalin.npaccount.gcm.NXBaseGcmIntentService;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushLog;

/**
 * Watches the application's activities: one opened from a push notification (its intent carries
 * the push under toy_push_click_event_extra) reports the tap to the push server once.
 */
public class NXPActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created eagerly, so every caller shares one set of callbacks.
     */
    private static final NXPActivityLifecycleCallbackManager instance = new NXPActivityLifecycleCallbackManager();

    private Application registeredApplication;

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return instance;
    }

    /**
     * Registers once per application.
     */
    public synchronized void registerToApplication(Application application) {
        // A null application is ignored, and registering the same application again does nothing,
        // so callbacks are never doubled.
        if (application == null || application == registeredApplication) {
            return;
        }
        // A different application replaces the old one, which is unregistered first so that only
        // one of them reports.
        if (registeredApplication != null) {
            registeredApplication.unregisterActivityLifecycleCallbacks(this);
        }
        registeredApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * A new activity and one brought back with a new intent both resume; the extra is removed once
     * reported.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Intent intent = activity.getIntent();
        Bundle push = intent == null ? null : intent.getBundleExtra(NXBaseGcmIntentService.TOY_PUSH_CLICK_EVENT_EXTRA);
        if (push != null) {
            // Removed before reporting, so a later resume of the same activity, for example on
            // returning from another screen, does not report the tap a second time.
            intent.removeExtra(NXBaseGcmIntentService.TOY_PUSH_CLICK_EVENT_EXTRA);
            NXPPushLog.d("push click:" + push);
            NXPPush.onPushClick(activity.getApplicationContext(), push);
        }
    }

    /**
     * The interface requires these; only resuming matters here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
