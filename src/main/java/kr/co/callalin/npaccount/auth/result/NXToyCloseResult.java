package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Tells which board screen closed.
 */
public class NXToyCloseResult extends NXToyResult {

    /**
     * Every constructor tags the result as ShowNotice.
     */
    public NXToyCloseResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.ShowNotice.getValue());
    }

    public NXToyCloseResult() {
        // Code 0 with empty text and detail until filled.
        this(0, "", "");
    }

    /**
     * Null until set; it is not inside a ResultSet.
     */
    public String screenName;
}
