package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/registerPush.nx (error code only).
 */
public class NXToyRegisterPushResult extends NXToyResult {

    /**
     * Every constructor tags the result as RegisterPush.
     */
    public NXToyRegisterPushResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.RegisterPush.getValue());
    }

    /**
     * The empty result has code 0 and empty texts, and is still tagged RegisterPush.
     */
    public NXToyRegisterPushResult() {
        this(0, "", "");
    }
}
