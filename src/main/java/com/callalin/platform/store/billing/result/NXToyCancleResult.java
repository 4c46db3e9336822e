/*
 * Holds the cancel response: the base result's code, raw HTTP response and error message, plus a
 * public stamp_id field.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyCancleResult extends NXToyResult {
    public NXToyCancleResult() {
        this(0, "", "");
    }

    public NXToyCancleResult(int resultCode, String httpResponse) {
        this(resultCode, httpResponse, "");
    }

    /**
     * Both shorter constructors delegate here, filling any missing text with an empty string.
     */
    public NXToyCancleResult(int resultCode, String httpResponse, String errorMessage) {
        super(resultCode, httpResponse, errorMessage);
    }

    public String stamp_id;
}
