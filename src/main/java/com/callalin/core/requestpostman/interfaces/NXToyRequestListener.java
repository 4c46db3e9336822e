package com.callalin.core.requestpostman.interfaces;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Receives the one result of a posted request.
 */
public interface NXToyRequestListener {
    /**
     * The result's errorCode tells success (0) apart from failure.
     */
    void onComplete(NXToyResult result);
}
