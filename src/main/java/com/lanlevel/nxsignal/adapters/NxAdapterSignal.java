/*
 * Buffers analytics events in a priority queue, persists them to a JSON file and sends them in
 * batches over HTTP. event() adds each event, saves, and schedules EventFlush tasks on a serial
 * DispatchQueue. Each task run moves up to one batch from priorityQueue into inFlight and posts
 * it, passing the batch along as companion data. The HTTP callbacks use that batch to requeue
 * events on server errors or drop them otherwise, then save again. Saving is asynchronous: storage
 * calls back handleSuccessfulSaveTaskCallback, which serializes both collections, while loading
 * feeds stored events back through event() without saving.
 */
package com.lanlevel.nxsignal.adapters;

import com.lanlevel.nxsignal.NxActivityManager;
import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxAnalyticsConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.networking.NxHttpTask;
import com.lanlevel.nxsignal.networking.NxHttpTaskHandler;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.storage.NxStorageLoadTask;
import com.lanlevel.nxsignal.storage.NxStorageLoadTaskHandler;
import com.lanlevel.nxsignal.storage.NxStorageSaveTask;
import com.lanlevel.nxsignal.storage.NxStorageSaveTaskHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main implementation of NxAdapter, capable of accepting, storing, and sending events
 * to the analytics server.
 *
 */
public class NxAdapterSignal extends NxAdapter implements NxHttpTaskHandler, NxStorageSaveTaskHandler, NxStorageLoadTaskHandler {
    
    /**
     * Runnable queued on eventQueue. Each run sends at most one request, carrying up to
     * maxEventsPerSend events.
     */
    private class EventFlush implements Runnable {
        int cooldownSeconds, maxEventsPerSend, maxQueueSize;
        NxAdapterSignal handler;
        
        EventFlush(int maxQueueSize, int maxEventsPerSend, int cooldownSeconds, NxAdapterSignal handler) {
            this.cooldownSeconds = cooldownSeconds;
            this.maxEventsPerSend = maxEventsPerSend;
            this.maxQueueSize = maxQueueSize;
            this.handler = handler;
        }
        
        @Override
        public void run() {
            createPayload();
        }
        
        private void createPayload() {
            NxLogger.verbose(TAG, "[createPayload] Starting the payload creation.");
            List<NxEvent> currentPayload = new ArrayList<NxEvent>(maxEventsPerSend);
            JSONArray jsonArray = new JSONArray();
            
            // poll takes the lowest priority value first and returns null once the queue is empty.
            // For example, with maxEventsPerSend 50 and 120 queued, 50 move to inFlight and 70
            // stay for later tasks. Events enter inFlight before sending, so a save in between
            // still records them.
            for (int i = 0; i < maxEventsPerSend; ++i) {
                NxEvent currentEvent = priorityQueue.poll();
                if (currentEvent == null) break; // Nothing more to process
                inFlight.add(currentEvent);
                currentPayload.add(currentEvent);
                jsonArray.put(currentEvent.toEventJSON());
            }
           
            // An empty queue sends no request.
            if (jsonArray.length() != 0) {
                NxHttpService http = NxHttpService.getInstance();
                String environment = NxActivityManager.getInstance().getOptions().getEnvironment();
                String appId = analyticsConfiguration.getAppId();
                String url = analyticsConfiguration.getApiServerUrl(environment);
                // The path is appended directly, so the server URL needs a trailing separator. A
                // base ending in '/' gives api/raw beneath it.
                String fullUrl = url+"api/raw";
                
                // The batch body holds the app id, the environment, the events array and the
                // payload version under the short keys below.
                JSONObject eventBatchJson = new JSONObject();
                try {
                    eventBatchJson.put("nxa",appId);
                    eventBatchJson.put("nxenv",environment);
                    eventBatchJson.put("e", jsonArray);
                    eventBatchJson.put("nxv", NX_PAYLOAD_VERSION);
                } catch (JSONException e) {
                    NxLogger.error(TAG, "[createPayload] Error creating JSONObject of batched events. " + e.getMessage());
                }
                
                String jsonPayload = eventBatchJson.toString();
                NxLogger.verbose(TAG, "[createPayload] Payload:\n %s", jsonPayload);
                // currentPayload rides along as companion data, so the callbacks know exactly
                // which events this request carried.
                http.sendPostJson(fullUrl, jsonPayload, handler, currentPayload);
            }
            
        }
    }
    
