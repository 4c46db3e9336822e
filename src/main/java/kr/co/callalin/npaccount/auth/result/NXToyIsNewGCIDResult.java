package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/isNewGCID.nx (error code only).
 */
public class NXToyIsNewGCIDResult extends NXToyResult {

    /**
     * Every constructor tags the result as IsNewGCID.
     */
    public NXToyIsNewGCIDResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.IsNewGCID.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; the answer carries nothing beyond the code.
     */
    public NXToyIsNewGCIDResult() {
        this(0, "", "");
    }
}
