package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the purchase request: the stamp the store server recorded the purchase on.
 */
public class NXToyPurchaseResult extends NXToyResult {
    public NXToyPurchaseResult() {
    }

    /**
     * The name matches the server's JSON key, which Gson fills by name.
     */
    public String stamp_id;
}
