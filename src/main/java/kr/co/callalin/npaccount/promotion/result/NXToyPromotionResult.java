package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getPromotion.nx (error code only).
 */
public class NXToyPromotionResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPromotion.
     */
    public NXToyPromotionResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetPromotion.getValue());
    }

    public NXToyPromotionResult() {
        this(0, "", "");
    }

    public NXToyPromotionResult(int code, String text) {
        this(code, text, "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
    }
}
