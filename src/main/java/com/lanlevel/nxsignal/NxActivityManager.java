/*
 * Singleton front end for event tracking. setup stores the activity, key and options, registers
 * lifecycle callbacks and starts the adapters; after that, sendEvent turns each event type and
 * field map into an NxEvent. Events sent before the generated SDK values are ready wait in a
 * serial bootstrap queue and are later replayed through eventInternal. Ready events are merged
 * with session, timestamp, connectivity and default fields, then handed to the adapter manager on
 * a second serial queue. notifySignatureReady unpauses both queues, and resumes of the main
 * activity can emit launch events automatically.
 */
package com.lanlevel.nxsignal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lanlevel.nxsignal.adapters.NxAdapterManager;
import com.lanlevel.nxsignal.adapters.NxAdapterSignal;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NxActivityManager {

    private static final String TAG = "NxActivityManager";
    /**
     * Compared against timestamps in seconds, so 300 means that five minutes without a sent event
     * starts a new session.
     */
    private static final long IDLE_TIME_FOR_SESSION_ID_CHANGE_MINUTES = 300L;
    static private NxActivityManager sharedInstance = null;
    private static final String SDK_VERSION = "2.6.4";
    private static final int EVENT_PRIORITY_DEFAULT = 1;
    private static final String DISPATCH_QUEUE_NAME = "io.Nexon.ActivityManager.ActivityQueue";
    private static final String BOOTSTRAP_QUEUE_NAME = "io.Nexon.ActivityManager.Bootstrap";

    private static final String BOOTSTRAP_STORAGE_FILE = "NxActivityManagerBootstrapStorageFile";
    private String apiKey = null;
    private Activity mainActivity;
    /**
     * Last value, in milliseconds, returned by getTimestamp; it is used to keep successive
     * timestamps apart.
     */
    private double lastTimeStamp = 0;
    private NxAdapterManager adapterManager;
    private NxAdapterSignal adapterSignal;
    /**
     * Both queues run tasks one at a time, in order, and notifySignatureReady lifts their pause
     * state.
     */
    private DispatchQueue internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
    private DispatchQueue bootstrapQueue = DispatchQueue.getQueueWithKey(BOOTSTRAP_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);

    private NxSignalOptions signalOptions = new NxSignalOptions();

    private boolean isFirstResume = true;

    /**
     * Default fields are copied into every event after the generated fields, so they override
     * them. setFieldDefaultValues replaces the whole map.
     */
    private Map<String, Object> overwriteParamaters = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Lazy singleton, synchronized so that concurrent first calls create only one instance.
     */
    synchronized public static NxActivityManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxActivityManager();
        }
        return sharedInstance;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    private NxActivityManager() {
    }

    static public void onReceive(Context context, Intent intent) {
        NxAdapterManager.onReceive(context, intent);

    }

    Map<String, Object> getOverwriteParameters() {
        // Returns a copy, so callers cannot change the stored defaults.
        return new HashMap<String, Object>(overwriteParamaters);
    }

    void setNPSN(String npsn) {
        NxSDKGeneratedValues.getInstance().storeNPSN(npsn);
    }

    /**
     * Null-valued keys are dropped with one warning each. The remaining map replaces all earlier
     * defaults instead of merging with them.
     */
    void setFieldDefaultValues(Map<String, Object> neoDefaultValues) {
        List<Object> nullKeys = new ArrayList<Object>();
        neoDefaultValues = NxUtils.clearNulls(neoDefaultValues, nullKeys);
        if (!nullKeys.isEmpty()) {
            for (int i = 0; i < nullKeys.size(); i++) {
                NxLogger.warn(TAG, "[setFieldDefaultValues] the value for key %s is null and will be ignored", nullKeys.get(i).toString());
            }
        }

        overwriteParamaters = Collections.synchronizedMap(neoDefaultValues);

        // The developer_player_id value is cast to String, so a value of any other type throws
        // ClassCastException here.
        if (overwriteParamaters.containsKey("developer_player_id")) {
            NxSDKGeneratedValues.getInstance().storeDeveloperPlayerId((String) overwriteParamaters.get("developer_player_id"));
        }
    }

    /**
     * Must run before any event is built, because isOnline reads mainActivity. Stored events are
     * loaded into the signal adapter before it is added, and then the adapters are started.
     */
    public void setup(Activity mainActivity, String apiKey, NxSignalOptions signalOptions) {
        this.mainActivity = mainActivity;
        this.apiKey = apiKey;
        this.signalOptions = signalOptions;

        mainActivity.getApplication().registerActivityLifecycleCallbacks(new NxActivityManangerLifecycleCallbacks());

        adapterManager = NxAdapterManager.getInstance();
        adapterSignal = new NxAdapterSignal();

        adapterSignal.loadEvents();
        adapterManager.addAdapter(adapterSignal);

        startAdapters();
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Copies only the console logging flag; the other fields of the passed options are ignored.
     */
    public void setOptions(NxSignalOptions pSignalOptions) {
        signalOptions.setOutputLoggingToConsole(pSignalOptions.isOutputLoggingToConsole());
        NxLogger.setIsOutputLoggingToConsole(pSignalOptions.isOutputLoggingToConsole());
    }

    public NxSignalOptions getOptions() {
        return signalOptions;
    }

    public String getEnvironment() {
        return signalOptions.getEnvironment();
    }

    private void startAdapters() {
        adapterManager.startAdapters();
    }

    public void sendEvent(String eventType, Map<String, Object> eventSpecificParameters, Map<String, Object> extras) {
        // Until the generated values are ready, events wait in the bootstrap queue with their
        // original arguments.
        if (NxSDKGeneratedValues.getInstance().isReady()) {
            eventInternal(eventType, eventSpecificParameters, extras);
        } else {
            bootstrapQueue.add(new BootstrapTask(eventType, eventSpecificParameters, extras));
            NxLogger.verbose(TAG, "[sendEvent] Number of tasks in bootstrap queue: %d", bootstrapQueue.count());
        }
    }

    public void notifySignatureReady() {
        bootstrapQueue.setPauseState(false);
        internalQueue.setPauseState(false);
    }

    private double getTimestamp() {

        // Time is in milliseconds, bumped by one when it equals the previous call, so back-to-back
        // calls in the same millisecond still differ. For example, two calls at 5000 ms yield 5.0
        // and 5.001 seconds.
        double time = System.currentTimeMillis();

        if (time == lastTimeStamp) {
            time++;
        }
        lastTimeStamp = time;

        time = time / 1000.0;

        return time;
    }

    private void eventInternal(String eventType, Map<String, Object> eventSpecificParameters, Map<String, Object> extras) {
        NxLogger.verbose(TAG, "[eventInternal] eventInternal event_type=%s", eventType);

        double currentSessionId = NxSDKGeneratedValues.getInstance().getSessionId();
        double lastEventSentTimestamp = NxSDKGeneratedValues.getInstance().getLastEventSentTimestamp();
        double currentTimestamp = getTimestamp();

        // A gap longer than the limit starts a new session whose id is the current timestamp. For
        // example, last sent 1000.0 and now 1400.5 give a gap of 400.5, which is over 300, so the
        // session id becomes 1400.5.
        if (currentTimestamp - lastEventSentTimestamp > IDLE_TIME_FOR_SESSION_ID_CHANGE_MINUTES) {
            NxLogger.verbose(TAG, "[eventInternal] 5 minutes have passed, updating session id.");
            currentSessionId = currentTimestamp;
            NxSDKGeneratedValues.getInstance().storeSessionId(currentSessionId);
        }

        Map<String, Object> parameters = new HashMap<String, Object>();

        // Later puts win. The order is generated values, then the fixed event fields, then the
        // defaults, then the event-specific fields, so an event parameter can replace even
        // event_type or session_id.
        parameters.putAll(NxSDKGeneratedValues.getInstance().getParameters());
        parameters.put("event_type", eventType);
        parameters.put("session_id", currentSessionId);
        parameters.put("app_ts", currentTimestamp);
        parameters.put("batch_offline", !isOnline());

        parameters.putAll(overwriteParamaters);

        List<Object> nullKeys = new ArrayList<Object>();
        Map<String, Object> cleanedEventSpecificParameters = NxUtils.clearNulls(eventSpecificParameters, nullKeys);
        if (!nullKeys.isEmpty()) {
            for (int i = 0; i < nullKeys.size(); i++) {
                NxLogger.warn(TAG, "[eventInternal] the value for key %s is null and will be ignored", nullKeys.get(i).toString());
            }
        }
        parameters.putAll(cleanedEventSpecificParameters);

        int priority = EVENT_PRIORITY_DEFAULT;

        final NxEvent event = new NxEvent(eventType, priority, parameters,
                                          extras);
        // The event is built on the calling thread but delivered to the adapters on the serial
        // internal queue.
        internalQueue.add(new Runnable() {

            @Override
            public void run() {
                adapterManager.sendEvent(event);
            }
        });

        // Recorded when the event is queued, not when the adapters finish sending it.
        lastEventSentTimestamp = currentTimestamp;

        NxSDKGeneratedValues.getInstance().storeLastEventSentTimestamp(
            lastEventSentTimestamp);
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mainActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Having no active network counts as offline.
        return ni != null ? ni.isConnected() : false;
    }

    public boolean isSetup() {
        return apiKey != null;
    }

    public void onResumeUpdate(Activity activity) {
        // Only resumes of the main activity with auto-tracking on emit launch_f. The first resume
        // seen reports APP_OPEN, and later ones report RESUME.
        if (signalOptions.isAutoTrackLaunchEvents() && activity == mainActivity) {
            Map<String, Object> fields = new HashMap<String, Object>();
            if (!isFirstResume) {
                fields.put("launch_type", NxLaunchType.RESUME.toString());
            } else {
                fields.put("launch_type", NxLaunchType.APP_OPEN.toString());
            }

            sendEvent("launch_f", fields, null);
        }
        NxSDKGeneratedValues.getInstance().onResume();
        // Cleared after any activity's resume. If another activity resumes first, the main
        // activity's first launch is reported as RESUME.
        isFirstResume = false;
    }

    /**
     * Only the resume callback does any work; it routes every activity resume into onResumeUpdate.
     */
    private final class NxActivityManangerLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            onResumeUpdate(activity);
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

    /**
     * Replays a deferred sendEvent. Because run goes through eventInternal, the session id and
     * timestamps are taken when the task drains, not when the event was first sent.
     */
    private class BootstrapTask implements Runnable {

        private String eventType;
        private Map<String, Object> params;
        private Map<String, Object> extras;


        private BootstrapTask(String pEventType, Map<String, Object> pParams, Map<String, Object> pExtras) {
            this.eventType = pEventType;
            this.params = pParams;
            this.extras = pExtras;
        }

        @Override
        public void run() {
            eventInternal(eventType, params, extras);
        }
    }

}
