package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of the get/put/delete phone-number policy requests.
 */
public class NXToyPhoneNumberPolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPhoneNumberPolicy.
     */
    public NXToyPhoneNumberPolicyResult(int code, String text, String detail) {
        // Get, put and delete answers all carry the GetPhoneNumberPolicy tag; the tag does not say
        // which request ran.
        super(code, text, detail, NXToyRequestTag.GetPhoneNumberPolicy.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyPhoneNumberPolicyResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /** 1 when the phone number receives messages, else 0. */
        public int isSubscription;
    }
}
