/*
 * Holds the answer to the funds-settlement policy requests: the base result keeps the code, text
 * and detail under the GetFundsSettlementPolicy tag. The nested ResultSet carries the policy and a
 * subscription flag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * Answer of the get/put funds-settlement policy requests.
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetFundsSettlementPolicy.
     */
    public NXToyFundsSettlementPolicyResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetFundsSettlementPolicy.getValue());
    }

    public NXToyFundsSettlementPolicyResult() {
        this(0, "", "");
    }

    /**
     * Created at construction, so result is never null even before any reply fills it.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public NXPPolicy policy;
        public int isSubscription;
    }
}
