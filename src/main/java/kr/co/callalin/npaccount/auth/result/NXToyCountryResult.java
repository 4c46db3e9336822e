package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getCountry.nx: the country code (e.g. "KR") for the device's network.
 */
public class NXToyCountryResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetCountry.
     */
    public NXToyCountryResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetCountry.getValue());
    }

    public NXToyCountryResult() {
        // Code 0 with empty text and detail until a reply fills them.
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Non-static: each ResultSet belongs to its enclosing result. country stays null until filled.
     */
    public class ResultSet extends NXClassInfo {
        public String country;
    }
}