    public static final String kInternalQueueName = "io.Nexon.NxAdapterSignal.queue";
    public static final int kDefaultCooldownTime = 60;
    /**
     * Used only as the initial capacity for priorityQueue and inFlight. PriorityBlockingQueue
     * grows without bound, so this does not limit queued events.
     */
    public static final int MAX_QUEUE_SIZE = 200;
    private static final int NX_PAYLOAD_VERSION = 1;
    /**
     * Storage file shared by saveEvents and loadEvents. KEY_INFLIGHT and KEY_QUEUE name its two
     * arrays.
     */
    private static final String FILE_PATH = "NxEvents.json";
    private static final String KEY_INFLIGHT = "inflight";
    private static final String KEY_QUEUE = "queue";

    /**
     * Set only by start(), and one of the conditions checked in isEnabled.
     */
    private boolean enabled;
    private DispatchQueue eventQueue;
    private PriorityBlockingQueue<NxEvent> priorityQueue;
    private List<NxEvent> inFlight;
    private NxAdapterConfiguration adapterConfiguration;
    private NxConfiguration configuration;
    private NxAnalyticsConfiguration analyticsConfiguration;
    private static String TAG = "NxAdapterSignal";
    private static String ADAPTER_CONFIG_KEY = "nxsignal";
    
    /**
     * Configures the runnable task and priority queue
     */
    public NxAdapterSignal() {
        adapterName = ADAPTER_CONFIG_KEY;
        // Ascending comparison of getPriority, so an event with priority 1 leaves before one with
        // 5. Equal priorities come out in no guaranteed order.
        priorityQueue = new PriorityBlockingQueue<NxEvent>(MAX_QUEUE_SIZE, new Comparator<NxEvent>() {
            public int compare(NxEvent lhs, NxEvent rhs) {
                Integer l = lhs.getPriority();
                Integer r = rhs.getPriority();
                return l.compareTo(r);
            }
        });
        
        // Wrapped so that single add and remove calls are synchronized, since flush tasks, HTTP
        // callbacks and save callbacks all touch this list.
        inFlight = Collections.synchronizedList(new ArrayList<NxEvent>(MAX_QUEUE_SIZE));
        
        // If configuration is not ready at construction, the configuration fields and eventQueue
        // stay null and isEnabled returns false.
        if (NxConfigurationManager.getInstance().isReady()) {
            configuration = NxConfigurationManager.getInstance().getConfiguration();
            analyticsConfiguration = configuration.getAnalyticsConfiguration();
            adapterConfiguration = configuration.getAdapterConfiguration(getAdapterName());
            // Seconds are converted to milliseconds before being handed to the queue, so 30
            // becomes 30000.
            long timeTillBatchSending = adapterConfiguration.getTimeTillBatchSendingToServer() * 1000; //Converting to milliseconds
            eventQueue = DispatchQueue.getQueueWithKey(kInternalQueueName, DispatchQueue.DrainStrategy.SERIAL, timeTillBatchSending);
            eventQueue.setPauseState(false);
        }
    }
    
    /**
     * Endpoint for all Signal related events
     * Events are added to a priority blocking queue until the criteria for a flush is met
     *
     * @param event
     *            The NxEvent that will be added to the priority queue
     */
    @Override
    public void event(NxEvent event) {
        // Events from outside are always persisted right after being queued.
        event(event, true);
    }
    /**
     *
     * Events are added to a priority blocking queue until the criteria for a flush is met
     *
     * @param event The NxEvent that will be added to the priority queue
     * @param saveEvent Whether the queues are saved to storage; false when reloading the storage
     */
    private void event(NxEvent event, boolean saveEvent) {
        NxLogger.verbose(TAG, "[event] Received event. Adding to queue.");
        NxLogger.verbose(TAG, "[event] Details of event:\n" + event.toString());
        priorityQueue.add(event);
        // Loading passes false, so feeding stored events back in does not trigger a save for each
        // one.
        if(saveEvent) {
            saveEvents();
        }
        
        // If the event is flush enabled then queue a flush task and resume the eventQueue.
        if(adapterConfiguration.isFlushTrigger(event.getEventType())) {
            queueEventFlush();
            eventQueue.flush(); // start processing events with a fresh event payload.
        }

        // Once the backlog reaches the flush threshold, tasks are added until the queued tasks can
        // carry every event, and then the queue is drained. For example, with 50 per batch, 2
        // tasks and 130 events, capacity 100 falls short; one more task raises it to 150.
        if (priorityQueue.size() >= adapterConfiguration.getFlushMaxQueue()) {
            // Make sure the event queue is full. First get the number of tasks and figure out how many events it holds.
            int numberOfTasks = eventQueue.count();
            int maxEventsPerBatch = adapterConfiguration.getMaxEventsPerBatchSend();
            int totalEvents = maxEventsPerBatch * numberOfTasks;
            while (priorityQueue.size() > totalEvents) {
                queueEventFlush();
                numberOfTasks = eventQueue.count();
                totalEvents = maxEventsPerBatch * numberOfTasks;
            }
            eventQueue.flush();
        }
        // Keeps at least one pending task, so events below every threshold are still sent when the
        // queue runs it.
        if (eventQueue.isEmpty()) {
            // Make sure a flush task is always scheduled.
            queueEventFlush();
        }
        
        NxLogger.verbose(TAG, "[event] Queue Stats:");
        printQueueCounts();
    }
    
