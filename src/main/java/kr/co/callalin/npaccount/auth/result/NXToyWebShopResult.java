package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of the web shop screen.
 */
public class NXToyWebShopResult extends NXToyResult {

    /**
     * Every constructor tags the result as WebShop.
     */
    public NXToyWebShopResult(int code, String text, String detail) {
        // Unlike the share screen's result, this one carries a request tag, WebShop.
        super(code, text, detail, NXToyRequestTag.WebShop.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyWebShopResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /** The meta link the shop page asked the game to handle. */
        public String meta;
    }
}
