package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/linkPaidGoogleAccount.nx (error code only).
 */
public class NXToyLinkPaidGoogleAccountResult extends NXToyResult {

    /**
     * Every constructor tags the result as LinkPaidGoogleAccount.
     */
    public NXToyLinkPaidGoogleAccountResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.LinkPaidGoogleAccount.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; the answer carries only the error code.
     */
    public NXToyLinkPaidGoogleAccountResult() {
        this(0, "", "");
    }
}
