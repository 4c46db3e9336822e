package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;

/**
 * Answer of /sdk/signInWithGCID.nx; a login result, so it can be handled as one.
 */
public class NXToyLoginWithGCIDResult extends NXToyLoginResult {

    public NXToyLoginWithGCIDResult(int code, String text, String detail) {
        super(code, text, detail);
        // Overwrites whatever tag the superclass constructor set, so the result reports
        // LoginWithGCID.
        requestTag = NXToyRequestTag.LoginWithGCID.getValue();
    }

    public NXToyLoginWithGCIDResult() {
        this(0, "", "");
    }
}
