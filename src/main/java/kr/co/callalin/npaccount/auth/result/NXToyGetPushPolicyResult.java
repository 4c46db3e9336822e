package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * The user's push consent, built from the push relay's answer.
 */
public class NXToyGetPushPolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPushPolicy.
     */
    public NXToyGetPushPolicyResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetPushPolicy.getValue());
    }

    /**
     * Fills detail with an empty string; there is no no-argument constructor, so every instance
     * names its code and text.
     */
    public NXToyGetPushPolicyResult(int code, String text) {
        this(code, text, "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until set from the push relay's answer.
         */
        public NXPPushPolicies policies;
    }
}
