package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;

/**
 * Answer of /sdk/enterToy.nx: the service settings the SDK keeps for the session (also the result class
 * of the deprecated getInitData and of requestResetPasswordNPAA).
 */
public class NXToyEnterResult extends NXToyResult {

    /**
     * Every constructor tags the result as EnterToy.
     */
    public NXToyEnterResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.EnterToy.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyEnterResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Inner, non-static class: a ResultSet exists only through an enclosing NXToyEnterResult
     * instance.
     */
    public class ResultSet extends NXClassInfo {
        public String serviceTitle;
        public String serviceClientId;
        public int termsApiVer;
        public int policyApiVer;
        public int pushServiceVersion;
        /** The base plates for the request's language. */
        public List<NXToyBasePlate> basePlate;
        public NXToyCustomerServiceInfoResult.ResultSet customerService;
        public NXToyBanner endingBanner;
    }
}
