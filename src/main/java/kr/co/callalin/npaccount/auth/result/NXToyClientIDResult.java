package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of the deprecated /sdk/getID.nx (error code only).
 */
public class NXToyClientIDResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetClientID.
     */
    public NXToyClientIDResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetClientID.getValue());
    }

    public NXToyClientIDResult() {
        // Code 0 with empty text and detail; only the error code is carried.
        this(0, "", "");
    }
}
