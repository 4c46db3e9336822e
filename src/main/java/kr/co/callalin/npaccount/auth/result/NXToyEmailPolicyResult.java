package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * Answer of the get/put/delete e-mail policy requests; callers re-tag it by request.
 */
public class NXToyEmailPolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetEmailPolicy.
     */
    public NXToyEmailPolicyResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetEmailPolicy.getValue());
    }

    /**
     * Code 0 with empty text and detail until a reply fills them.
     */
    public NXToyEmailPolicyResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Non-static: each ResultSet belongs to its enclosing result. policy stays null and
     * isSubscription reads 0 until filled.
     */
    public class ResultSet extends NXClassInfo {
        public NXPPolicy policy;
        /** 1 when the e-mail address receives mail, else 0. */
        public int isSubscription;
    }
}
