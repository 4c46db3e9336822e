package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/linkGCID2NPSN.nx (error code only).
 */
public class NXToyLinkGCIDToNPSNResult extends NXToyResult {

    /**
     * Every constructor tags the result as LinkGCIDToNPSN.
     */
    public NXToyLinkGCIDToNPSNResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.LinkGCIDToNPSN.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; no body beyond the error code.
     */
    public NXToyLinkGCIDToNPSNResult() {
        this(0, "", "");
    }
}
