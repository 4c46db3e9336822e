package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether SMS consent may be asked for; built locally from the policy answers.
 */
public class NXToyGetSmsEnabledResult extends NXToyResult {

    /**
     * Every constructor tags the result as GetSmsEnabled.
     */
    public NXToyGetSmsEnabledResult(int code, String text, String detail) {
        // No no-argument constructor exists, so every instance states its own code, text and
        // detail.
        super(code, text, detail, NXToyRequestTag.GetSmsEnabled.getValue());
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * False until the result is built.
         */
        public boolean isEnable;
    }
}
