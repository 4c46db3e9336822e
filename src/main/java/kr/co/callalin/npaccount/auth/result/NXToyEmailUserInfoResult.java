package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /auth/me.nx: the e-mail account's address and ID, at the top level of the reply.
 */
public class NXToyEmailUserInfoResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetEmailUserInfo.
     */
    public NXToyEmailUserInfoResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetEmailUserInfo.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyEmailUserInfoResult() {
        this(0, "", "");
    }

    public String email;
    /**
     * Starts non-null, so extend.id reads as null rather than failing before a reply fills it.
     */
    public Extend extend = new Extend();

    public class Extend extends NXClassInfo {
        public String id;
    }
}
