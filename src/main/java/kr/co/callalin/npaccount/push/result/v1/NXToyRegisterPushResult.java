package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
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

    public NXToyRegisterPushResult() {
        this(0, "", "");
    }

    public NXToyRegisterPushResult(int code, String text) {
        this(code, text, "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
    }
}
