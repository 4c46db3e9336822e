package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/checkPaidGoogleAccount.nx (error code only).
 */
public class NXToyCheckPaidGoogleAccountResult extends NXToyResult {

    /**
     * Every constructor tags the result as CheckPaidGoogleAccount.
     */
    public NXToyCheckPaidGoogleAccountResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.CheckPaidGoogleAccount.getValue());
    }

    public NXToyCheckPaidGoogleAccountResult() {
        // Code 0 with empty text and detail; the error code is the whole answer.
        this(0, "", "");
    }
}
