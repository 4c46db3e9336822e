package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/linkMemIDtoNPSN.nx (error code only).
 */
public class NXToyLinkMemIDtoNPSNResult extends NXToyResult {

    /**
     * Every constructor tags the result as SNSConnect.
     */
    public NXToyLinkMemIDtoNPSNResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.SNSConnect.getValue());
    }

    public NXToyLinkMemIDtoNPSNResult() {
        this(0, "", "");
    }

    public NXToyLinkMemIDtoNPSNResult(int code, String text) {
        this(code, text, "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
    }
}