    /**
     * Configuration values are copied into the task when it is queued, not when it runs.
     */
    private void queueEventFlush() {
        EventFlush evt = new EventFlush(adapterConfiguration.getFlushMaxQueue(),
                adapterConfiguration.getMaxEventsPerBatchSend(),
                adapterConfiguration.getSendCooldown(), this);
        eventQueue.add(evt);
    }
    
    /**
     * Only starts the save. The file content is built in handleSuccessfulSaveTaskCallback when
     * storage calls back.
     */
    public void saveEvents() {
        NxStorage storage = NxStorage.getInstance();
        storage.saveToFile(FILE_PATH, this);
    }
    
    /**
     * Stored events arrive through handleSuccessfulLoadTaskCallback.
     */
    public void loadEvents() {
        NxStorage storage = NxStorage.getInstance();
        storage.loadFromFile(FILE_PATH, this, null);
    }
    
    @Override
    public void start() {
        // Called when the adapter should start.
        enabled = true;
    }
    
    
    @Override
    public boolean isEnabled() {
        // True only after start(), with all three configuration objects present and the adapter
        // configuration enabled.
        return (configuration != null &&
                enabled == true &&
                analyticsConfiguration != null &&
                adapterConfiguration != null &&
                adapterConfiguration.isEnabled());
    }
    
    @Override
    public void handleSuccessfulHttpTaskCallback(NxHttpTask httpTask) {
        // Handle successful http task
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Event successfully sent.");
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Status Code: %d", httpTask.getStatusCode());
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Body Response: %s", httpTask.getStringBody());
        
        // The list built in createPayload, handed over as companion data.
        List<NxEvent> payload = (List<NxEvent>) httpTask.getCompanionData();
        
        // A 5xx reaching this callback puts each event back for a later flush. Unlike the failure
        // callback, it does not clear pending tasks.
        if (httpTask.getStatusCode() >= 500) {
            for (NxEvent event : payload) {
                priorityQueue.add(event);
                inFlight.remove(event);
            }
        } else {
            // Any other status ends the batch: non-200 responses are logged, and their events are
            // removed from inFlight like successful ones.
            if (httpTask.getStatusCode() != 200) {
                NxLogger.error(TAG, "[handleSuccessfulHttpTaskCallback] Got %s response when sending events to %s so events have been dropped and will not be resent",
                        httpTask.getStatusCode(), httpTask.getTaskUrl());
            }
            inFlight.removeAll(payload);
        }
        // Persists so the file reflects the events removed or requeued.
        saveEvents();
        NxLogger.verbose(TAG, "[handleSuccessfulHttpTaskCallback] Queue Stats:");
        printQueueCounts();
    }
    
    /**
     * Save logic when serializing the priority queue and inflight events to the event storage file
     * @param task
     */
    @Override
    public void handleSuccessfulSaveTaskCallback(NxStorageSaveTask task) {
        try {
            JSONObject saving = new JSONObject();
            Object[] events;
            JSONArray jArray;
            int i;
            
            // toArray takes snapshots, so later changes from other threads do not disturb these
            // loops. The priority queue's array is in no particular order.
            events = inFlight.toArray();
            jArray = new JSONArray();
            for (i = 0; i < events.length; ++i) {
                // Each event is put as an object. The loader reads elements back with getString
                // and parses them as JSON objects, so an event's serialized form must be its JSON
                // text.
                jArray.put((NxEvent) events[i]);
            }
            saving.put(KEY_INFLIGHT, jArray);
            
            events = priorityQueue.toArray();
            jArray = new JSONArray();
            for (i = 0; i < events.length; ++i) {
                jArray.put((NxEvent) events[i]);
            }
            saving.put(KEY_QUEUE, jArray);
            
            task.saveString(saving.toString());
        } catch (JSONException ex) {
            Logger.getLogger(NxAdapterSignal.class.getName()).log(Level.SEVERE, null, ex);
            NxLogger.error(TAG, "[handleSuccessfulSaveTaskCallback] Saving events to storage error occurred. %s", ex.getMessage());
        }
    }
    
