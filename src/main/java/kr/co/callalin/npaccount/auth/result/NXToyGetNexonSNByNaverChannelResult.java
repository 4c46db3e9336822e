package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getNexonSNByNaverCh.nx (error code only).
 */
public class NXToyGetNexonSNByNaverChannelResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetNexonSNByNaverChannel.
     */
    public NXToyGetNexonSNByNaverChannelResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetNexonSNByNaverChannel.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; there is no result body to fill.
     */
    public NXToyGetNexonSNByNaverChannelResult() {
        this(0, "", "");
    }
}
