/*
 * Holds the reply to a login call, and every constructor chains to the form that applies the Login
 * request tag. The payload lives in an inner ResultSet created with the object, which carries a
 * token, a serial number, user flags and a list of terms.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyLoginResult extends NXToyResult {

    /**
     * These constants are named for values of ResultSet.loginResultType, but nothing in this class
     * checks a received value against them.
     */
    public static final int LOGIN_RESULT_TYPE_LOGIN = 0;
    public static final int LOGIN_RESULT_TYPE_LINK = 1;
    public static final int LOGIN_RESULT_TYPE_CHANGE = 2;

    public NXToyLoginResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.Login.getValue());
    }

    public NXToyLoginResult() {
        this(0, "", "");
    }

    public NXToyLoginResult(int code, String text) {
        this(code, text, "");
    }

    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        public String npToken;
        public int loginResultType;
        public long npSN;
        public int isNewUser;
        public String umKey;
        public int withdrawExpiresIn;
        public List<NXToyTerm> termsAgree;
    }
}
