package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getNPSNs.nx (error code only).
 */
public class NXToyNPSNsResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetNPSNs.
     */
    public NXToyNPSNsResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetNPSNs.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; no body is kept.
     */
    public NXToyNPSNsResult() {
        this(0, "", "");
    }
}
