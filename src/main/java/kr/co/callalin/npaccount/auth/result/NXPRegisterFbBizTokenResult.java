package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/registerFbBizToken.nx (error code only).
 */
public class NXPRegisterFbBizTokenResult extends NXToyResult {

    /**
     * Every constructor tags the result as RegisterFbBizToken.
     */
    public NXPRegisterFbBizTokenResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.RegisterFbBizToken.getValue());
    }

    public NXPRegisterFbBizTokenResult() {
        // Code 0 with empty text and detail; the error code is the whole answer.
        this(0, "", "");
    }
}
