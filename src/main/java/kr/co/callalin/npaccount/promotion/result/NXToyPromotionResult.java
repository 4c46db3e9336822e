package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getPromotion.nx (error code only).
 */
public class NXToyPromotionResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPromotion.
     */
    public NXToyPromotionResult(int code, String text, String detail) {
        // Every result of this type is tagged GetPromotion, whatever code and texts it carries.
        super(code, text, detail, NXToyRequestTag.GetPromotion.getValue());
    }

    /**
     * The empty result has code 0 and empty texts.
     */
    public NXToyPromotionResult() {
        this(0, "", "");
    }
}
