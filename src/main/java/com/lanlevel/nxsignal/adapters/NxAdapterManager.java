/*
 * Keeps one registry of adapters keyed by their names, forwards each event to the enabled ones,
 * starts those whose configuration enables them, and holds an install broadcast until start-up.
 * Adapters must be registered with addAdapter before startAdapters runs, because start-up walks
 * the configuration's adapter names and looks each one up in the registry. onReceive stores the
 * broadcast in static fields. If the started flag is already set it delivers the broadcast at
 * once; otherwise startAdapters replays it after setting that flag.
 */
package com.lanlevel.nxsignal.adapters;

import android.content.Context;
import android.content.Intent;

import com.lanlevel.nxsignal.config.NxAdapterConfiguration;
import com.lanlevel.nxsignal.config.NxConfiguration;
import com.lanlevel.nxsignal.config.NxConfigurationManager;
import com.lanlevel.nxsignal.event.NxEvent;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NxAdapterManager {
    
    private static final String TAG = "NxAdapterManager";
    private static NxAdapterManager sharedInstance = null;
    /**
     * The latest install broadcast. Each onReceive overwrites both fields and nothing here resets
     * them, so every startAdapters call replays the stored pair.
     */
    private static Context installContext = null;
    private static Intent installIntent = null;
    private Object adaptersHaveStartedLock = new Object();
    /**
     * Read and written only under adaptersHaveStartedLock, through the getter and setter, so
     * onReceive sees a value set by startAdapters on another thread.
     */
    private boolean adaptersHaveStarted = false;
    private Map<String, NxAdapter> adapterMap;
    
    private NxAdapterManager(){
        adapterMap = new HashMap<String, NxAdapter>();
    }
    
    /**
     * Called when the application gets an install broadcast.
     * Stores install context until SDK is started
     */
    public static void onReceive(Context context, Intent intent) {
        installContext = context;
        installIntent = intent;
        
        // If the adapters have already been started then deliver the install broadcast now.
        NxAdapterManager adaptMan = NxAdapterManager.getInstance();
        // Before start-up the pair only waits in the static fields, and startAdapters sends it
        // later.
        if (adaptMan.getAdaptersHaveStarted()) {
            NxAdapterManager.getInstance().sendInstallBroadcastToAdapters();
        }
    }
    
    /**
     * If adapters are started after an install broadcast call here to send install broadcast.
     */
    private void sendInstallBroadcastToAdapters() {
        if (installContext != null && installIntent != null) {
            
            NxLogger.verbose(TAG, "[sendInstallBroadcastToAdapters] A broadcast install was received before SDK was started. "
                    + "Sending the install broadcast to all adapters.");
            Set<String> adapterKeys = adapterMap.keySet();
            for (Object key : adapterKeys) {
                NxAdapter adapter = adapterMap.get(key.toString());
                // Disabled adapters are skipped for both broadcasts and events. What counts as
                // enabled is decided by each adapter's own isEnabled.
                if(adapter != null && adapter.isEnabled()) {
                    adapter.onReceive(installContext, installIntent);
                }
            }
        }
    }
    
    /**
     * Synchronized lazy creation, so concurrent first callers share one instance.
     */
    public static synchronized NxAdapterManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxAdapterManager();
        }
        return sharedInstance;
    }
    
    public void sendEvent(NxEvent event) {
        NxLogger.verbose(TAG, "%s (adapterArray.count=%d)", "sendEvent", adapterMap.size());
        Set<String> adapterKeys = adapterMap.keySet();
        for (Object key : adapterKeys) {
            NxAdapter adapter = adapterMap.get(key.toString());
            if(adapter != null && adapter.isEnabled()) {
                NxLogger.info(TAG, "Event %s forwarded to adapter: %s", event.getEventType(), adapter.getAdapterName());
                adapter.event(event);
            }
        }
    }
    
    public void addAdapter(NxAdapter adapter) {
        NxLogger.info(TAG, "Adapter added: %s", adapter.getAdapterName());
        // put returns the adapter previously stored under the same name, so a duplicate name
        // replaces the earlier adapter instead of adding a second one.
        NxAdapter oldAdapter = adapterMap.put(adapter.getAdapterName(), adapter);
        if (oldAdapter != null) {
            NxLogger.warn(TAG, "Overwrote existing adapter: %s", adapter.getAdapterName());
        }
    }
    
    public void startAdapters() {
        NxConfigurationManager configManager = NxConfigurationManager.getInstance();
        NxConfiguration config = configManager.getConfiguration();
        
        if (config == null) {
            NxLogger.error(TAG, "[%s] No configuration given.", "startAdapters");
            return;
        }
        
        Map<String, NxAdapterConfiguration> adapterConfigurations = config.getAdapterConfigurations();
        if(adapterConfigurations == null) {
            NxLogger.error(TAG, "[%s] No adapter configurations found.", "startAdapters");
            return;
        }
        
        NxLogger.verbose(TAG, "[%s] (adapter count:%d)", "startAdapters", adapterMap.size());
        
        // Iterates configured names, not registered adapters. An adapter that was added but is
        // absent from the configuration is never started, and a configured name with no adapter
        // only produces a warning.
        for (String adapterName : adapterConfigurations.keySet()) {
            NxAdapter currentAdapter = adapterMap.get(adapterName);
            NxAdapterConfiguration adapterConfig = adapterConfigurations.get(adapterName);
            if (currentAdapter == null) {
                NxLogger.warn(TAG, "[%s] Adapter %s never registered with NxAdapterManager.", "startAdapters", adapterName);
            }
            
            if (adapterConfig == null) {
                NxLogger.error(TAG, "[%s] Adapter %s does not have an adapter configuration.", "startAdapters", adapterName);
            }
            
            // A missing adapter, a missing configuration and a disabled configuration are all
            // skipped. The info log fires only in the disabled case, since the other two were
            // already logged above.
            if (currentAdapter == null || adapterConfig == null || adapterConfig.isEnabled() == false) {
                // Skip these types of adapters
                if (currentAdapter != null && adapterConfig != null) {
                    NxLogger.info(TAG, "[%s] Adapter %s is not enabled.", "startAdapters", adapterName);
                }
                continue;
            }
            currentAdapter.start();
        }
        // Set even when no adapter started, and set before the replay, so any install broadcast
        // arriving from now on is delivered directly by onReceive.
        setAdaptersHaveStarted(true);
        sendInstallBroadcastToAdapters();
    }
    
    private boolean getAdaptersHaveStarted() {
        synchronized (adaptersHaveStartedLock) {
            return adaptersHaveStarted;
        }
    }
    
    private void setAdaptersHaveStarted(boolean neoValue) {
        synchronized (adaptersHaveStartedLock) {
            adaptersHaveStarted = neoValue;
        }
    }
}
