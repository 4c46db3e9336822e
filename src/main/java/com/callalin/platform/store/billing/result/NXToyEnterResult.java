package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the store's enter request (nothing is read from it).
 */
public class NXToyEnterResult extends NXToyResult {
    public NXToyEnterResult() {
    }

    public NXToyEnterResult(int resultCode, String httpResponse) {
        super(resultCode, httpResponse);
    }

    public NXToyEnterResult(int resultCode, String httpResponse, String errorMessage) {
        super(resultCode, httpResponse, errorMessage);
    }
}
