package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the share screen.
 */
public class NXToyShareResult extends NXToyResult {

    public NXToyShareResult(int code, String text, String detail) {
        // No request tag is passed; the result comes from a screen, not a server request.
        super(code, text, detail);
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /** The share target the user picked. */
        public int shareAppNo;
    }
}
