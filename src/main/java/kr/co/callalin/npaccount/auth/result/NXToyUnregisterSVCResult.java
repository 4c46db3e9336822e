package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/unregisterSVC.nx (error code only).
 */
public class NXToyUnregisterSVCResult extends NXToyResult {

    /**
     * Every constructor tags the result as UnregisterSVC.
     */
    public NXToyUnregisterSVCResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.UnregisterSVC.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; only the error code is carried.
     */
    public NXToyUnregisterSVCResult() {
        this(0, "", "");
    }
}
