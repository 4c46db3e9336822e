/*
 * Holds the reply to a GetNexonSN request. Each constructor chains to the three-argument one, so
 * every instance carries that tag. The payload sits in an inner ResultSet that is created with the
 * object, so result starts out non-null.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyNexonSNResult extends NXToyResult {
    public NXToyNexonSNResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetNexonSN.getValue());
    }

    public NXToyNexonSNResult() {
        this(0, "", "");
    }

    public NXToyNexonSNResult(int code, String text) {
        this(code, text, "");
    }

    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        public String memSNUuid;
        public long nexonSN;
        public String nexonSNString;
        public String id;
        public String pw;
    }
}
