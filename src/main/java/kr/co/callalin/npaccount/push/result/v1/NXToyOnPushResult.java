package kr.co.callalin.npaccount.push.result.v1;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of /sdk/onPush.nx.
 */
public class NXToyOnPushResult extends NXToyResult {

    /**
     * Every constructor tags the result as OnPush.
     */
    public NXToyOnPushResult(int code, String text, String detail) {
        super(code, text, detail, NXToyRequestTag.OnPush.getValue());
    }

    /**
     * The empty result has code 0 and empty texts. Its result is non-null, but status and
     * createdAt are null.
     */
    public NXToyOnPushResult() {
        this(0, "", "");
    }

    /**
     * Starts non-null; fields keep Java defaults until a reply fills them.
     */
    public ResultSet result = new ResultSet();

    /**
     * This is a non-static inner class, so each ResultSet belongs to the result that created it.
     */
    public class ResultSet extends NXClassInfo {
        /** "on", or "off" when the request failed. */
        public String status;
        /** When the consent changed (yyyyMMddHHmmss). */
        public String createdAt;
    }
}