    @Override
    public void handleSuccessfulLoadTaskCallback(NxStorageLoadTask task) {
        // A null string means nothing is loaded and the queues stay as they are.
        String rawSavedFile = task.getStringValue("UTF8");
        if (rawSavedFile != null) {
            try {
                JSONObject saving = new JSONObject(rawSavedFile);
                // getJSONArray throws JSONException for a missing or non-array key, which ends the
                // load in the catch before any event is added.
                JSONArray saveInFlight = saving.getJSONArray(KEY_INFLIGHT);
                JSONArray queue = saving.getJSONArray(KEY_QUEUE);
                
                if (saveInFlight == null) {
                    saveInFlight = new JSONArray();
                }
                
                if (queue == null) {
                    queue = new JSONArray();
                }
                
                NxLogger.verbose(TAG, "[handleSuccessfulLoadTaskCallback] To be loaded %d in flight and %d priority queue from storage.",
                        saveInFlight.length(), queue.length());
                int i;
                // Saved in-flight events are queued like new ones, so a batch cut off mid-send is
                // sent again. A parse error partway through keeps the events already added.
                for (i = 0; i < saveInFlight.length(); ++i) {
                    String jsonContent = saveInFlight.getString(i);
                    JSONObject rawEvent = new JSONObject(jsonContent);
                    event(new NxEvent(rawEvent), false);
                }
                
                for (i = 0; i < queue.length(); ++i) {
                    String jsonContent = queue.getString(i);
                    JSONObject rawEvent = new JSONObject(jsonContent);
                    event(new NxEvent(rawEvent), false);
                }
            } catch (JSONException ex) {
                Logger.getLogger(NxAdapterSignal.class.getName()).log(Level.SEVERE, null, ex);
                NxLogger.error(TAG, "[handleSuccessfulLoadTaskCallback] Error loading storage file %s", ex.getMessage());
            }
            
        }
    }
    
    @Override
    public void handleFailedHttpTaskCallback(NxHttpTask httpTask) {
        // Handle failed http task
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Failed");
        NxLogger.error(TAG, "[handleFailedHttpTaskCallback] Status Code: %d", httpTask.getStatusCode());
        // On a 5XX error the in flight events go back into the priority queue and are resent on a later flush,
        // otherwise the in flight events are dropped.
        int statusCode = httpTask.getStatusCode();
        
        List<NxEvent> payload = (List<NxEvent>) httpTask.getCompanionData();
        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Number of events in payload %d", payload.size());

        // Server side error
        if (500 <= statusCode && statusCode < 600) {
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Storing in flights back into the priority queue.");
            priorityQueue.removeAll(payload); // remove in case of duplicates
            priorityQueue.addAll(payload);
            inFlight.removeAll(payload);
            //to make sure the queue does not keep retrying the batches on failure clear the event queue
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Stopping further event queue tasks from running due to 5XX errors.");
            // Dropping pending flush tasks stops immediate retries. event() schedules a new task
            // the next time it finds the dispatch queue empty.
            eventQueue.clear();
        } else {
            NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Dropping current batch of in flight events.");
            // Any other status drops the batch for good.
            inFlight.removeAll(payload); // drop transmitted events (no hope for them succeeding later)
        }
        
        saveEvents();
        NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Queue Stats:");
        printQueueCounts();
    }
    
    @Override
    public void handleFailedSaveTaskCallback(NxStorageSaveTask task) {
        // Failures are only logged, and the in-memory queues keep their contents.
        NxLogger.error(TAG, "[handleFailedSaveTaskCallback] Task %s failed.", task.getLocalPath());
    }
    
    @Override
    public void handleFailedLoadTaskCallback(NxStorageLoadTask task) {
        NxLogger.error(TAG, "[handleFailedLoadTaskCallback] Task %s failed.", task.getLocalPath());
    }
    
    /**
     * Logs pending tasks, queued events and in-flight events, in that order, after each change.
     */
    private void printQueueCounts() {
        NxLogger.verbose(TAG, "[printQueueCounts] eventQueue count: %d", eventQueue.count());
        NxLogger.verbose(TAG, "[printQueueCounts] priorityQueue count: %d", priorityQueue.size());
        NxLogger.verbose(TAG, "[printQueueCounts] inFlight count: %d", inFlight.size());
    }
}
