/*
 * Static entry point for a store billing SDK. initialize validates the context, client id and
 * permissions, then records the application context, the client id and a freshly generated ticket.
 * It then starts the billing vendor asynchronously and reports back through InitializeCallback.
 * getClientId and getApplicationContext run Validate.isInitialized first, while getServerDomain
 * and getServerScheme derive their values from the current server environment. dispose shuts down
 * the vendor and clears the initialized flag, so that initialize can run again.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.internal.Utility;
import com.callalin.platform.store.internal.Validate;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

public class NexonStore {
    public static final String MARKET_TYPE = "gps";
    public static final String USER_TYPE = "toy";
    private static final String TAG = NexonStore.class.getName();
    private static final String CLIENT_ID_PROPERTY = "com.callalin.platform.store.NexonStoreClientId";
    /**
     * Joined with a UUID from Utility to form the ticket that each first-time initialize stores.
     */
    private static final String TICKET_PREFIX = "ttc.ne1.";

    private static Activity activityForDebug;
    private static volatile String serverDomain = null;
    private static volatile String serverScheme = null;
    private static volatile String clientId = null;
    private static volatile String ticket = null;
    private static volatile Executor executor;
    private static Context applicationContext;
    /**
     * Set to true before the billing vendor answers, so a repeated initialize during setup reports
     * success at once. The vendor's failure callback resets it.
     */
    private static Boolean initialized = false;
    /**
     * Guards only the lazy creation and replacement of the executor, separately from the
     * class-level lock taken by the synchronized methods.
     */
    private static final Object LOCK = new Object();

    /**
     * If already initialized, the callback receives null (success) immediately; the new clientId
     * and context are neither validated nor stored. Otherwise the Validate checks run before any
     * field changes.
     */
    public static synchronized void initialize(String clientId, Context applicationContext, InitializeCallback callback) {

        Logger.d(TAG, "nexon-store initialize called initialized:" + initialized);
        Logger.d(TAG, "nexon-store sdk version: [" + getSdkVersion() + "]");

        if (initialized) {
            if (callback != null) {
                callback.onInitialized(null);
            }
        } else {
            Validate.notNull(applicationContext, "ApplicationContext");
            Validate.notNullOrEmpty(clientId, "clientId");
            Validate.hasInternetPermissions(applicationContext);
            Validate.hasBillingPermission(applicationContext);

            // replace if it is called by Activity
            NexonStore.applicationContext = applicationContext.getApplicationContext();
            NexonStore.setClientId(clientId);
            NexonStore.initialized = true;
            // Each initialize that reaches this branch replaces the ticket with a new prefixed
            // UUID.
            NexonStore.setTicket(TICKET_PREFIX + Utility.getUUID());
            // the IAB service initializes asynchronously; a failure resets the initialized flag
            BillingVendorManager.getInstance().initializeIAB(applicationContext, clientId, new BillingVendorManager.IABInitCallback() {
                @Override
                public void onSuccess() {
                    // A null error means success to InitializeCallback.
                    if (callback != null) {
                        callback.onInitialized(null);
                    }
                }

                @Override
                public void onFailedToRequest(int code, String message) {
                    // Clearing the flag lets a later initialize retry from scratch. The vendor
                    // message is used as both the message and the description.
                    NexonStore.initialized = false;
                    if (callback != null) {
                        callback.onInitialized(new Error(code, message, message));
                    }
                }
            });
        }
    }

    /**
     * Reads the client id from manifest metadata. A null result is passed on to the other
     * overload, where the clientId validation handles it.
     */
    public static synchronized void initialize(Context applicationContext, InitializeCallback callback) {
        Validate.notNull(applicationContext, "ApplicationContext");

        String clientId = loadClientIdFromMetadata(applicationContext);
        initialize(clientId, applicationContext, callback);
    }

    public static void handleActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only forwards to Billing; this class keeps no state about activity results.
        Billing.handleActivityResult(requestCode, resultCode, data);
    }

    /*
     * dispose and release process
     */
    public static void dispose() {
        // The vendor is disposed before the flag is cleared. The ticket and client id stay as they
        // were until the next initialize.
        BillingVendorManager.getInstance().dispose();

        NexonStore.initialized = false;
    }

    public static synchronized boolean isInitialized() {
        return NexonStore.initialized;
    }

    public static boolean isDebugEnabled() {
        return Logger.isDebugEnabled();
    }

    public static void setIsDebugEnabled(boolean value) {
        Logger.setDebugEnabled(value);
    }

    /**
     * Maps Live and any unlisted environment to the secure base domain, Alpha to its own host, and
     * Development to an empty string. The result is then passed through NXToyServerURL.redirect,
     * which may rewrite it.
     */
    public static String getServerDomain() {
        String domain = "";
        switch (NXToyServerURL.getServerEnvironments())
        {
            case Live:
                domain = "https://stamp.store.example";
                break;
            case Alpha:
                domain = "http://alpha-stamp.store.example";
                break;
            case Development:
                domain = "";
                break;
            default:
                domain = "https://stamp.store.example";
                break;
        }
        return NXToyServerURL.redirect(domain);

    }

    /**
     * DEBUG ONLY. Call to set domain url.
     * This method should NOT call in release version
     *
     */
    public static void setServerDomain(String domain) {
        Logger.w(TAG, "WARNING: Calling setServerDomain from non-DEBUG code.");
        NexonStore.serverDomain = domain;
    }

    /**
     * Parses the redirected URL for the environment and returns its protocol. If the string has no
     * valid protocol, for example an empty string, MalformedURLException leads to "https".
     */
    public static String getServerScheme()
    {
        String scheme = "https";
        try
        {
            URL url = null;
            switch (NXToyServerURL.getServerEnvironments())
            {

                case Live:
                    url = new URL(NXToyServerURL.redirect("https://stamp.store.example"));
                    break;
                case Alpha:
                    url = new URL(NXToyServerURL.redirect("http://alpha-stamp.store.example"));
                    break;
                case Development:
                    url = new URL(NXToyServerURL.redirect(""));
                    break;
                default:
                    scheme = "https";
                    break;
            }
            scheme = url.getProtocol();

        } catch (MalformedURLException e) {
            scheme = "https";
        }
        return  scheme;
    }


    /**
     * DEBUG ONLY. Call to set server scheme.
     * This method should NOT call in release version
     *
     */
    public static void setServerScheme(String scheme) {
        Logger.w(TAG, "WARNING: Calling setServerScheme from non-DEBUG code.");
        NexonStore.serverScheme = scheme;
    }

    /**
     * Validate.isInitialized runs before the stored application context is returned.
     */
    public static Context getApplicationContext() {
        Validate.isInitialized();
        return applicationContext;
    }

    public static String getSdkVersion() {
        return "1.3.1";
    }

    public static String getClientId() {
        Validate.isInitialized();
        return NexonStore.clientId;
    }

    public static void setClientId(String clientId) {
        NexonStore.clientId = clientId;
    }

    /**
     * Not validated, so this returns null before the first successful initialize.
     */
    public static String getTicket() {
        return NexonStore.ticket;
    }

    public static void setTicket(String ticket) {
        NexonStore.ticket = ticket;
    }

    public static Executor getExecutor() {
        // The function may be called on any thread, lock to ensure the least
        // disruption.
        synchronized (LOCK) {
            // On the first call without setExecutor, AsyncTask's shared thread pool is installed
            // and then kept for later calls.
            if (executor == null) {
                executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }

            return executor;
        }
    }

    /**
     * Sets executor used for all asynchronous calls.
     * <p>
     * If not specified, will use an android.os.AsyncTask THREAD_POOL_EXECUTOR.
     *
     * @param executor the executor to use for all asynchronous calls.
     */
    public static void setExecutor(Executor executor) {
        // A null executor is checked by Validate before the lock is taken, so the stored executor
        // is not replaced.
        Validate.notNull(executor, "executor");

        synchronized (LOCK) {
            NexonStore.executor = executor;
        }
    }

    public static void setActivityForDebug(Activity activity) {
        activityForDebug = activity;
    }

    public static Activity getActivityForDebug() {
        return activityForDebug;
    }

    /**
     * Returns null when the package lookup fails or the app has no metadata bundle. Throws
     * NexonStoreException when the bundle exists but the key is absent, empty or not a string. For
     * example, an integer stored under the key fails the instanceof check, leaves clientId null,
     * and throws.
     */
    static String loadClientIdFromMetadata(Context context) {
        ApplicationInfo ai = null;
        try {
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        if (ai != null && ai.metaData != null) {
            String clientId = null;
            Object clientIdMetadata = ai.metaData.get(CLIENT_ID_PROPERTY);
            if (clientIdMetadata instanceof String) {
                clientId = (String) clientIdMetadata;
            }

            if (Utility.isNullOrEmpty(clientId)) {
                throw new NexonStoreException(
                        "Check the 'com.callalin.platform.store.NexonStoreClientId' meta-data in AndroidManifest.xml."
                );
            }

            return clientId;
        }

        return null;
    }

    /**
     * Immutable code, message and description. toString renders them as {code:3, message:x,
     * description:y}.
     */
    public static class Error {
        public final int code;
        public final String message;
        public final String description;

        public Error(final int errorCode, final String errorMessage, final String errorDescription) {
            code = errorCode;
            message = errorMessage;
            description = errorDescription;
        }

        @Override
        public String toString() {
            return "{code:" + code + ", message:" + message + ", description:" + description + "}";
        }
    }

    /**
     * Called with null on success and with an Error when the billing vendor fails to initialize.
     */
    public interface InitializeCallback {
        void onInitialized(Error error);
    }
}
