package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * Answer of /sdk/getPolicyList.nx: the policies (phone, e-mail, funds, ad and night push) that apply to the user.
 */
public class NXToyGetPolicyListResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPolicyList.
     */
    public NXToyGetPolicyListResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetPolicyList.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyGetPolicyListResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Inner class: a ResultSet needs an enclosing result instance.
     */
    public class ResultSet extends NXClassInfo {
        /**
         * Null, not empty, until a reply sets it; check before iterating.
         */
        public List<NXPPolicy> policyList;
    }
}
