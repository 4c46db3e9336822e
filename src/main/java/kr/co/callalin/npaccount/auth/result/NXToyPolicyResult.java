/*
 * Holds the getPolicy answer: the base result keeps the status fields and the GetPolicy tag.
 * ResultSet.policy lists NXToyPolicy entries, each with its code, agreement flag and terms.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

/**
 * Answer of /sdk/getPolicy.nx: the policies of one type.
 */
public class NXToyPolicyResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetPolicy.
     */
    public NXToyPolicyResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetPolicy.getValue());
    }

    public NXToyPolicyResult() {
        this(0, "", "");
    }

    public ResultSet result = new ResultSet();

    /**
     * A non-static inner class, so each instance needs an enclosing result; the field initializer
     * above supplies one.
     */
    public class ResultSet extends NXClassInfo {
        public List<NXToyPolicy> policy;
    }
}
