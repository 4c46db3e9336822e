/*
 * Collects the identifiers and device values used by analytics and obtains a server signature for
 * them. The singleton moves legacy storage files into NxPersistentStorage and restores the session
 * ID and last-event timestamp. setup stores the activity, API key and options, then calls
 * onResume. Once configuration is ready and no update is running, onResume queues one task on a
 * serial queue: gather the device ID and platform device ID into newParameters, then POST them for
 * a signature. The HTTP callbacks end in asynchronousFinishOnResume, which promotes newParameters
 * to currentParameters only when both a platform ID and a signature were obtained.
 */
package com.lanlevel.nxsignal.event;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.NxLaunchType;
import com.lanlevel.nxsignal.NxSignal;
import com.lanlevel.nxsignal.NxSignalOptions;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxPersistentStorage;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.utils.NxDeviceInfo;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NxSDKGeneratedValues implements NxHttpTaskHandler {
    /**
     * Key for the serial dispatch queue that runs resume updates one task at a time.
     */
    private static final String DISPATCH_QUEUE_NAME = "io.Nx.NxSDKGeneratedValues";
    /**
     * Appended to the environment's server URL both when sending the signature request and when
     * matching its callback, so both places must build the same string.
     */
    private static final String SIGNATURE_PATH_URL = "api/create_sig";
    /**
     * Legacy file names, read once by recoverStorage, copied into NxPersistentStorage and then
     * deleted.
     */
    private static final String NX_SDK_GENERATED_VALUES_STORAGE_FILE = "NxSDKGeneratedValuesStorageFile";
    private static final String NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE = "NxLastEventSentTimestampStorageFile";
    private static final String NX_SESSION_ID_STORAGE_FILE = "NxSessionIdStorageFile";

    /**
     * Minimum gap in seconds between two signature requests, measured against
     * lastSigRequestTimestamp in isNewSignatureRequired.
     */
    private static final int SIGNATURE_REQUEST_COOLDOWN_SECS = 15;

    private static final String TAG = "NxSDKGeneratedValues";
    /**
     * Static lock for the second check in onResume, so racing callers cannot both queue a resume
     * task.
     */
    private static final Object resumeLock = new Object();

    private static NxSDKGeneratedValues sharedInstance = null;

    /*References*/
    private NxSignalOptions signalOptions;
    private Activity mainActivity; //used for AAID, Google Play Services Availability, and phonetype
    private String apiKey;

    /*State Variables*/
    private DispatchQueue internalQueue;
    /**
     * Set to true only in asynchronousFinishOnResume, when a platform ID and a signature are both
     * present; nothing in this class sets it back to false.
     */
    private boolean isReady = false;

    /**
     * Each shared value below has its own lock, used only by its getter and setter.
     */
    private Object lastEventSentTimestampLock = new Object();
    private double lastEventSentTimestamp = 0;

    private Object sessionIdLock = new Object();
    private double sessionId = 0;

    private Object resumeUpdateInProgressLock = new Object();
    private boolean resumeUpdateInProgress = false;

    /*Parameters*/
    private Map<String, Object> currentParameters = new HashMap<>();
    /**
     * Replaced with a fresh map by each resume update and filled step by step until
     * asynchronousFinishOnResume may promote the whole map.
     */
    private Map<String, Object> newParameters = new HashMap<>();

    /**
     * Epoch seconds of the last signature request sent; 0 means none yet, so the first cooldown
     * check always sees a gap far above 15.
     */
    private long lastSigRequestTimestamp = 0;

    private NxSDKGeneratedValues() {
        // Legacy recovery runs before the persistent-storage reads below, so values just migrated
        // from old files are found by them.
        internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);
        recoverStorage();

        // storeSessionId writes the double as a decimal string (5 becomes "5.0"), which
        // parseDouble turns back into 5.0 here.
        if (NxPersistentStorage.getInstance().has("session_id")) {
            // A stored value that is not numeric is skipped and the default value is kept.
            try {
                setSessionId(Double.parseDouble(NxPersistentStorage.getInstance().getString("session_id")));
                NxLogger.verbose(TAG, "[NxSDKGeneratedValues] Session Id found in persistent storage: " + getSessionId());
            } catch (NumberFormatException e) {
                NxLogger.error(TAG, "[NxSDKGeneratedValues] Stored Session Id is not numeric: %s", e.getMessage());
            }
        }

        if (NxPersistentStorage.getInstance().has("last_event_sent_timestamp")) {
            try {
                setLastEventSentTimestamp(Double.parseDouble(NxPersistentStorage.getInstance().getString("last_event_sent_timestamp")));
                NxLogger.verbose(TAG, "[NxSDKGeneratedValues] Last Event Sent Timestamp found in persistent storage: " + getLastEventSentTimestamp());
            } catch (NumberFormatException e) {
                NxLogger.error(TAG, "[NxSDKGeneratedValues] Stored Last Event Sent Timestamp is not numeric: %s", e.getMessage());
            }
        }
    }

    /**
     * Gets or lazily instantiates the singleton object for this class.
     *
     * @return The singleton object of this class
     */
    public synchronized static NxSDKGeneratedValues getInstance() {
        // The static method is synchronized, so two threads making the first call cannot build two
        // instances.
        if (sharedInstance == null) {
            sharedInstance = new NxSDKGeneratedValues();
        }

        return sharedInstance;
    }

    // region garbage cleanup when supporting storage to json file version.
    private void recoverStorage() {
        // Each recovery step deletes its legacy file after reading it, so a file is migrated at
        // most once.
        recoverStorageFromJsonFile(NX_SDK_GENERATED_VALUES_STORAGE_FILE);
        recoverStorageFromTextFile(NX_LAST_EVENT_SENT_TIMESTAMP_STORAGE_FILE, "last_event_sent_timestamp");
        recoverStorageFromTextFile(NX_SESSION_ID_STORAGE_FILE, "session_id");
    }

    private void recoverStorageFromJsonFile(String storageFilename) {
        if (NxStorage.getInstance().fileExists(storageFilename)) {
            NxLogger.info(TAG, "[recoverStorageFromJsonFile] Legacy %s still exists. Loading the data...", storageFilename);
            // The whole file is read as one UTF-8 string and parsed as a single JSON object whose
            // entries become separate storage keys.
            String storageString = NxStorage.getInstance().loadStringFromFile(storageFilename, "UTF-8");

            try {
                JSONObject restoredDevices = new JSONObject(storageString);
                // An empty JSON object makes names() return null, so the loop checks for it and
                // copies nothing in that case.
                for (int i = 0; restoredDevices.names() != null && i < restoredDevices.names().length(); i++) {
                    String key = restoredDevices.names().getString(i);
                    String value = restoredDevices.getString(key);

                    NxPersistentStorage.getInstance().putString(key, value);
                }
            } catch (JSONException e) {
                NxLogger.error(TAG, "[recoverStorageFromJsonFile] Cannot parse JSON content from %s legacy storage file.", storageFilename);
            } finally {
                // The finally block deletes the file even when parsing fails, so a corrupt legacy
                // file is dropped and not retried on the next start.
                NxStorage.getInstance().deleteFile(storageFilename);
            }
        } else {
            NxLogger.verbose(TAG, "[recoverStorageFromJsonFile] Legacy %s does not exist. Skipping...", storageFilename);
        }
    }

    private void recoverStorageFromTextFile(String storageFilename, String key) {
        if (NxStorage.getInstance().fileExists(storageFilename)) {
            NxLogger.info(TAG, "[recoverStorageFromJsonFile] Legacy %s still exists. Loading the data...", storageFilename);
            String content = NxStorage.getInstance().loadStringFromFile(storageFilename, "UTF-8");

            // The file content is stored unchanged as one string; the constructor later parses it
            // with Double.parseDouble.
            NxPersistentStorage.getInstance().putString(key, content);
            NxStorage.getInstance().deleteFile(storageFilename);
        } else {
            NxLogger.verbose(TAG, "[recoverStorageFromJsonFile] Legacy %s does not exist. Skipping...", storageFilename);
        }
    }
    //endregion

    /*Configure this class with additional parameters*/
    public void setup(Activity pMainActivity, String pApiKey, NxSignalOptions pSignalOptions) {
        // These references are read later by the queued work: the activity for Play Services and
        // package info, the API key for the request body, the options for environment and service
        // ID.
        mainActivity = pMainActivity;
        apiKey = pApiKey;
        signalOptions = pSignalOptions;

        // Starts the first update right away; if configuration is not ready yet, nothing is queued
        // and a later onResume call has to start it.
        onResume();
    }

    /**
     * Called to indicate that the application is resuming.
     */
    public void onResume() {
        if (NxConfigurationManager.getInstance().isReady()) {
            // Double check: the first test skips the lock in the common case, and the repeat under
            // resumeLock stops two callers that both passed it from queuing two tasks.
            if (!getResumeUpdateInProgress()) {
                synchronized (resumeLock) {
                    if (!getResumeUpdateInProgress()) {
                        // The flag stays true until asynchronousFinishOnResume clears it, which
                        // may be after an HTTP round trip or retries.
                        setResumeUpdateInProgress(true);
                        internalQueue.add(new Runnable() {
                            @Override
                            public void run() {
                                asynchronousOnResume();
                            }
                        });
                    } else {
                        NxLogger.verbose(TAG, "[onResume] Resume update already in progress.");
                    }
                }
            } else {
                NxLogger.verbose(TAG, "[onResume] Resume update already in progress.");
            }
        } else {
            NxLogger.verbose(TAG, "[onResume] NxConfigurationManager not ready yet. Cannot perform resume for NxSDKGeneratedValues.");
        }
    }

    private void asynchronousOnResume() {
        NxLogger.info(TAG, "[asynchronousOnResume] NxSDKGeneratedValues update started.");
        // A new map is made each time, so values from an earlier update never carry over, while
        // currentParameters still holds the last promoted map.
        newParameters = new HashMap<>();

        String nexonDeviceId = getOrCreateNexonDeviceId();
        newParameters.put("nexon_device_id", nexonDeviceId);

        NxPlatformDeviceIdInfo platformDeviceIdInfo = getOrCreatePlatformDeviceIdInfo();
        newParameters.put("platform_device_id", platformDeviceIdInfo.getId());
        newParameters.put("platform_device_id_type", platformDeviceIdInfo.getIdType());

        // The platform ID can be null here when the advertising lookup threw, and the finish step
        // then will not mark the values ready.
        NxLogger.info(TAG, "[asynchronousOnResume] nexon_device_id: %s", (String) newParameters.get("nexon_device_id"));
        NxLogger.info(TAG, "[asynchronousOnResume] platform_device_id: %s", (String) newParameters.get("platform_device_id"));
        NxLogger.info(TAG, "[asynchronousOnResume] platform_device_id_type: %s", (String) newParameters.get("platform_device_id_type"));

        // The request result comes back through the NxHttpTaskHandler callbacks; when no request
        // is sent, sendSignatureRequest calls the finish step itself.
        sendSignatureRequest();
    }

    /**
     * Synchronized on the instance, like getOrCreateDeviceId, so the two never run at once; the
     * type starts as "custom" and changes only when an advertising ID is used.
     */
    public synchronized NxPlatformDeviceIdInfo getOrCreatePlatformDeviceIdInfo() {
        String platformDeviceId = null;
        String platformDeviceIdType = "custom";

        GoogleApiAvailability googleAPI = null;
        // NoClassDefFoundError is caught because the Play Services classes may be absent at
        // runtime; the availability check is then skipped.
        try {
            googleAPI = GoogleApiAvailability.getInstance();
        } catch (NoClassDefFoundError e) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Android project is missing the Google Play Services folder. Unable to check for Google Play Services availability. %s", e.toString());
        }
        if (googleAPI != null) {
            // The availability result is only logged; the advertising lookup below runs whatever
            // status comes back.
            int result = googleAPI.isGooglePlayServicesAvailable(mainActivity);
            if (result != ConnectionResult.SUCCESS) {
                NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Obtained status code %d for Google Play Services Available", result);
                if (result == ConnectionResult.SERVICE_MISSING) {
                    NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Google Play Services appears to be missing. Ensure in your project that you copied the google-play-services-lib folder into the correct place.");
                }
            }
        }

        try {
            // This call blocks and must not run on the main thread; asynchronousOnResume reaches
            // it from the internal queue.
            AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(mainActivity.getApplicationContext());
            //stays null if isLimitAdTrackingEnabled
            if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                platformDeviceId = advertisingIdInfo.getId();
            }

            // An empty ID is treated like a missing one; with ad tracking limited, for example,
            // the ID stays null and the custom path is taken.
            if (platformDeviceId != null && !platformDeviceId.isEmpty()) {
                platformDeviceIdType = "aaid";
            } else {
                NxLogger.warn(TAG, "[getOrCreatePlatformDeviceIdInfo] Unable to retrieve platform ID, using custom ID as platform device ID.");
                // The custom ID is kept in persistent storage so it stays the same across runs, under
                // its own key: "platform_device_id" also keeps the advertising ID of a run that sent it.
                // Its type is reported as "custom" whether it was loaded or newly generated.
                platformDeviceId = NxPersistentStorage.getInstance().getString("custom_platform_device_id");

                if (platformDeviceId == null || platformDeviceId.isEmpty()) {
                    platformDeviceId = NxUtils.generateUUID();
                    platformDeviceIdType = "custom";
                    NxPersistentStorage.getInstance().putString("custom_platform_device_id", platformDeviceId);
                }
            }

            NxLogger.info(TAG, "[getOrCreatePlatformDeviceIdInfo] Platform Device ID: %s, Type: %s isLimitAdTrackingEnabled: %b", platformDeviceId, platformDeviceIdType, advertisingIdInfo.isLimitAdTrackingEnabled());
        } catch (IOException e) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error obtaining Platform ID: %s.", e.getMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Google Play Services not available: %s.", e.getMessage());
        } catch (GooglePlayServicesRepairableException e) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Google Play Services Repairable exception: %s.", e.getMessage());
        } catch (Exception e) {
            NxLogger.error(TAG, "[getOrCreatePlatformDeviceIdInfo] Error, Unexpected error exception: %s.", e.getMessage());
        }

        return new NxPlatformDeviceIdInfo(platformDeviceId, platformDeviceIdType);
    }

    /**
     * The ID is generated once and then read back from persistent storage; a new UUID is made only
     * when the stored value is null or empty.
     */
    public synchronized String getOrCreateNexonDeviceId() {
        String nexonDeviceId = NxPersistentStorage.getInstance().getString("nexon_device_id");

        if (NxUtils.isNullOrEmptyString(nexonDeviceId)) {
            NxLogger.info(TAG, "[getOrCreateNexonDeviceId] nexon_device_id not found in persistent storage. Generating a new one...");
            nexonDeviceId = NxUtils.generateUUID();
            NxPersistentStorage.getInstance().putString("nexon_device_id", nexonDeviceId);
        }

        return nexonDeviceId;
    }

    public String getUUID() {
        // Returns the same persisted device ID as getOrCreateNexonDeviceId, generating it on first
        // use.
        return getOrCreateNexonDeviceId();
    }

    public double getSessionId() {
        synchronized (sessionIdLock) {
            return sessionId;
        }
    }

    private void setSessionId(double neoSessionId) {
        synchronized (sessionIdLock) {
            sessionId = neoSessionId;
        }
    }

    public void storeSessionId(double givenSessionId) {
        // The value is saved through the setter under its lock, then persisted as a decimal string
        // that the constructor parses back at the next start.
        setSessionId(givenSessionId);
        NxPersistentStorage.getInstance().putString("session_id", "" + getSessionId());
    }

    public double getLastEventSentTimestamp() {
        synchronized (lastEventSentTimestampLock) {
            return lastEventSentTimestamp;
        }
    }

    private void setLastEventSentTimestamp(double neoLastEventSentTimestamp) {
        synchronized (lastEventSentTimestampLock) {
            lastEventSentTimestamp = neoLastEventSentTimestamp;
        }
    }

    public void storeLastEventSentTimestamp(double givenLastEventSentTimestamp) {
        // Same pattern as storeSessionId: the in-memory value under its lock first, then the
        // string form in persistent storage.
        setLastEventSentTimestamp(givenLastEventSentTimestamp);

        NxPersistentStorage.getInstance().putString("last_event_sent_timestamp", "" + getLastEventSentTimestamp());
    }

    public void storeDeveloperPlayerId(String pDeveloperPlayerId) {
        // Returning early means a null never erases a stored player ID.
        if (pDeveloperPlayerId == null) return; //ignore null

        NxPersistentStorage.getInstance()
                .putString("developer_player_id", pDeveloperPlayerId);

        // The value also goes into currentParameters at once, and asynchronousFinishOnResume
        // reloads it from storage so it survives the next map swap.
        currentParameters.put("developer_player_id", pDeveloperPlayerId);

        Map<String, Object> payload = new HashMap<>();
        payload.put("launch_type", NxLaunchType.LOGIN.toString());
        // Each non-null call reports a launch event with launch type LOGIN, even when the same ID
        // is stored again.
        NxSignal.reportCustomEvent("launch_f", payload, null);
    }

    public void storeNPSN(String pNPSN) {
        // Same flow as storeDeveloperPlayerId: persist, update the live map, then report a LOGIN
        // launch event.
        if (pNPSN == null) return; //ignore null
        NxPersistentStorage.getInstance().putString("npsn", pNPSN);

        currentParameters.put("npsn", pNPSN);

        Map<String, Object> payload = new HashMap<>();
        payload.put("launch_type", NxLaunchType.LOGIN.toString());
        NxSignal.reportCustomEvent("launch_f", payload, null);
    }

    /**
     * Signature Request Handling
     */
    private void sendSignatureRequest() {
        // Clearing the signature first means a skipped request leaves it null, so the finish step
        // leaves currentParameters and the stored signature as they were.
        newParameters.put("signature", null);

        if (newParameters.get("nexon_device_id") == null) {
            NxLogger.error(TAG, "[sendSignatureRequest] nexon device ID does not exist, cannot request signature.");
            asynchronousFinishOnResume();
            return;
        }

        // Trace: on the first update currentParameters has no device ID, so it counts as changed
        // and the 0 timestamp passes the cooldown; a later update with the same ID sends nothing.
        if (!isNewSignatureRequired()) {
            NxLogger.verbose(TAG, "[sendSignatureRequest] New signature not needed for now.");
            asynchronousFinishOnResume();
            return;
        }

        String serverUrl = getServerUrl();
        // The path is appended with no separator, so any trailing slash must come from the
        // configured URL.
        String serverUrlToSend = serverUrl + SIGNATURE_PATH_URL;
        NxLogger.verbose(TAG, "[sendSignatureRequest] Signature URL %s", serverUrlToSend);
        // A null or empty URL, for example an environment missing from the configured map, ends
        // the update without a signature.
        if (NxUtils.isNullOrEmptyString(serverUrl)) {
            NxLogger.error(TAG, "[sendSignatureRequest] Unable to make signature request, no server URL found for environment %s.", NxActivityManager.getInstance().getOptions().getEnvironment());
            asynchronousFinishOnResume();
            return;
        }

        NxHttpService httpService = NxHttpService.getInstance();

        // The request body is a JSON object with just the API key and the device ID.
        Map<String, String> params = new HashMap<>();
        params.put("api_key", apiKey);
        params.put("nexon_device_id", (String) newParameters.get("nexon_device_id"));
        JSONObject json = new JSONObject(params);

        NxLogger.verbose(TAG, "[sendSignatureRequest] Sending signature request.");
        NxLogger.verbose(TAG, "[sendSignatureRequest] nexon_device_id: %s", params.get("nexon_device_id"));
        httpService.sendPostJson(serverUrlToSend, json.toString(), this, null);
        // The time is taken after the send call, in whole seconds, and starts the cooldown window
        // for the next request.
        lastSigRequestTimestamp = System.currentTimeMillis() / 1000L;
    }

    private boolean isNewSignatureRequired() {
        boolean requestNeeded = false;

        if (!didNexonDeviceIdChange()) {
            NxLogger.verbose(TAG, "[isNewSignatureRequired] Nexon Device ID did not change.");
        } else {
            long currentSeconds = System.currentTimeMillis() / 1000L;
            // Example: last request at 1000 s and now 1010 s gives 10, below 15, so the request is
            // skipped and 5 seconds are logged as left.
            long secondsSinceLastRequest = currentSeconds - lastSigRequestTimestamp;
            if (secondsSinceLastRequest < SIGNATURE_REQUEST_COOLDOWN_SECS) {
                NxLogger.verbose(TAG, "[isNewSignatureRequired] Signature request cooldown still ongoing, %d seconds left remaining", SIGNATURE_REQUEST_COOLDOWN_SECS - secondsSinceLastRequest);
            } else {
                requestNeeded = true;
            }
        }

        return requestNeeded;
    }

    private boolean didNexonDeviceIdChange() {
        String currentNexonDeviceId = (String) currentParameters.get("nexon_device_id");
        String newNexonDeviceId = (String) newParameters.get("nexon_device_id");

        boolean nexonDeviceIdChanged = false;

        NxLogger.verbose(TAG, "[didNexonDeviceIdChange] Current nexon device id: %s", currentNexonDeviceId);
        NxLogger.verbose(TAG, "[didNexonDeviceIdChange] Latest nexon device id: %s", newNexonDeviceId);

        // The comparison ignores case, and a missing current ID (no update promoted yet) always
        // counts as a change.
        if (currentNexonDeviceId == null || !currentNexonDeviceId.equalsIgnoreCase(newNexonDeviceId)) {
            nexonDeviceIdChanged = true;
        }

        return nexonDeviceIdChanged;
    }

    private String getServerUrl() {
        NxConfiguration analyticsConfiguration = NxConfigurationManager.getInstance().getConfiguration();
        // The config value api_server_url maps environment names to base URLs; the unchecked cast
        // assumes that shape, and an unknown environment yields null.
        Map<String, String> serverUrls = (Map<String, String>) analyticsConfiguration.getAnalyticsConfiguration().getConfigValue("api_server_url");

        String serverUrlToSendTo = serverUrls.get(NxActivityManager.getInstance().getOptions().getEnvironment());
        return serverUrlToSendTo;
    }

    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask httpTask) {
        // Only callbacks whose URL matches the rebuilt signature URL are handled; any other task
        // is ignored here and does not end the update.
        if (httpTask.getTaskUrl().equalsIgnoreCase(getServerUrl() + SIGNATURE_PATH_URL)) {
            boolean retry = false;

            // An invalid task and a 503 lead to a retry; any other non-200 status, or a 200
            // without a usable "sig", ends the update without a signature.
            if (httpTask.isValid()) {
                if (httpTask.getStatusCode() == 200) {
                    String sigResponse = httpTask.getStringBody();
                    try {
                        JSONObject sigResponseJson = new JSONObject(sigResponse);
                        // org.json getString throws JSONException when "sig" is missing, which the
                        // catch below logs, leaving the signature null.
                        String signature = sigResponseJson.getString("sig");

                        if (signature == null || signature.isEmpty()) {
                            NxLogger.error(TAG, "[handleHttpTaskCallback] Signature was null or empty.");
                        } else {
                            newParameters.put("signature", signature);
                            NxLogger.verbose(TAG, "[handleHttpTaskCallback] Signature: %s", signature);
                        }
                    } catch (JSONException e) {
                        NxLogger.error(TAG, "[handleHttpTaskCallback] Error extracting signature from JSON object %s.", e.getMessage());
                    }
                } else {
                    NxLogger.error(TAG, "[handleHttpTaskCallback] Got Non 200 status code %d for signature request.", httpTask.getStatusCode());
                    NxLogger.error(TAG, "[handleHttpTaskCallback] Body response:\n" + httpTask.getStringBody());
                    if (httpTask.getStatusCode() == 503) {
                        retry = true;
                    }
                }
            } else {
                retry = true;
            }

            if (retry) {
                // The retry runs on a Timer thread after 15000 ms and passes the same checks
                // again; the 15-second delay matches the cooldown, and resumeUpdateInProgress
                // stays true meanwhile so onResume queues nothing.
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendSignatureRequest();
                    }
                };

                long DELAY_IN_MILLISECONDS = 15000;
                timer.schedule(timerTask, DELAY_IN_MILLISECONDS);
            } else {
                asynchronousFinishOnResume();
            }
        }
    }

    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask task) {
        // Any failed task ends the update, whatever its URL, with the signature still null.
        NxLogger.error(TAG, "HTTP signature request failed. Status code: %d", task.getStatusCode());
        asynchronousFinishOnResume();
    }

    private void asynchronousFinishOnResume() {
        String uuid = (String) newParameters.get("nexon_device_id");
        String aaid = (String) newParameters.get("platform_device_id");
        String signature = (String) newParameters.get("signature");

        // Stored player IDs are copied into the new map so they survive the swap at promotion.
        if (NxPersistentStorage.getInstance().has("developer_player_id")) {
            newParameters.put("developer_player_id", NxPersistentStorage.getInstance().getString("developer_player_id"));
        }

        if (NxPersistentStorage.getInstance().has("npsn")) {
            newParameters.put("npsn", NxPersistentStorage.getInstance().getString("npsn"));
        }

        // Promotion needs both values: the IDs and signature are persisted, static values are
        // added, and the new map replaces the current one.
        if (aaid != null && signature != null) {
            NxPersistentStorage.getInstance().putString("nexon_device_id", uuid);
            NxPersistentStorage.getInstance().putString("platform_device_id", aaid);
            NxPersistentStorage.getInstance().putString("signature", signature);
            // Static values go into newParameters before the swap, so the promoted map already
            // holds them.
            generateStaticValues();
            // The reference is replaced, not merged; a map obtained earlier from getParameters
            // keeps the old values.
            currentParameters = newParameters;
            isReady = true;
            // Listeners are notified only after isReady is set, so a check of isReady during the
            // notification sees true.
            NxActivityManager.getInstance().notifySignatureReady();
        }

        // These warnings appear only while no update has ever succeeded; once ready, a later
        // update without a signature logs none of them.
        if (!isReady) {
            if (aaid == null) {
                NxLogger.warn(TAG, "[asynchronousFinishOnResume] NxSDKGeneratedValues not ready because AAID not obtained.");
            }
            if (signature == null) {
                NxLogger.warn(TAG, "[asynchronousFinishOnResume] NxSDKGeneratedValues not ready because signature not obtained.");
            }
        }

        if (uuid != null) {
            NxLogger.info(TAG, "[asynchronousFinishOnResume] Nexon Device ID: %s", uuid);
        }

        // Clearing the flag lets the next onResume queue a new update.
        resumeUpdateInProgress = false;
        NxLogger.info(TAG, "[asynchronousFinishOnResume] NxSDKGeneratedValues update finished.");
    }

    /**
     * Writes into newParameters and reads mainActivity and signalOptions, so setup must have run;
     * it is called only at promotion.
     */
    private void generateStaticValues() {
        //fetch configs
        NxConfiguration configuration = NxConfigurationManager.getInstance().getConfiguration();
        NxAnalyticsConfiguration clientAnalyticsConfig = configuration.getAnalyticsConfiguration();

        //----- static -----//
        newParameters.put("partner_id", clientAnalyticsConfig.getConfigValue("partner_id"));

        if (NxUtils.isUnity()) {
            newParameters.put("app_type", "unity");
        } else {
            newParameters.put("app_type", "android_native");
        }

        Locale locale = Locale.getDefault();
        newParameters.put("app_locale", locale.toString());

        newParameters.put("env", signalOptions.getEnvironment());

        // The type defaults to tablet and becomes phone only when isPhone finds a telephony radio.
        String deviceType = "tablet";
        if (isPhone()) {
            deviceType = "phone";
        }

        PackageManager packageManager = mainActivity.getPackageManager();
        String packageName = mainActivity.getPackageName();
        try {
            // versionName is read from the app's own package; if the package is not found, "0.0.0"
            // is stored instead.
            String version = packageManager.getPackageInfo(packageName, 0).versionName;
            NxLogger.verbose(TAG, "[generateStaticValues] version:" + version);
            newParameters.put("app_version", version);
        } catch (PackageManager.NameNotFoundException e) {
            NxLogger.error(TAG, "[generateStaticValues] Unable to obtain app version. Using 0.0.0. %s", e.getMessage());
            newParameters.put("app_version", "0.0.0");
        }

        newParameters.put("device_type", deviceType);
        newParameters.put("device_make", NxDeviceInfo.getInstance().getDeviceMake());
        newParameters.put("device_model", NxDeviceInfo.getInstance().getDeviceModel());
        newParameters.put("device_name", NxDeviceInfo.getInstance().getDeviceName());

        newParameters.put("os_platform", NxDeviceInfo.getInstance().getOSPlatform());
        newParameters.put("os_name", NxDeviceInfo.getInstance().getOSName());

        newParameters.put("sdk_version", NxActivityManager.getInstance().getSDKVersion());

        newParameters.put("sdk_version_config", clientAnalyticsConfig.getConfigValue("sdk_version_config"));

        // The service ID is added only when the options carry one, so the key is absent otherwise.
        if (signalOptions.getService_id() != null) {
            newParameters.put("toy_service_id", signalOptions.getService_id());
        }

        NxLogger.info(TAG, "[generateStaticValues] SDK Version:%s", NxActivityManager.getInstance().getSDKVersion());
    }

    private boolean isPhone() {
        TelephonyManager telephony = (TelephonyManager) mainActivity.getSystemService(Activity.TELEPHONY_SERVICE);
        int phoneType = telephony.getPhoneType();

        // A device without a telephony radio reports PHONE_TYPE_NONE and is labelled a tablet; any
        // other radio type counts as a phone.
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    private boolean getResumeUpdateInProgress() {
        synchronized (resumeUpdateInProgressLock) {
            return resumeUpdateInProgress;
        }
    }

    private void setResumeUpdateInProgress(boolean neoValue) {
        synchronized (resumeUpdateInProgressLock) {
            resumeUpdateInProgress = neoValue;
        }
    }

    public boolean isReady() {
        return isReady;
    }

    public Map<String, Object> getParameters() {
        // Returns the live map, not a copy, so later writes by storeDeveloperPlayerId or storeNPSN
        // show through it until the next promotion replaces it.
        return currentParameters;
    }
}
