package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/validatePolicy.nx.
 */
public class NXToyValidatePolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as ValidatePolicy.
     */
    public NXToyValidatePolicyResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.ValidatePolicy.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyValidatePolicyResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Its code is the policy decision and is separate from this result's own error code; read
     * both.
     */
    public class ResultSet extends NXClassInfo {
        /** What the server decided for the policy, e.g. that the user is not a target. */
        public int code;
    }
}
