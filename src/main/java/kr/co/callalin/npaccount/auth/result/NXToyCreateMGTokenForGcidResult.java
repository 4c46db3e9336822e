package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/createMGTokenForGcid.nx: the 16-character code that links another device.
 */
public class NXToyCreateMGTokenForGcidResult extends NXToyResult {

    /**
     * Every constructor tags the result as CreateMGTokenForGcid.
     */
    public NXToyCreateMGTokenForGcidResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.CreateMGTokenForGcid.getValue());
    }

    public NXToyCreateMGTokenForGcidResult() {
        // Code 0 with empty text and detail until a reply fills them.
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Non-static: each ResultSet belongs to its enclosing result; mgToken stays null until filled.
     */
    public class ResultSet extends NXClassInfo {
        public String mgToken;
    }
}
