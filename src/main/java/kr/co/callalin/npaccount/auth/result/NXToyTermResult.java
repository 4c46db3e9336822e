package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * Answer of /sdk/getTerms.nx; the ResultSet is also kept as JSON in the preferences.
 */
public class NXToyTermResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetTerms.
     */
    public NXToyTermResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.GetTerms.getValue());
    }

    /**
     * Starts with code 0 and empty text and detail.
     */
    public NXToyTermResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * Also stored as JSON in the preferences, so renaming or retyping terms affects what is saved
     * and read back.
     */
    public class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms;
    }
}
