/*
 * Holds the getUserInfo answer: the tagged base result keeps the code, text and detail, and
 * ResultSet gives the account's npSN, memType and memID.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/getUserInfo.nx: the signed-in account.
 */
public class NXToyUserInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetUserInfo.
     */
    public NXToyUserInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetUserInfo.getValue());
    }

    public NXToyUserInfoResult() {
        this(0, "", "");
    }

    public ResultSet result = new ResultSet();

    /**
     * These fields keep their defaults (0, 0 and null) until something assigns them.
     */
    public class ResultSet extends NXClassInfo {
        public long npSN;
        public int memType;
        public String memID;
    }
}
