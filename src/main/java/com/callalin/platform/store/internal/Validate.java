/*
 * Guards run before store work: each method returns quietly when its condition holds and otherwise
 * throws, with a message naming the argument or the manifest line to add. Both permission checks
 * call notNull on the context first, so a null context fails with the argument message instead of
 * a NullPointerException.
 */
package com.callalin.platform.store.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.NexonStoreException;

/**
 * Argument, permission and state checks; each failure throws NexonStoreException.
 */
public class Validate {

    /**
     * The same string is both checked and quoted in the suggested uses-permission line, so
     * changing it changes both.
     */
    private static final String BILLING_PERMISSION = "com.android.vending.BILLING";

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new NexonStoreException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String arg, String name) {
        // Only null and length 0 count as empty; a string of spaces passes.
        if (Utility.isNullOrEmpty(arg)) {
            throw new NexonStoreException("Argument '" + name + "' cannot be null or empty");
        }
    }

    public static void hasInternetPermissions(Context context) {
        notNull(context, "context");
        // checkCallingOrSelfPermission covers the app itself and any calling process; only
        // PERMISSION_DENIED throws.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
            throw new NexonStoreException("No internet permissions granted for the app, please add "
                    + "<uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.");
        }
    }

    public static void hasBillingPermission(Context context) {
        notNull(context, "context");
        if (context.checkCallingOrSelfPermission(BILLING_PERMISSION) == PackageManager.PERMISSION_DENIED) {
            throw new NexonStoreException("No billing permission granted for the app, please add "
                    + "<uses-permission android:name=\"" + BILLING_PERMISSION + "\" /> to your AndroidManifest.xml.");
        }
    }

    public static void isInitialized() {
        if (!NexonStore.isInitialized()) {
            throw new NexonStoreException("The NexonStore has not been initialized, call NexonStore.initialize() first.");
        }
    }
}
