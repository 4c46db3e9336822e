package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/logoutSVC.nx (error code only).
 */
public class NXToyLogoutSVCResult extends NXToyResult {

    /**
     * Every constructor tags the result as Logout.
     */
    public NXToyLogoutSVCResult(int code, String text, String detail) {
        // Tagged Logout, not a tag named after this class.
        super(code, text, detail, NXToyRequestTag.Logout.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyLogoutSVCResult() {
        this(0, "", "");
    }
}
