package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/unregisterPush.nx (error code only).
 */
public class NXToyUnregisterPushResult extends NXToyResult {

    /**
     * Every constructor tags the result as UnregisterPush.
     */
    public NXToyUnregisterPushResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.UnregisterPush.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; only the error code is carried.
     */
    public NXToyUnregisterPushResult() {
        this(0, "", "");
    }
}
