package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/linkMemIDtoNPSN.nx (error code only).
 */
public class NXToyLinkMemIDtoNPSNResult extends NXToyResult {

    /**
     * Every constructor tags the result as SNSConnect.
     */
    public NXToyLinkMemIDtoNPSNResult(int code, String text, String detail) {
        // Tagged SNSConnect, not a tag named after this class; code switching on the tag sees
        // SNSConnect.
        super(code, text, detail, NXToyRequestTag.SNSConnect.getValue());
    }

    public NXToyLinkMemIDtoNPSNResult() {
        this(0, "", "");
    }
}
