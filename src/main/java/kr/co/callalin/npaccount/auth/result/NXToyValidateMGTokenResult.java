package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/validateMGToken.nx (error code only: 0 when the code may be used).
 */
public class NXToyValidateMGTokenResult extends NXToyResult {

    /**
     * Every constructor tags the result as ValidateMGToken.
     */
    public NXToyValidateMGTokenResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.ValidateMGToken.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; code 0 is also the value for a usable code.
     */
    public NXToyValidateMGTokenResult() {
        this(0, "", "");
    }
}
