/*
 * Holds the server's answer to one request. Construction fixes its request tag, and the returned
 * npToken lands in the result field's ResultSet.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/agreeTermsWithoutUpdateToyToken.nx: the account's current npToken.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenResult extends NXToyResult {

    /**
     * Every constructor tags the result as AgreeTermsWithoutUpdateToyToken.
     */
    public NXPAgreeTermsWithoutUpdateToyTokenResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.AgreeTermsWithoutUpdateToyToken.getValue());
    }

    public NXPAgreeTermsWithoutUpdateToyTokenResult() {
        // Starts as code 0 with empty text and detail.
        this(0, "", "");
    }

    public ResultSet result = new ResultSet();

    /**
     * Non-static inner class, so each ResultSet belongs to the result that created it.
     */
    public class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
