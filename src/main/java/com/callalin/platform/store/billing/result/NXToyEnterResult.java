package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the store's enter request (nothing is read from it).
 */
public class NXToyEnterResult extends NXToyResult {
    /**
     * Only errorCode and its texts are read for this request.
     */
    public NXToyEnterResult() {
    }
}
