package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of the deprecated /sdk/putCouponPin.nx (error code only).
 */
public class NXToyPutCouponResult extends NXToyResult {

    /**
     * Every constructor tags the result as PutCouponPin.
     */
    public NXToyPutCouponResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.PutCouponPin.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail; only the error code is carried.
     */
    public NXToyPutCouponResult() {
        this(0, "", "");
    }
}
