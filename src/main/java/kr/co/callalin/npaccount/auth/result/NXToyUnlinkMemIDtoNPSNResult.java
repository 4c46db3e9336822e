package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/unlinkMemIDtoNPSN.nx (error code only).
 */
public class NXToyUnlinkMemIDtoNPSNResult extends NXToyResult {

    /**
     * Every constructor tags the result as SNSDisconnect.
     */
    public NXToyUnlinkMemIDtoNPSNResult(int code, String text, String detail) {
        // Tagged SNSDisconnect, not a tag named after this class; code switching on the tag sees
        // SNSDisconnect.
        super(code, text, detail, NXToyRequestTag.SNSDisconnect.getValue());
    }

    public NXToyUnlinkMemIDtoNPSNResult() {
        this(0, "", "");
    }
}
