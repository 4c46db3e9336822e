package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/isRegisteredNPAA.nx.
 */
public class NXToyCheckEmailAccountRegisteredResult extends NXToyResult {

    /**
     * Every constructor tags the result as CheckEmailAccountRegistered.
     */
    public NXToyCheckEmailAccountRegisteredResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.CheckEmailAccountRegistered.getValue());
    }

    public NXToyCheckEmailAccountRegisteredResult() {
        // Code 0 with empty text and detail until a reply fills them.
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Non-static, and isRegistered reads 0 until filled, which looks the same as "not registered".
     */
    public class ResultSet extends NXClassInfo {
        /** 1 when an e-mail account with that ID exists, else 0. */
        public int isRegistered;
    }
}
