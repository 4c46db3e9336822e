package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getSvcInfo.nx.
 */
public class NXToyServiceInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetSvcInfo.
     */
    public NXToyServiceInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetSvcInfo.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyServiceInfoResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Until a reply fills it, nxkATL reads 0, below the verified level of 2.
     */
    public class ResultSet extends NXClassInfo {
        /** The verification level an NX.com join needs (2 = verified). */
        public int nxkATL;
    }
}
