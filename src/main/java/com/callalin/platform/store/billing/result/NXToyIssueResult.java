/*
 * Holds the issue response: the base result fields plus public payload and stamp_id strings.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyIssueResult extends NXToyResult {
    /**
     * Unlike the cancel result, this form calls the base class's no-argument constructor instead
     * of passing default values.
     */
    public NXToyIssueResult() {
    }

    public NXToyIssueResult(int resultCode, String httpResponse) {
        super(resultCode, httpResponse);
    }

    public NXToyIssueResult(int resultCode, String httpResponse, String errorMessage) {
        super(resultCode, httpResponse, errorMessage);
    }

    public String payload;
    public String stamp_id;
}
