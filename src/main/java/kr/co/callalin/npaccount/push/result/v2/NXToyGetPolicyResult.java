package kr.co.callalin.npaccount.push.result.v2;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.Map;

/**
 * Answer of the push relay's GET /sdk/push/policy: the SDK's push kinds ("1" ad, "2" night) and the
 * game's own kinds, each by key.
 */
public class NXToyGetPolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPushPolicy.
     */
    public NXToyGetPolicyResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetPushPolicy.getValue());
    }

    public NXToyGetPolicyResult() {
        this(0, "", "");
    }

    /**
     * Either object is null when the answer lacks it, and so may its policies map. Check both
     * before reading.
     */
    public Push push;
    public Kind kind;

    public static class Push extends NXClassInfo {
        public Map<String, PoliciesAgreeStatement> policies;
    }

    public static class Kind extends NXClassInfo {
        public Map<String, PoliciesAgreeStatement> policies;
    }

    public static class PoliciesAgreeStatement extends NXClassInfo {
        /**
         * This is Boolean, not boolean, so a missing enable stays null. NXPPushPolicy counts null
         * as refused.
         */
        public Boolean enable;
        public String name;
    }
}
