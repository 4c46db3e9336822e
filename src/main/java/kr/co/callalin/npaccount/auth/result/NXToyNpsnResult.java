package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getNPSN.nx: the npsn of the account the ID and password name.
 */
public class NXToyNpsnResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetNPSN.
     */
    public NXToyNpsnResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetNPSN.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyNpsnResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * 0 until a reply sets it, so an unfilled result and an npsn of 0 look the same.
         */
        public long npsn;
    }
}
