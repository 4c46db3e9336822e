package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/agreeTerms.nx: a new npToken and the agreement time (yyyyMMddHHmmss).
 */
public class NXToyAgreeTermResult extends NXToyResult {

    /**
     * Every constructor tags the result as AgreeTerms.
     */
    public NXToyAgreeTermResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.AgreeTerms.getValue());
    }

    public NXToyAgreeTermResult() {
        // Code 0 with empty text and detail until a reply fills them.
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Non-static: each ResultSet belongs to its enclosing result.
     */
    public class ResultSet extends NXClassInfo {
        public String npToken;
        public String agreeAt;
    }
}
