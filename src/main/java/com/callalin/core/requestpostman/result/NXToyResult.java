package com.callalin.core.requestpostman.result;

import com.callalin.core.util.NXJsonUtil;

/**
 * Outcome of a request. Gson fills the fields by name from the server's JSON; a body without
 * errorCode leaves it 0, which is success.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;
    /**
     * This holds an NXToyRequestTag value naming the request it answers.
     */
    public int requestTag;

    /**
     * Gson uses this constructor. Every field starts at 0 or null.
     */
    public NXToyResult() {
    }

    public NXToyResult(int errorCode, String errorText) {
        // errorDetail becomes an empty string, not null.
        this(errorCode, errorText, "");
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail, int requestTag) {
        this(errorCode, errorText, errorDetail);
        this.requestTag = requestTag;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
