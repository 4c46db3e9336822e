package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the purchase request: the stamp the store server recorded the purchase on.
 */
public class NXToyPurchaseResult extends NXToyResult {
    public NXToyPurchaseResult() {
    }

    public NXToyPurchaseResult(int resultCode, String httpResponse) {
        super(resultCode, httpResponse);
    }

    public NXToyPurchaseResult(int resultCode, String httpResponse, String errorMessage) {
        super(resultCode, httpResponse, errorMessage);
    }

    public String stamp_id;
}
